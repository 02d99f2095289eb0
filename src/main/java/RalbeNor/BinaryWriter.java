package RalbeNor;

/** Byte writer of the DER codecs; wrap puts a tag and DER length in front of what was written. */
class BinaryWriter
{
	protected ByteBuffer out = new ByteBuffer();

	public void writeRaw(byte[] data)
	{
		out.append(data);
	}

	/** Turns the contents into one element: tag, DER length, contents. */
	public void wrap(int tag)
	{
		byte[] content = out.toArray();
		out.reset();
		out.write((byte)tag);
		int len = content.length;
		if (len < 128) out.write((byte)len);
		else
		{
			int octets = len > 0xFFFFFF ? 4 : len > 0xFFFF ? 3 : len > 0xFF ? 2 : 1;
			out.write((byte)(0x80 | octets));
			for (int i = octets - 1; i >= 0; i--) out.write((byte)(len >>> (8 * i)));
		}
		out.append(content);
	}

	public byte[] toByteArray()
	{
		return out.toArray();
	}
}
