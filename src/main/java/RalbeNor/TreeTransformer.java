package RalbeNor;

/** Rebuilds a FROM tree node by node. */
public abstract class TreeTransformer
{
	protected abstract ColumnDescriptor transform(ColumnDescriptor node) throws Exception;

	/** The rebuilt tree of the root. */
	public ColumnDescriptor apply(ColumnDescriptor root) throws Exception
	{
		return transform(root);
	}
}
