package RalbeNor;

/** Records, per planned query, whether its ORDER BY is sent to the data service or sorted here. */
public class SortTracker
{
	private Boolean pushed;

	public void update(PushdownResult pushdown, Boolean sortPushed)
	{
		pushed = pushdown.getLevel() == PushdownResult.Level.Full && Boolean.TRUE.equals(sortPushed);
	}

	/** True when the ORDER BY goes to the data service; null before planning. */
	public Boolean isPushed()
	{
		return pushed;
	}
}
