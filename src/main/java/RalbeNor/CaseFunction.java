package RalbeNor;

import java.util.Objects;

/**
 * CASE. Arguments: the operand (TRUE for a searched CASE), then WHEN/THEN pairs, then the ELSE
 * value when the count is even. The first WHEN equal to the operand gives its THEN.
 */
public class CaseFunction extends FunctionInfo
{
	public CaseFunction()
	{
		this(false);
	}

	public CaseFunction(boolean aggregate)
	{
		super("CASE", DataType.UNKNOWN_TYPE, 3, Integer.MAX_VALUE, aggregate);
	}

	@Override
	public Object evaluate(EvalContext ctx, Object[] args) throws Exception
	{
		checkArguments(args);
		int i = 1;
		for (; i + 1 < args.length; i += 2)
		{
			if (args[0] != null && args[i] != null && matches(ctx, args[0], args[i]))
				return args[i + 1];
		}
		return i < args.length ? args[i] : null;
	}

	private static boolean matches(EvalContext ctx, Object operand, Object when)
	{
		if (operand instanceof Boolean)
			return ctx.getConverter().convertToBoolean(when, false) == (Boolean) operand;
		if (operand instanceof Number && when instanceof Number)
			return NumberConverter.toDouble(operand, 0) == NumberConverter.toDouble(when, 0);
		return Objects.equals(operand.toString(), when.toString());
	}

	/** The type of the first THEN value. */
	@Override
	public DataType getDataType(EvalContext ctx, FunctionNode call) throws Exception
	{
		return call.getArgumentCount() > 2 ? call.getArgument(2).getDataType(ctx) : DataType.UNKNOWN;
	}
}
