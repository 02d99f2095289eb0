package RalbeNor;

/** A query block: the statement it belongs to. */
public class QueryBlock
{
	private final SelectNode statement;

	public QueryBlock(SelectNode statement)
	{
		this.statement = statement;
	}

	public SelectNode getStatement()
	{
		return statement;
	}
}
