package RalbeNor;

class ByteDumpBuffer extends ByteStringBuilder
{
	public ByteDumpBuffer()
	{
		configure(21, 4, false);
		mode = 3;
	}

	@Override
	public String toString()
	{
		// The return value is discarded. It is called for its effect on text, to which each
		// byte is then added as ", " plus hex.
		super.toString();
		byte[] data = getBytes();
		for (int i = 0; i < getLength(); i ++)
		{
			text.append(", ");
			text.append(ByteUtils.toHex(data[i]));
		}

		return text.toString();
	}
}
