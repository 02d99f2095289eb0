/*
 * Evaluates ISNULL through the base function node, then converts any non-null result to the data
 * type of argument 0. That type is looked up on first use and cached.
 */
package RalbeNor;

import java.util.List;

public final class IsNullFunction extends FunctionNode {
    private DataType cachedType;

    public IsNullFunction(ParseContext context, List<Expression> args)
    {
        super(context,"ISNULL", args);
    }

    @Override
    public Object evaluate(EvalContext ctx, RowData row) throws Exception
    {
        Object result = super.evaluate(ctx, row);
        // A null from the base evaluation is returned unconverted, so the converter only sees
        // non-null values.
        if (result == null)
            return null;

        DataType returnType = getDataType(ctx);

        // convert the result to the type of the first operand
        return ctx.getConverter().convert(result, returnType.sqlType,
                returnType.scale, null);
    }

    @Override
    public DataType getDataType(EvalContext ctx) throws Exception
    {
        // Once a non-null type is found it is reused on every later call.
        if (cachedType == null)
            cachedType = getArgument(0).getDataType(ctx);
        return cachedType;
    }
}
