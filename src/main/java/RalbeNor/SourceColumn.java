package RalbeNor;

/** A column of a derived table, holding the expression it is computed from. */
public class SourceColumn extends Expression
{
	private final String name;
	private final Expression source;

	public SourceColumn(String name, Expression source)
	{
		this.name = name;
		this.source = source;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public Object evaluate(EvalContext ctx, RowData row) throws Exception
	{
		return source.evaluate(ctx, row);
	}

	@Override
	public DataType getDataType(EvalContext ctx) throws Exception
	{
		return source.getDataType(ctx);
	}
}
