package RalbeNor;

/** A part of the query the translator could not hand to the data service, or a warning about one. */
public class Issue
{
	private final Expression expression;
	private final String message;
	private final ClauseType clause;

	public Issue(Expression expression, ClauseType clause)
	{
		this.expression = expression;
		this.message = null;
		this.clause = clause;
	}

	public Issue(String message, ClauseType clause)
	{
		this.expression = null;
		this.message = message;
		this.clause = clause;
	}

	public Expression getExpression()
	{
		return expression;
	}

	public String getMessage()
	{
		return message;
	}

	public ClauseType getClause()
	{
		return clause;
	}
}
