/*
 * Pairs a fixed type code with a value that only subclasses can replace, through the protected
 * setObject.
 */
package RalbeNor;

/** A value with its java.sql.Types code. */
public class TypedValue
{
	private final int type;
	private Object object;

	public TypedValue(int type, Object object)
	{
		this.type = type;
		this.object = object;
	}

	public int getType()
	{
		return type;
	}

	public Object getObject()
	{
		return object;
	}

	protected void setObject(Object object)
	{
		this.object = object;
	}
}
