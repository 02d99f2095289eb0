package RalbeNor;

/** Decides where a query's ORDER BY runs: at the data service when it is pushed, else here. */
public class SortPlanner
{
	private final SelectNode statement;
	private Boolean sortPushed;

	public SortPlanner(SelectNode statement, ServerConnection connection, QueryOptions options, SortTracker tracker)
	{
		this.statement = statement;
	}

	public void apply(PushdownResult pushdown, boolean strict)
	{
		sortPushed = pushdown.getLevel() == PushdownResult.Level.Full;
	}

	/** True when the ORDER BY is sent with the query. */
	public Boolean isSortPushed()
	{
		return sortPushed;
	}

	/** Whether the ORDER BY can be sorted here: every item names a column. */
	public boolean canSort(boolean strict)
	{
		for (OrderItem o : statement.getOrderBy())
			if (!(o.getExpression() instanceof ColumnNode))
				return false;
		return true;
	}
}
