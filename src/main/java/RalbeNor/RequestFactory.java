package RalbeNor;

/** Creates the HTTP requests of a connection: its credentials, Timeout and log, after the login. */
public class RequestFactory {

    public static HttpRequest create(ServerConnection connection) throws ApiException {
        HttpRequest request = new HttpRequest();
        request.setUser(connection.getProperty("User"));
        request.setPassword(connection.getProperty("Password"));
        request.setTimeout(StringUtil.toInt(connection.getProperty("Timeout"), 60));
        if (connection instanceof JDEdwardsConnection) {
            JDEdwardsConnection c = (JDEdwardsConnection) connection;
            c.ensureSession();
            request.setLog(c.getLog());
        }
        return request;
    }
}
