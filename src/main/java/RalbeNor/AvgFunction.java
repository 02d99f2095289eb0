package RalbeNor;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

/** AVG of the non-null values (DECIMAL64 division, as the data service computes it); null when there are none. */
public class AvgFunction extends AggregateFunction
{
	public AvgFunction(boolean aggregate)
	{
		super("AVG", DataType.UNKNOWN_TYPE, 1, 1, aggregate);
	}

	@Override
	public Object aggregate(EvalContext ctx, List<Object> values)
	{
		BigDecimal sum = BigDecimal.ZERO;
		Object sample = null;
		long n = 0;
		for (Object v : values)
		{
			if (v == null) continue;
			sample = v;
			sum = sum.add(decimal(v));
			n++;
		}
		return n == 0 ? null : asKind(sum.divide(BigDecimal.valueOf(n), MathContext.DECIMAL64).stripTrailingZeros(), sample);
	}
}
