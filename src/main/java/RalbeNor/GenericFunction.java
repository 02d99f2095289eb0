package RalbeNor;

import java.sql.SQLException;

/** A function known only by name and arity; only the server can compute it. */
public class GenericFunction extends FunctionInfo
{
	public GenericFunction(String name, int returnType, int minArgs, int maxArgs)
	{
		super(name, returnType, minArgs, maxArgs);
	}

	public GenericFunction(String name, int returnType, int minArgs, int maxArgs, boolean aggregate)
	{
		super(name, returnType, minArgs, maxArgs, aggregate);
	}

	@Override
	public Object evaluate(EvalContext ctx, Object[] args) throws Exception
	{
		throw new SQLException("The function '" + getName() + "' can only be computed by the server.", "0A000");
	}
}
