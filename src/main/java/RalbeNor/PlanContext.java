package RalbeNor;

import java.util.function.Predicate;

/**
 * What the planning rules see of one query: its block, the context functions resolve in, which
 * aggregate calls the data service computes, and the sort tracker.
 */
public class PlanContext
{
	private final QueryBlock queryBlock;
	private final EvalContext evalContext;
	private final Predicate<FunctionNode> serverAggregate;
	private final SortTracker sortTracker = new SortTracker();

	public PlanContext(QueryBlock queryBlock, EvalContext evalContext, Predicate<FunctionNode> serverAggregate)
	{
		this.queryBlock = queryBlock;
		this.evalContext = evalContext;
		this.serverAggregate = serverAggregate;
	}

	public QueryBlock getQueryBlock()
	{
		return queryBlock;
	}

	public EvalContext getEvalContext()
	{
		return evalContext;
	}

	/** Whether the data service computes the aggregate call. */
	public boolean isServerAggregate(FunctionNode call)
	{
		return serverAggregate.test(call);
	}

	public SortTracker getSortTracker()
	{
		return sortTracker;
	}
}
