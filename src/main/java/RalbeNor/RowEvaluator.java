package RalbeNor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Evaluates on the client what the data service does not compute: select items over fetched
 * rows, WHERE parts, and aggregates over groups of rows.
 */
public final class RowEvaluator
{
	private final EvalContext ctx;

	public RowEvaluator(EvalContext ctx)
	{
		this.ctx = ctx;
	}

	/** An evaluator whose functions resolve in the scope of the query (FunctionRegistry.withScope). */
	public static RowEvaluator forQuery(EvalContext connectionContext, SelectNode query)
	{
		FunctionResolver functions = connectionContext.getFunctions();
		if (functions instanceof FunctionRegistry)
			functions = ((FunctionRegistry) functions).withScope(query);
		return new RowEvaluator(connectionContext.withFunctions(functions));
	}

	public EvalContext getContext()
	{
		return ctx;
	}

	/** The type of each item; it also checks each call (e.g. "Invalid ABS expression."). */
	public DataType[] getTypes(List<Expression> items) throws Exception
	{
		DataType[] types = new DataType[items.size()];
		for (int i = 0; i < types.length; i++)
			types[i] = items.get(i) instanceof WildcardNode ? DataType.UNKNOWN : items.get(i).getDataType(ctx);
		return types;
	}

	public Object[] evaluate(List<Expression> items, RowData row) throws Exception
	{
		Object[] values = new Object[items.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = items.get(i).evaluate(ctx, row);
		return values;
	}

	/** True when the condition is TRUE for the row; unknown (null) and false reject it. */
	public boolean matches(Expression condition, RowData row) throws Exception
	{
		return condition == null || ctx.getConverter().convertToBoolean(condition.evaluate(ctx, row), false);
	}

	/** True when an item holds an aggregate call. */
	public boolean hasAggregate(List<Expression> items) throws Exception
	{
		for (Expression item : items)
			if (containsAggregate(item))
				return true;
		return false;
	}

	/**
	 * One result row per group of rows with equal GROUP BY values (one group when groupBy is
	 * empty), holding the items computed over the group.
	 */
	public List<Object[]> aggregate(List<Expression> items, List<Expression> groupBy, List<? extends RowData> rows)
		throws Exception
	{
		Map<List<Object>, List<RowData>> groups = new LinkedHashMap<>();
		for (RowData row : rows)
		{
			List<Object> key = new ArrayList<>();
			if (groupBy != null)
				for (Expression g : groupBy)
					key.add(g.evaluate(ctx, row));
			groups.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
		}
		if (groups.isEmpty() && (groupBy == null || groupBy.isEmpty()))
			groups.put(new ArrayList<>(), new ArrayList<>());
		List<Object[]> result = new ArrayList<>();
		for (List<RowData> group : groups.values())
		{
			Object[] values = new Object[items.size()];
			for (int i = 0; i < values.length; i++)
				values[i] = evaluateGroup(items.get(i), group);
			result.add(values);
		}
		return result;
	}

	private boolean isAggregateCall(Expression e) throws Exception
	{
		return e instanceof FunctionNode && ((FunctionNode) e).getFunctionInfo(ctx) instanceof AggregateFunction
			&& ((FunctionNode) e).isAggregate(ctx);
	}

	private boolean containsAggregate(Expression e) throws Exception
	{
		if (isAggregateCall(e))
			return true;
		if (e instanceof FunctionNode)
			for (Expression arg : ((FunctionNode) e).getArgs())
				if (containsAggregate(arg))
					return true;
		return false;
	}

	private Object evaluateGroup(Expression e, List<RowData> group) throws Exception
	{
		if (isAggregateCall(e))
		{
			FunctionNode call = (FunctionNode) e;
			List<Object> values = new ArrayList<>();
			for (RowData row : group)
				values.add(call.getArgumentCount() == 0 || call.getArgument(0) instanceof WildcardNode
					? Boolean.TRUE : call.getArgument(0).evaluate(ctx, row));
			return ((AggregateFunction) call.getFunctionInfo(ctx)).aggregate(ctx, values);
		}
		if (e instanceof FunctionNode && containsAggregate(e))
		{
			FunctionNode call = (FunctionNode) e;
			Object[] args = new Object[call.getArgumentCount()];
			for (int i = 0; i < args.length; i++)
				args[i] = evaluateGroup(call.getArgument(i), group);
			return call.getFunctionInfo(ctx).evaluate(ctx, args);
		}
		return group.isEmpty() ? null : e.evaluate(ctx, group.get(0));
	}
}
