package RalbeNor;

/** A DER element held as tag and raw content (an INTEGER, OCTET STRING, ...). */
class FieldCodec extends BaseCodec
{
	private byte[] content = Constants.EMPTY_BYTES;

	public FieldCodec()
	{
	}

	public void set(int tag, byte[] content)
	{
		this.tag = tag;
		this.content = content;
	}

	public int getTag()
	{
		return tag;
	}

	public byte[] getContent()
	{
		return content;
	}

	/** Reads an element of any tag. */
	@Override
	public int decode(byte[] data, int offset)
	{
		tag = -1;
		return super.decode(data, offset);
	}

	@Override
	public void write(BinaryWriter writer)
	{
		BinaryWriter element = new BinaryWriter();
		element.writeRaw(content);
		element.wrap(tag);
		writer.writeRaw(element.toByteArray());
	}

	@Override
	protected int scan(byte[] data, int offset)
	{
		content = java.util.Arrays.copyOfRange(data, offset, getEnd());
		return finishScan(data, getEnd());
	}
}
