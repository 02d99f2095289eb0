package RalbeNor;

/**
 * Base of every expression node. Nodes that can be computed on the client override
 * evaluate and getDataType; the others report that they cannot be evaluated.
 */
public abstract class Expression
{
	private String alias;

	/** Computes the node's value for one row. */
	public Object evaluate(EvalContext ctx, RowData row) throws Exception
	{
		throw new java.sql.SQLFeatureNotSupportedException(
			"The expression " + getClass().getSimpleName() + " cannot be evaluated on the client.");
	}

	/** The value type of the node. */
	public DataType getDataType(EvalContext ctx) throws Exception
	{
		return DataType.UNKNOWN;
	}

	/** True when the value does not depend on the row. */
	public boolean isConstant() throws Exception
	{
		return false;
	}

	/** True when the value is computed apart from the current row (a constant). */
	public boolean isStandalone() throws Exception
	{
		return isConstant();
	}

	public String getName()
	{
		return null;
	}

	public String getAlias()
	{
		return alias;
	}

	public void setAlias(String alias)
	{
		this.alias = alias;
	}

	/** The label of the node as a select item: its alias, else its name. */
	public String getLabel()
	{
		return alias != null ? alias : getName();
	}

	/** The values of the nodes for one row, in order. */
	public static Object[] evaluateAll(java.util.List<? extends Expression> nodes, EvalContext ctx, RowData row) throws Exception
	{
		Object[] values = new Object[nodes.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = nodes.get(i).evaluate(ctx, row);
		return values;
	}
}
