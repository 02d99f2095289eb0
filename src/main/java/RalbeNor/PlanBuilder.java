package RalbeNor;

/** Plans a query for the data service: how much of it the service takes. */
public class PlanBuilder
{
	private final ServerConnection connection;
	private final QueryOptions options;

	public PlanBuilder(ServerConnection connection, QueryOptions options)
	{
		this.connection = connection;
		this.options = options;
	}

	/** Full when the service computes every select item, Partial when it refuses an aggregate, None without a table. */
	public PushdownResult pushdown(PlanContext context) throws Exception
	{
		SelectNode query = context.getQueryBlock().getStatement();
		if (query.getTableName() == null)
			return new PushdownResult(PushdownResult.Level.None);
		for (Expression e : query.getColumns())
			if (e instanceof FunctionNode && !context.isServerAggregate((FunctionNode) e))
				return new PushdownResult(PushdownResult.Level.Partial);
		return new PushdownResult(PushdownResult.Level.Full);
	}

	public ServerConnection getConnection()
	{
		return connection;
	}

	public QueryOptions getOptions()
	{
		return options;
	}
}
