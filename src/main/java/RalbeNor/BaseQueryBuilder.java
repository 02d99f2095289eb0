package RalbeNor;

import java.util.List;

/** Builds the node tree of a SELECT statement (through QueryParser); subclasses adjust the built tree. */
public class BaseQueryBuilder
{
	protected final ParseContext globalContext;
	private String sql;
	private List<Object> parameters;

	public BaseQueryBuilder(ParseContext globalContext)
	{
		this.globalContext = globalContext;
	}

	/** Parses the statement with its parameter values and builds its tree. */
	public SelectNode build(String sql, List<Object> parameters, QueryOptions options) throws Exception
	{
		this.sql = sql;
		this.parameters = parameters;
		return buildQuery(globalContext, options);
	}

	protected SelectNode buildQuery(ParseContext context, QueryOptions options) throws Exception
	{
		return QueryParser.parse(sql, parameters);
	}
}
