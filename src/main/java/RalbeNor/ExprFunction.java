package RalbeNor;

/** EXPR(value): an expression handed to the server as one unit; locally its value. */
public class ExprFunction extends FunctionInfo
{
	public ExprFunction(boolean aggregate)
	{
		super("EXPR", DataType.UNKNOWN_TYPE, 1, 1, aggregate);
	}

	@Override
	public Object evaluate(EvalContext ctx, Object[] args) throws Exception
	{
		checkArguments(args);
		return args[0];
	}
}
