/*
 * Posts a JSON request naming a business function to the server's jderest/v2/bsfnmetadata endpoint
 * and passes each record of the answer to a listener. The caller sets the function name, then
 * calls execute. execute builds a compact body with the name, the connection properties and the
 * AIS token, creates the HTTP request, and leaves parsing to a paged result built from the data
 * source, row path and aliases.
 */
package RalbeNor;

import java.util.Hashtable;

/// Asks the AIS server for the data structure of a business function (v2/bsfnmetadata).
///
public class ServiceCall
{
    private final ServerConnection connection;
    private final boolean keepCredentials;
    /**
     * Set through setFunctionName before execute, which sends it as /json/name.
     */
    private String functionName;

    public ServiceCall(ServerConnection connection, boolean keepCredentials)
    {
        this.connection = connection;
        this.keepCredentials = keepCredentials;
    }

    public void setFunctionName(String functionName)
    {
        this.functionName = functionName;
    }

    /// Posts the request and hands each record found at rowPath to the listener.
    public void execute(DataSource dataSource, String rowPath, RecordListener listener, Hashtable aliases) throws ApiException
    {
        JsonRequestBuilder jrb = new JsonRequestBuilder();
        jrb.setIndented(false);
        jrb.put("/json/name", functionName, ValueType.STRING);
        AisHelper.addConnectionProperties(jrb, connection);
        AisHelper.addJsonValue(jrb, "/json/token", AisHelper.getAisToken(connection));

        HttpRequest request = AisHelper.createJsonRequest(connection,
            AisHelper.getBaseUrl(connection) + "jderest/" + "v2/bsfnmetadata", keepCredentials);
        DataServiceRequest dsr = new DataServiceRequest(request, AisHelper.createPagedResult(dataSource, rowPath, listener, aliases));
        dsr.setBody(jrb.toString());
        dsr.execute();
    }
}
