package RalbeNor;

/** ISNULL(value, replacement): the value, or the replacement when the value is null. */
public class IsNullScalarFunction extends FunctionInfo
{
	public IsNullScalarFunction()
	{
		this(false);
	}

	public IsNullScalarFunction(boolean aggregate)
	{
		super("ISNULL", DataType.UNKNOWN_TYPE, 2, 2, aggregate);
	}

	@Override
	public Object evaluate(EvalContext ctx, Object[] args) throws Exception
	{
		checkArguments(args);
		return args[0] != null ? args[0] : args[1];
	}
}
