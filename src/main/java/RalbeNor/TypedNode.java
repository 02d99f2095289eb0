package RalbeNor;

/** A node that carries a type code. */
public class TypedNode
{
	private int typeCode;

	public void setTypeCode(int typeCode)
	{
		this.typeCode = typeCode;
	}
}
