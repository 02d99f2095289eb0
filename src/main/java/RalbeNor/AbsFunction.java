/*
 * Implements an ABS call node. evaluate lets the base class compute the value, passes null
 * through, and otherwise converts the value to the result type. That type is the first argument's
 * type, computed once and cached in resultType.
 */
package RalbeNor;

import java.util.List;

public final class AbsFunction extends FunctionNode
{

	private DataType resultType;

	public AbsFunction(ParseContext context, List<Expression> arguments)
	{
		super(context, "ABS", arguments);
	}

	@Override
	public Object evaluate(EvalContext context, RowData row)
		throws Exception
	{
		Object value = super.evaluate(context, row);
		if (value == null)
		{
			return null;
		}
		else
		{
			DataType type = getDataType(context);
			return context.getConverter().convert(value, type.sqlType, type.size, null);
		}
	}

	@Override
	public DataType getDataType(EvalContext context)
		throws Exception
	{
		// With no arguments, or an argument whose type is null, every call throws an SQL error.
		if (resultType == null)
		{
			if (getArgumentCount() > 0)
			{
				resultType = getArgument(0).getDataType(context);
			}
			if (resultType == null)
			{
				throw SqlErrors.create(ErrorCategory.SQL, "Invalid {0} expression.", new Object[] {
					"ABS"
				});
			}
		}
		return resultType;
	}
}
