/*
 * Queries F9210 for the DTAI and CDEC columns of the requested items in batches and streams each
 * record to onRecord. onRecord stores item-to-decimals pairs in a table that readDisplayDecimals
 * returns. The table is never cleared, so repeated calls add to earlier results.
 */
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
        // Splitting bounds each LIST condition to at most 100 values, so a large item set becomes
        // several queries into the same table.
        for (String[] chunk : AisHelper.splitArray(ddItems.toArray(new String[0]), 100))
        {
            DataServiceQueryBuilder q = AisMetadataSource.query(connection, "F9210", "F9210.DTAI", "F9210.CDEC");
            q.addCondition(DataServiceQueryBuilder.multiValueCondition("F9210.DTAI", "LIST", chunk));
            AisMetadataSource.stream(q, dataSource, this);
        }
        return decimals;
    }

    @Override
    public void onRecord(DataSource source) throws ApiException
    {
        String item = StringUtil.trim(source.getRow().getValue("F9210_DTAI"));
        String dec = StringUtil.trim(source.getRow().getValue("F9210_CDEC"));
        // A record whose item or decimals is empty after trimming is skipped; a repeated item
        // keeps the last value read.
        if (!StringUtil.isEmpty(item) && !StringUtil.isEmpty(dec))
            decimals.put(item, dec);
    }
}
