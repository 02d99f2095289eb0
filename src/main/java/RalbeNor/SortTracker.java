package RalbeNor;

/** Told, per planned query, whether its ORDER BY is sent to the data service; nothing here reads that outcome back. */
public class SortTracker
{
	public void update(PushdownResult pushdown, Boolean sortPushed)
	{
	}
}
