package RalbeNor;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

/**
 * An aggregate computed on the client over the values its argument takes in each row of a
 * group (for a call without argument, one non-null marker a row).
 */
public abstract class AggregateFunction extends FunctionInfo
{
	protected AggregateFunction(String name, int returnType, int minArgs, int maxArgs, boolean aggregate)
	{
		super(name, returnType, minArgs, maxArgs, aggregate);
	}

	public abstract Object aggregate(EvalContext ctx, List<Object> values) throws Exception;

	@Override
	public boolean isStrictAggregate()
	{
		return isAggregate();
	}

	/** One row makes a group of one value. */
	@Override
	public Object evaluate(EvalContext ctx, Object[] args) throws Exception
	{
		checkArguments(args);
		return aggregate(ctx, Collections.singletonList(args.length > 0 ? args[0] : Boolean.TRUE));
	}

	protected static BigDecimal decimal(Object v)
	{
		if (v instanceof BigDecimal) return (BigDecimal) v;
		if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte)
			return BigDecimal.valueOf(((Number) v).longValue());
		return BigDecimal.valueOf(NumberConverter.toDouble(v, 0));
	}

	/** A decimal result, as a double when the values are floating-point numbers. */
	protected static Object asKind(BigDecimal d, Object sample)
	{
		return sample instanceof Double || sample instanceof Float ? (Object) d.doubleValue() : d;
	}

	protected static long countNonNull(List<Object> values)
	{
		long n = 0;
		for (Object v : values)
			if (v != null) n++;
		return n;
	}
}
