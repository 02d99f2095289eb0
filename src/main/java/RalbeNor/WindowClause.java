package RalbeNor;

/** The OVER (PARTITION BY ... ORDER BY ... [frame]) clause of a window function call. */
public class WindowClause extends Expression
{
	private final NodeList<Expression> partitionItems;
	private final NodeList<OrderItem> orderItems;
	private final boolean distinct;
	private final Integer lower;
	private final Integer upper;

	/** lower and upper are the frame bounds relative to the row; null when the call has no frame. */
	public WindowClause(NodeList<Expression> partitionItems, NodeList<OrderItem> orderItems, boolean distinct, Integer lower, Integer upper)
	{
		this.partitionItems = partitionItems;
		this.orderItems = orderItems;
		this.distinct = distinct;
		this.lower = lower;
		this.upper = upper;
	}

	public NodeList<Expression> getPartitionItems()
	{
		return partitionItems;
	}

	public NodeList<OrderItem> getOrderItems()
	{
		return orderItems;
	}

	public boolean hasDistinct()
	{
		return distinct;
	}

	public Integer getLower()
	{
		return lower;
	}

	public Integer getUpper()
	{
		return upper;
	}
}
