/*
 * Connection interface that adds schema metadata services to DataConnection. It covers primary and
 * secondary schema options, opening connections, typed settings lookups with defaults, lookup
 * caches for names, parameters and columns, evaluation and call contexts, message reporting and
 * field loading.
 */
package RalbeNor;

import java.util.Hashtable;

public interface SchemaMetadataAccess extends DataConnection {

    SchemaOptions getPrimaryOptions();

    SchemaOptions getSecondaryOptions();

    public CatalogInfo getCatalogInfo();

    public ConnectionHandle openConnection(boolean secondary) throws Exception;

    @Override
    public String getProperty(String name);

    public boolean hasFlag(String setting, boolean defaultValue);

    public int getIntSetting(String setting, int defaultValue);
    public Object getSetting(SettingKey key);

    public String getStringSetting(SettingKey key, String defaultValue);
    public String[] getStringArraySetting(SettingKey key, String[] defaultValue);
    public boolean getBooleanSetting(SettingKey key, boolean defaultValue);
    public int getIntSetting(SettingKey key, int defaultValue);
    public String getSchema();

    public Session getSession();

    public LookupCache getNameCache();

    public LookupCache getParamCache();

    public LookupCache getColumnCache();

    @Override
    public WriterHandle getHandler(MetadataWriter writer);

    public ResultSetInfo getResultSetInfo();

    public EvalContext getEvalContext();

    /** The analyzer that lists the grouping expressions of a query block. */
    default ExpressionAnalyzer getAnalyzer() {
        // A new analyzer is created on each call unless an implementation overrides this default.
        return new ExpressionAnalyzer();
    }

    public CallContext getCallContext();

    public Object resolve(Class targetType);

    /**
     * params fill placeholders in msg. The procedure loader, for example, passes a message
     * containing {0} and one list of item names.
     */
    public void report(int severity, MessageCode code, String msg, Object... params);

    public Hashtable<String, FieldInfo> loadFields(MetadataWriter w) throws Exception;

    public Environment getEnvironment();

    public int getTimeout();

    public ServerConnection getServerConnection();

    MetadataStore getMetadata();

}
