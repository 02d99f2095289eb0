package RalbeNor;

import java.util.List;

public final class IsNullFunction extends FunctionNode {
    private DataType cachedType;

    public IsNullFunction(ParseContext creator, List<Expression> args)
    {
        super(creator,"ISNULL", args);
    }

    @Override
    public Object evaluate(EvalContext evalConfig, RowData row) throws Exception
    {
        Object evaluatedArg = super.evaluate(evalConfig, row);
        // A null argument result is returned as null without resolving the data type.
        if (evaluatedArg == null)
            return null;

        DataType returnType = getDataType(evalConfig);

        // convert the result to the type of the first operand
        return evalConfig.getConverter().convert(evaluatedArg, returnType.sqlType,
                returnType.scale, null);
    }

    @Override
    public DataType getDataType(EvalContext evalConfig) throws Exception
    {
        // The first operand's type is resolved once and reused on every later call, even with a
        // different context.
        if (cachedType == null)
            cachedType = getArgument(0).getDataType(evalConfig);
        return cachedType;
    }
}
