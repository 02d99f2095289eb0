package RalbeNor;

/** One ORDER BY item. */
public class OrderItem
{
	private final Expression expression;
	private final SortDirection direction;

	public OrderItem(Expression expression, SortDirection direction)
	{
		this.expression = expression;
		this.direction = direction;
	}

	public Expression getExpression()
	{
		return expression;
	}

	/** The column (or alias) named by the item. */
	public String getName()
	{
		return expression.getName();
	}

	public SortDirection getDirection()
	{
		return direction;
	}
}
