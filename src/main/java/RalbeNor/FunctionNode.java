package RalbeNor;

import java.sql.SQLException;
import java.util.List;

/**
 * A function call. Its arguments are evaluated, then the FunctionInfo the resolver gives for
 * the call computes the value.
 */
public class FunctionNode extends Expression
{
	private final String name;
	private final NodeList<Expression> args;
	private final FunctionResolver resolver;
	private FunctionInfo info;

	public FunctionNode(String name, List<? extends Expression> args)
	{
		this(null, name, args);
	}

	public FunctionNode(ParseContext context, String name, List<? extends Expression> args)
	{
		this.name = name;
		this.args = args == null ? new NodeList<>() : new NodeList<Expression>(args);
		this.resolver = context != null ? context.getFunctions() : null;
	}

	@Override
	public String getName()
	{
		return name;
	}

	public NodeList<Expression> getArgs()
	{
		return args;
	}

	public NodeList<Expression> getArguments()
	{
		return args;
	}

	public Expression getArgument(int index)
	{
		return args.get(index);
	}

	public int getArgumentCount()
	{
		return args.size();
	}

	/** The registered function of this call, resolved once through the context's resolver. */
	public FunctionInfo getFunctionInfo(EvalContext ctx) throws Exception
	{
		if (info == null)
		{
			FunctionResolver r = ctx != null && ctx.getFunctions() != null ? ctx.getFunctions() : resolver;
			if (r != null)
				info = r.resolve(this, false);
			// Aggregates and names the scope does not resolve use the local function engine.
			if ((info == null || info instanceof GenericFunction) && r != null)
				info = r.resolveLocal(this);
			if (info == null)
				throw new SQLException("The function '" + name + "' is not supported.", "42000");
		}
		return info;
	}

	public boolean isAggregate(EvalContext ctx) throws Exception
	{
		return getFunctionInfo(ctx).isAggregate();
	}

	@Override
	public Object evaluate(EvalContext ctx, RowData row) throws Exception
	{
		FunctionInfo fn = getFunctionInfo(ctx);
		return fn.evaluate(ctx, evaluateAll(args, ctx, row));
	}

	@Override
	public DataType getDataType(EvalContext ctx) throws Exception
	{
		return getFunctionInfo(ctx).getDataType(ctx, this);
	}

	@Override
	public boolean isConstant() throws Exception
	{
		// Functions reading the connection (@@ROWCOUNT, SCOPE_IDENTITY) or rows are not constant.
		if (args.isEmpty() || "SYSTEM_VARIABLE".equalsIgnoreCase(name))
			return false;
		for (Expression arg : args)
			if (!arg.isConstant())
				return false;
		return true;
	}
}
