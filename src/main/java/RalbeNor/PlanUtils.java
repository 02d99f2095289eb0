package RalbeNor;

/** Helpers of the planning rules. */
public class PlanUtils
{
	public static SortTracker getSortTracker(PlanContext context)
	{
		return context.getSortTracker();
	}
}
