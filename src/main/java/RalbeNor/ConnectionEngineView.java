/*
 * Answers each engine request by forwarding to the wrapped JDEdwardsConnection, or with a fixed
 * null or default where the driver keeps nothing. Every typed setting lookup goes through
 * getProperty with the enum constant's name, then parses the string. The single EvalContext is
 * built in the constructor and shared by every later caller.
 */
package RalbeNor;

import java.util.Hashtable;

/**
 * The engine's view of a JDEdwardsConnection: settings by SettingKey (read from the connection
 * properties of the same name), the evaluation context with the connection's FunctionRegistry,
 * and the last statement's ResultSetInfo. Metadata caches and sessions of the interface are not
 * kept by this driver and are null.
 */
public class ConnectionEngineView implements SchemaMetadataAccess, ServerConnection
{
	private final JDEdwardsConnection connection;
	private final EvalContext evalContext;

	public ConnectionEngineView(JDEdwardsConnection connection)
	{
		this.connection = connection;
		// The registry is given this view as its connection and is initialized before it goes into
		// the EvalContext, so evaluation only sees a filled registry.
		FunctionRegistry functions = new FunctionRegistry(this);
		functions.initialize();
		this.evalContext = new EvalContext(this, null, functions);
	}

	@Override
	public String getProperty(String name)
	{
		return connection.getProperty(name);
	}

	@Override
	public boolean hasFlag(String setting, boolean defaultValue)
	{
		return StringUtil.toBoolean(getProperty(setting), defaultValue);
	}

	@Override
	public int getIntSetting(String setting, int defaultValue)
	{
		return StringUtil.toInt(getProperty(setting), defaultValue);
	}

	@Override
	public Object getSetting(SettingKey key)
	{
		// Returns the raw property string, or null when it is not set; nothing is parsed here,
		// unlike the typed getters below.
		return getProperty(key.name());
	}

	@Override
	public String getStringSetting(SettingKey key, String defaultValue)
	{
		return StringUtil.valueOrDefault(getProperty(key.name()), defaultValue);
	}

	/** A comma-separated list. */
	@Override
	public String[] getStringArraySetting(SettingKey key, String[] defaultValue)
	{
		String value = getProperty(key.name());
		// Trimming first and then splitting on commas with surrounding spaces turns " a , b " into
		// ["a", "b"]; a null or blank value gives the default.
		return StringUtil.isBlank(value) ? defaultValue : value.trim().split("\\s*,\\s*");
	}

	@Override
	public boolean getBooleanSetting(SettingKey key, boolean defaultValue)
	{
		return hasFlag(key.name(), defaultValue);
	}

	@Override
	public int getIntSetting(SettingKey key, int defaultValue)
	{
		return getIntSetting(key.name(), defaultValue);
	}

	@Override
	public EvalContext getEvalContext()
	{
		return evalContext;
	}

	@Override
	public ResultSetInfo getResultSetInfo()
	{
		return connection.getResultSetInfo();
	}

	@Override
	public ExecutionContext[] getColumns(String catalog, String schema, String table) throws Exception
	{
		return connection.getColumns(catalog, schema, table);
	}

	@Override
	public WriterHandle getHandler(MetadataWriter writer)
	{
		return connection.getHandler(writer);
	}

	@Override
	public void report(int severity, MessageCode code, String msg, Object... params)
	{
		connection.report(severity, code, msg, params);
	}

	@Override
	public SessionCache getSessionCache()
	{
		return connection.getSessionCache();
	}

	@Override
	public String getCatalog()
	{
		return connection.getCatalog();
	}

	@Override
	public ServerConnection getServerConnection()
	{
		// Hands back the wrapped connection, not this view, so callers reach the driver's own
		// methods.
		return connection;
	}

	/** No outer services (such as an outer FunctionResolver) are registered. */
	@Override
	public Object resolve(Class targetType)
	{
		return null;
	}

	@Override
	public int getTimeout()
	{
		// Read from the "Timeout" property on each call; when it is absent, the fallback is 0.
		return getIntSetting("Timeout", 0);
	}

	@Override
	public String getSchema()
	{
		return null;
	}

	@Override
	public SchemaOptions getPrimaryOptions()
	{
		return null;
	}

	@Override
	public SchemaOptions getSecondaryOptions()
	{
		return null;
	}

	@Override
	public CatalogInfo getCatalogInfo()
	{
		return null;
	}

	@Override
	public ConnectionHandle openConnection(boolean secondary)
	{
		return null;
	}

	@Override
	public Session getSession()
	{
		return null;
	}

	@Override
	public LookupCache getNameCache()
	{
		return null;
	}

	@Override
	public LookupCache getParamCache()
	{
		return null;
	}

	@Override
	public LookupCache getColumnCache()
	{
		return null;
	}

	@Override
	public CallContext getCallContext()
	{
		return null;
	}

	@Override
	public Hashtable<String, FieldInfo> loadFields(MetadataWriter w)
	{
		return null;
	}

	@Override
	public Environment getEnvironment()
	{
		return null;
	}

	@Override
	public MetadataStore getMetadata()
	{
		return null;
	}
}
