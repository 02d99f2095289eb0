/*
 * Implements CAST through the context's converter. evaluate converts the value to the given type
 * code and size, then rescales a BigDecimal result with HALF_UP when a scale argument is given.
 * getDataType evaluates the type, size and scale arguments with no row to build the result type.
 */
package RalbeNor;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** CAST(value AS type). Arguments: the value, the java.sql.Types code, then size and scale. */
public class CastFunction extends FunctionInfo
{
	public CastFunction()
	{
		this(false);
	}

	public CastFunction(boolean aggregate)
	{
		super("CAST", DataType.UNKNOWN_TYPE, 2, 4, aggregate);
	}

	@Override
	public Object evaluate(EvalContext ctx, Object[] args) throws Exception
	{
		checkArguments(args);
		// With only the value and type given, the size passed to the converter is 0.
		int size = args.length > 2 ? (int) NumberConverter.toDouble(args[2], 0) : 0;
		Object v = ctx.getConverter().convert(args[0], (int) NumberConverter.toDouble(args[1], DataType.UNKNOWN_TYPE), size, null);
		if (v instanceof BigDecimal && args.length > 3)
			v = ((BigDecimal) v).setScale((int) NumberConverter.toDouble(args[3], 0), RoundingMode.HALF_UP);
		return v;
	}

	@Override
	public DataType getDataType(EvalContext ctx, FunctionNode call) throws Exception
	{
		int[] t = new int[3];
		// A missing size or scale stays 0; for example, arguments (x, 3, 10) give DataType(3, 10,
		// 0).
		for (int i = 1; i < call.getArgumentCount() && i < 4; i++)
			t[i - 1] = (int) NumberConverter.toDouble(call.getArgument(i).evaluate(ctx, null), 0);
		return new DataType(t[0], t[1], t[2]);
	}
}
