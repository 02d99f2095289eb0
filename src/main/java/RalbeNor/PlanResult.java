package RalbeNor;

/** The query a rule planned to run. */
public class PlanResult
{
	private final SelectNode query;

	public PlanResult(SelectNode query)
	{
		this.query = query;
	}

	public SelectNode getQuery()
	{
		return query;
	}
}
