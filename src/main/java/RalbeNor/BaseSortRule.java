package RalbeNor;

/** Base of the rules that rewrite a query around its ORDER BY before it is planned. */
public abstract class BaseSortRule
{
	protected final PlanContext planContext;
	protected final QueryOptions settings;
	private FunctionNode current;

	protected BaseSortRule(PlanContext planContext, QueryOptions settings)
	{
		this.planContext = planContext;
		this.settings = settings;
	}

	/** The function a call resolves to; null when the expression is no function call. */
	protected FunctionInfo findFunction(Expression expression) throws Exception
	{
		if (!(expression instanceof FunctionNode))
			return null;
		current = (FunctionNode) expression;
		EvalContext ctx = planContext.getEvalContext();
		if (ctx != null && ctx.getFunctions() != null)
			return current.getFunctionInfo(ctx);
		return new GenericFunction(StringUtil.normalizeName(current.getName()), DataType.UNKNOWN_TYPE, 0, Integer.MAX_VALUE);
	}

	/** Whether the data service computes the call last given to findFunction. */
	protected boolean isSupported(FunctionInfo function)
	{
		return current != null && planContext.isServerAggregate(current);
	}

	/** The rewritten query, or null to keep the query as it is. */
	protected abstract SelectNode rewriteSort(PlanContext planContext) throws Exception;

	protected PlanResult planWithSort(PlanBuilder planBuilder, PlanContext planContext, boolean strict) throws Exception
	{
		SelectNode rewritten = rewriteSort(planContext);
		return new PlanResult(rewritten != null ? rewritten : planContext.getQueryBlock().getStatement());
	}

	/** Plans the rule's query. */
	public PlanResult plan(PlanBuilder planBuilder) throws Exception
	{
		return planWithSort(planBuilder, planContext, false);
	}
}
