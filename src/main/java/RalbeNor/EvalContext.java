package RalbeNor;

/**
 * What an expression sees while it is evaluated: the value converter, the connection it runs
 * on and the function resolver of the current query scope.
 */
public class EvalContext
{
	private final DataConnection connection;
	private final NumberConverter converter;
	private FunctionResolver functions;

	public EvalContext(DataConnection connection, NumberConverter converter, FunctionResolver functions)
	{
		this.connection = connection;
		this.converter = converter != null ? converter : new NumberConverter();
		this.functions = functions;
	}

	public NumberConverter getConverter()
	{
		return converter;
	}

	/** The connection's schema view (a SchemaMetadataAccess when the connection is one). */
	public DataConnection getSchemaAccess()
	{
		return connection;
	}

	public DataConnection getConnection()
	{
		return connection;
	}

	public FunctionResolver getFunctions()
	{
		return functions;
	}

	/** The same context resolving functions through another (scoped) resolver. */
	public EvalContext withFunctions(FunctionResolver resolver)
	{
		return new EvalContext(connection, converter, resolver);
	}
}
