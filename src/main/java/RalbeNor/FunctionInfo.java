package RalbeNor;

import java.sql.SQLException;

/**
 * A registered SQL function: name, JDBC return type (-99 when it depends on the arguments),
 * minimum and maximum argument count, and the evaluation over evaluated argument values.
 */
public abstract class FunctionInfo
{
	private final String name;
	private final int returnType;
	private final int minArgs;
	private final int maxArgs;
	private final boolean aggregate;

	protected FunctionInfo(String name, int returnType, int minArgs, int maxArgs)
	{
		this(name, returnType, minArgs, maxArgs, false);
	}

	protected FunctionInfo(String name, int returnType, int minArgs, int maxArgs, boolean aggregate)
	{
		this.name = name;
		this.returnType = returnType;
		this.minArgs = minArgs;
		this.maxArgs = maxArgs;
		this.aggregate = aggregate;
	}

	public abstract Object evaluate(EvalContext ctx, Object[] args) throws Exception;

	public String getName()
	{
		return name;
	}

	public boolean isAggregate()
	{
		return aggregate;
	}

	/** An aggregate that is always one, whatever its arguments. */
	public boolean isStrictAggregate()
	{
		return false;
	}

	public int getReturnType(EvalContext ctx)
	{
		return returnType;
	}

	/** The type of a call of this function; -99 takes the type of the first argument. */
	public DataType getDataType(EvalContext ctx, FunctionNode call) throws Exception
	{
		int type = getReturnType(ctx);
		if (type == DataType.UNKNOWN_TYPE && call.getArgumentCount() > 0)
			return call.getArgument(0).getDataType(ctx);
		return DataType.of(type);
	}

	/** Throws when the argument count is outside minimum..maximum. */
	protected void checkArguments(Object[] args) throws Exception
	{
		int n = args == null ? 0 : args.length;
		if (n < minArgs || n > maxArgs)
		{
			String expected = minArgs == maxArgs ? String.valueOf(minArgs) : minArgs + " to " + maxArgs;
			throw new SQLException("The function " + name + " requires " + expected
				+ " argument(s), but " + n + " were given.", "42000");
		}
	}

	protected static boolean isNull(Object value)
	{
		return value == null;
	}

	/** Null, an empty string or an empty byte array. */
	protected static boolean isEmptyValue(Object value)
	{
		return value == null || "".equals(value) || (value instanceof byte[] && ((byte[]) value).length == 0);
	}

	protected Object toValue(double value)
	{
		return Double.valueOf(value);
	}
}
