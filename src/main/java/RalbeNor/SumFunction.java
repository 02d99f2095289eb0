/*
 * Adds up the non-null values of a group as BigDecimal, and gives null when there are none.
 */
package RalbeNor;

import java.math.BigDecimal;
import java.util.List;

/** SUM of the non-null values; null when there are none. */
public class SumFunction extends AggregateFunction
{
	public SumFunction(boolean aggregate)
	{
		super("SUM", DataType.UNKNOWN_TYPE, 1, 1, aggregate);
	}

	@Override
	public Object aggregate(EvalContext ctx, List<Object> values)
	{
		BigDecimal sum = null;
		Object sample = null;
		for (Object v : values)
		{
			if (v == null) continue;
			// The last non-null value is kept and passed with the total to asKind; [1, null, 2]
			// sums to 3.
			sample = v;
			sum = sum == null ? decimal(v) : sum.add(decimal(v));
		}
		return sum == null ? null : asKind(sum, sample);
	}
}
