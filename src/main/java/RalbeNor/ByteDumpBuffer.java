package RalbeNor;

class ByteDumpBuffer extends ByteStringBuilder
{
	public ByteDumpBuffer()
	{
		configure(21, 4, false);
		base = 3;
	}

	@Override
	public String toString()
	{
		// The return value is discarded. It is called for its effect on builder, to which each
		// byte is then added as ", " plus hex.
		super.toString();
		byte[] data = getBytes();
		for (int i = 0; i < getLength(); i ++)
		{
			builder.append(", ");
			builder.append(ByteUtils.toHex(data[i]));
		}

		return builder.toString();
	}
}
