package RalbeNor;

import java.util.Hashtable;

/// Reads every JD Edwards system code with its description (user defined codes 98/SY in F0005)
/// through the data service.
///
public class SystemCodeMapBuilder implements RecordListener
{
    private final ServerConnection connection;
    private final Hashtable<String, String> codes = new Hashtable<String, String>();

    public SystemCodeMapBuilder(ServerConnection connection)
    {
        this.connection = connection;
    }

    /// Returns the map of system code to description.
    public Hashtable<String, String> build(DataSource dataSource) throws ApiException
    {
        DataServiceQueryBuilder q = AisMetadataSource.query(connection, "F0005", "F0005.KY", "F0005.DL01");
        q.addCondition(DataServiceQueryBuilder.literalCondition("F0005.SY", "EQUAL", "98"));
        q.addCondition(DataServiceQueryBuilder.literalCondition("F0005.RT", "EQUAL", "SY"));
        AisMetadataSource.stream(q, dataSource, this);
        return codes;
    }

    @Override
    public void onRecord(DataSource source) throws ApiException
    {
        // User defined code keys are blank padded.
        String code = StringUtil.trim(source.getRow().getValue("F0005_KY"));
        if (!StringUtil.isEmpty(code))
            codes.put(code, StringUtil.valueOrDefault(StringUtil.trim(source.getRow().getValue("F0005_DL01")), ""));
    }
}
