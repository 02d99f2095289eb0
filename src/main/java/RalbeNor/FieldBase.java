package RalbeNor;

/** A binary field of a fixed size, written whole to a FieldWriter. */
abstract class FieldBase
{
	protected int size;
	protected byte[] data;

	public void setData(byte[] data)
	{
		this.data = data;
	}

	public abstract void writeTo(FieldWriter writer) throws CodecException;
}
