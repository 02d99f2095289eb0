package RalbeNor;

/** An aggregate of a query block and the source it reads. */
public class AggregateItem
{
	private final ColumnDescriptor descriptor;

	public AggregateItem(ColumnDescriptor descriptor)
	{
		this.descriptor = descriptor;
	}

	public ColumnDescriptor getDescriptor()
	{
		return descriptor;
	}
}
