/*
 * Holds two conditions and the AND/OR that joins them as an immutable node. It always reports
 * BOOLEAN as its type and hands evaluation to LogicalOperatorNode.
 */
package RalbeNor;

/** Two conditions joined by AND or OR. */
public class BinaryNode extends Expression
{
	private final Expression left;
	private final LogicalOperator operator;
	private final Expression right;

	public BinaryNode(Expression left, LogicalOperator operator, Expression right)
	{
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Expression getLeft()
	{
		return left;
	}

	public LogicalOperator getOperator()
	{
		return operator;
	}

	public Expression getRight()
	{
		return right;
	}

	/** Three-valued AND/OR, computed by the evaluable LogicalOperatorNode. */
	@Override
	public Object evaluate(EvalContext ctx, RowData row) throws Exception
	{
		// A fresh LogicalOperatorNode is built from the same three parts on every call, so no
		// state carries from one row to the next.
		return new LogicalOperatorNode(left, operator, right).evaluate(ctx, row);
	}

	@Override
	public DataType getDataType(EvalContext ctx)
	{
		return DataType.BOOLEAN;
	}
}
