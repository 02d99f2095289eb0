/*
 * Computes ABS of its single argument, keeping Integer, Long, BigDecimal and Float results in
 * their own type; other numbers become double, and anything else is parsed as a decimal.
 */
package RalbeNor;

import java.math.BigDecimal;

/** ABS(number): the absolute value, of the same numeric type as the argument. */
public class AbsScalarFunction extends FunctionInfo
{
	public AbsScalarFunction()
	{
		super("ABS", DataType.UNKNOWN_TYPE, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext ctx, Object[] args) throws Exception
	{
		checkArguments(args);
		Object v = args[0];
		if (isNull(v)) return null;
		if (v instanceof Integer) return Math.abs((Integer) v);
		if (v instanceof Long) return Math.abs((Long) v);
		if (v instanceof BigDecimal) return ((BigDecimal) v).abs();
		if (v instanceof Float) return Math.abs((Float) v);
		if (v instanceof Number) return Math.abs(((Number) v).doubleValue());
		// Text such as " -7.5 " is trimmed and parsed, giving 7.5; text that is not a number makes
		// the BigDecimal constructor throw.
		return new BigDecimal(v.toString().trim()).abs();
	}
}
