/*
 * Evaluates logical NOT over one operand with SQL three-valued logic.
 */
package RalbeNor;

/** NOT over a condition. */
public class UnaryNode extends Expression
{
	private final Expression operand;

	public UnaryNode(Expression operand)
	{
		this.operand = operand;
	}

	public Expression getOperand()
	{
		return operand;
	}

	@Override
	public Object evaluate(EvalContext ctx, RowData row) throws Exception
	{
		Boolean value = ComparisonNode.toBoolean(operand.evaluate(ctx, row));
		// When toBoolean gives null, as for NOT UNKNOWN, the result stays null; otherwise true and
		// false swap.
		return value == null ? null : !value;
	}

	@Override
	public DataType getDataType(EvalContext ctx)
	{
		return DataType.BOOLEAN;
	}
}
