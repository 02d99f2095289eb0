package RalbeNor;

import java.util.List;

/** MAX of the non-null values. */
public class MaxFunction extends AggregateFunction
{
	public MaxFunction(boolean aggregate)
	{
		super("MAX", DataType.UNKNOWN_TYPE, 1, 1, aggregate);
	}

	@Override
	public Object aggregate(EvalContext ctx, List<Object> values)
	{
		return extreme(values, 1);
	}

	/** The largest (sign 1) or smallest (sign -1) non-null value; numbers compare by value. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static Object extreme(List<Object> values, int sign)
	{
		Object best = null;
		for (Object v : values)
		{
			if (v == null) continue;
			if (best == null || sign * ((v instanceof Number && best instanceof Number)
				? decimal(v).compareTo(decimal(best)) : ((Comparable) v).compareTo(best)) > 0)
				best = v;
		}
		return best;
	}
}
