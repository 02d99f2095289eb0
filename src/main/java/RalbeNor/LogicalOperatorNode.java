/*
 * Evaluates AND or OR over two sub-expressions, with null standing for an unknown value; both
 * sides are always evaluated, with no short-circuit, and the result is typed BOOLEAN.
 */
package RalbeNor;

public final class LogicalOperatorNode extends Expression
{
	public LogicalOperatorNode(Expression left, LogicalOperator op, Expression right)
	{
		this.left = left;
		this.op = op;
		this.right = right;
	}

	@Override
	public Object evaluate(EvalContext evalContext, RowData rowData) throws Exception
	{
		Object leftResult = left.evaluate(evalContext, rowData);
		Object rightResult = right.evaluate(evalContext, rowData);
		// Any op other than And is handled as Or.
		if (op == LogicalOperator.And)
		{
			if (leftResult != null && rightResult != null)
				return evalContext.getConverter().convertToBoolean(leftResult, false) && evalContext.getConverter().convertToBoolean(rightResult, false);
			// With one side null, And gives false if the known side is false and null if it is
			// true, so And(null, false) is false; Or gives true if the known side is true and null
			// otherwise. Two nulls give null.
			boolean result = false;
			if (leftResult != null) result = evalContext.getConverter().convertToBoolean(leftResult, false);
			else if (rightResult != null) result = evalContext.getConverter().convertToBoolean(rightResult, false);
			else return null;
			return result ? null : Boolean.valueOf(false);
		}
		else
		{
			if (leftResult != null && rightResult != null)
				return evalContext.getConverter().convertToBoolean(leftResult, false) || evalContext.getConverter().convertToBoolean(rightResult, false);
			boolean result = false;
			if (leftResult != null) result = evalContext.getConverter().convertToBoolean(leftResult, false);
			else if (rightResult != null) result = evalContext.getConverter().convertToBoolean(rightResult, false);
			else return null;
			return result ? Boolean.valueOf(true) : null;
		}
	}

	@Override
	public DataType getDataType(EvalContext evalContext) throws Exception
	{
		return DataType.BOOLEAN;
	}

	@Override
	public boolean isConstant() throws Exception
	{
		// Constant only when both operands are.
		return left.isConstant() && right.isConstant();
	}

	private final Expression left;
	private final Expression right;
	private final LogicalOperator op;
}
