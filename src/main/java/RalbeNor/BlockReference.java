package RalbeNor;

/** A reference to the query block a metadata or analysis request belongs to. */
public class BlockReference
{
	private final Object scope;

	public BlockReference(Object scope)
	{
		this.scope = scope;
	}

	public Object getScope()
	{
		return scope;
	}
}
