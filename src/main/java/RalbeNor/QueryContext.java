package RalbeNor;

import java.util.List;

/** A parsed statement with the table it reads and the parameter values bound to it. */
public class QueryContext
{
	private final Expression statement;
	private final String tableName;
	private final List<Object> parameters;

	public QueryContext(Expression statement, String tableName, List<Object> parameters)
	{
		this.statement = statement;
		this.tableName = tableName;
		this.parameters = parameters;
	}

	/** The root node (a SelectNode). */
	public Expression getStatement()
	{
		return statement;
	}

	public String getTableName()
	{
		return tableName;
	}

	public List<Object> getParameters()
	{
		return parameters;
	}

	private EvalContext valueContext;
	private Session session;

	/** The context values are compared and evaluated with during the WHERE analysis. */
	public EvalContext getValueContext()
	{
		return valueContext;
	}

	/** The session whose connection receives the analysis warnings; null reports nothing. */
	public Session getSession()
	{
		return session;
	}

	public QueryContext withAnalysis(EvalContext valueContext, Session session)
	{
		this.valueContext = valueContext;
		this.session = session;
		return this;
	}
}
