package RalbeNor;

import java.util.HashSet;
import java.util.Hashtable;

/// Reads the display decimals of data dictionary items (F9210, Data Field Specifications).
///
public class DataFieldSpecReader implements RecordListener
{
    private final ServerConnection connection;
    private final Hashtable<String, String> decimals = new Hashtable<String, String>();

    public DataFieldSpecReader(ServerConnection connection)
    {
        this.connection = connection;
    }

    /// Returns data item to display decimals for the items found.
    public Hashtable<String, String> readDisplayDecimals(DataSource dataSource, HashSet<String> ddItems) throws ApiException
    {
        for (String[] chunk : AisHelper.splitArray(ddItems.toArray(new String[0]), 100))
        {
            DataServiceQueryBuilder q = new DataServiceQueryBuilder(connection, "F9210", "table", "VERSION2",
                String.valueOf(AisHelper.getPageSize(connection)), true);
            q.setDataServiceType("BROWSE");
            q.addControlId("F9210.DTAI").addControlId("F9210.CDEC");
            q.addCondition(DataServiceQueryBuilder.multiValueCondition("F9210.DTAI", "LIST", chunk));
            try
            {
                q.streamAllRows(dataSource, this);
            }
            catch (ApiException e)
            {
                throw JdeErrors.applyRetryFlag(e);
            }
        }
        return decimals;
    }

    @Override
    public void onRecord(DataSource source) throws ApiException
    {
        String item = StringUtil.trim(source.getRow().getValue("F9210_DTAI"));
        String dec = StringUtil.trim(source.getRow().getValue("F9210_CDEC"));
        if (!StringUtil.isEmpty(item) && !StringUtil.isEmpty(dec))
            decimals.put(item, dec);
    }
}
