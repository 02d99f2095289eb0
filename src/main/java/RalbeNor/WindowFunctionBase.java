package RalbeNor;

/** Base of the window functions: the checks of the call and the accumulator that computes it. */
public abstract class WindowFunctionBase
{
	protected final QueryOptimizer optimizer;
	protected final ExecutionContext context;
	protected final ExpressionBinder binder;
	private WindowClause windowClause;

	protected WindowFunctionBase(QueryOptimizer optimizer, ExecutionContext context, ExpressionBinder binder)
	{
		this.optimizer = optimizer;
		this.context = context;
		this.binder = binder;
	}

	/** The accumulator kept at position row of the group row; a new one when there is none. */
	protected abstract WindowAccumulator getAccumulator(Row group, int row, boolean stat);

	/** Checks a call: name, its argument, the argument node, its OVER clause, whether a modifier was given. */
	public abstract void validate(String name, Expression argument, Expression argumentNode, Expression window, boolean hasModifier) throws Exception;

	/** Binds the evaluated argument to the accumulator and returns it. */
	protected abstract TypedValue bindArgument(WindowAccumulator result, TypedValue seed) throws Exception;

	public WindowClause getWindowClause()
	{
		return windowClause;
	}

	public void setWindowClause(WindowClause windowClause)
	{
		this.windowClause = windowClause;
	}

	protected void checkWindow(String name) throws Exception
	{
		throw SqlErrors.wrap(new SqlError(393217, "The function '" + name + "' requires an OVER clause."));
	}

	protected void checkModifier(String name) throws Exception
	{
		throw SqlErrors.wrap(new SqlError(393217, "The function '" + name + "' does not accept a modifier."));
	}

	protected void checkDistinct(String name) throws Exception
	{
		throw SqlErrors.wrap(new SqlError(393217, "The function '" + name + "' does not accept DISTINCT."));
	}

	/** Computes the function over the window table: each partition gets its accumulator, bound to the argument. */
	public void compute(WindowTable table, TypedValue seed, EvalContext ctx) throws Exception
	{
		Row group = new Row(new String[0], new Object[0]);
		for (RowList rows : table.getPartitions())
		{
			WindowAccumulator acc = (WindowAccumulator) bindArgument(getAccumulator(group, 0, false), seed);
			java.util.List<WindowRow> partition = new java.util.ArrayList<>();
			for (Row r : rows)
				partition.add((WindowRow) r);
			acc.apply(partition, ctx);
		}
	}
}
