package RalbeNor;

/** A literal in an expression. */
public class ValueNode extends Expression
{
	private final Literal literal;

	public ValueNode(Literal literal)
	{
		this.literal = literal;
	}

	public ValueNode(Object value)
	{
		this(new Literal(DataType.ofValue(value), value));
	}

	public Object getValue()
	{
		return literal.getValue();
	}

	/** The literal as a value of its type (the parser keeps number literals as text). */
	@Override
	public Object evaluate(EvalContext ctx, RowData row) throws Exception
	{
		return ctx == null ? literal.getValue() : ctx.getConverter().convert(literal.getValue(), literal.getType().sqlType, 0, null);
	}

	@Override
	public DataType getDataType(EvalContext ctx)
	{
		return literal.getType();
	}

	@Override
	public boolean isConstant()
	{
		return true;
	}
}
