package RalbeNor;

/**
 * Header and body-length coding of an OpenPGP packet (RFC 4880 4.2). newFormat selects the new
 * packet format with its 1-, 2- and 5-octet and partial body lengths; otherwise the old format
 * with an indeterminate length. The data array is written after the header, ahead of the body.
 */
abstract class RangeCoderBase
{
	private boolean newFormat = true;
	private byte[] data = new byte[0];
	private int dataLength;

	protected boolean isNewFormat()
	{
		return newFormat;
	}

	public void setNewFormat(boolean newFormat)
	{
		this.newFormat = newFormat;
	}

	protected byte[] getDataArray()
	{
		return data;
	}

	protected int getDataLength()
	{
		return dataLength;
	}

	public void setData(byte[] data, int length)
	{
		this.data = data;
		this.dataLength = length;
	}

	/**
	 * Writes a body length; partial gives 0xE0 plus the power of two of length. ByteStringBuilder
	 * writes its subpacket lengths (the same 1-, 2- and 5-octet form) with it too.
	 */
	protected static void encodeLength(ByteBuffer header, int length, boolean partial)
	{
		if (partial) header.write((byte)(0xE0 | Integer.numberOfTrailingZeros(length)));
		else if (length < 192) header.write((byte)length);
		else if (length < 8384)
		{
			header.write((byte)(((length - 192) >> 8) + 192));
			header.write((byte)(length - 192));
		}
		else
		{
			header.write((byte)0xFF);
			for (int shift = 24; shift >= 0; shift -= 8) header.write((byte)(length >>> shift));
		}
	}

	/**
	 * With countOnly, the number of length octets that follow header[0] (0, 1 or 4); otherwise the
	 * body length the header gives.
	 */
	protected long readSize(byte[] header, boolean newFormat, boolean countOnly)
	{
		int first = header[0] & 0xff;
		if (countOnly) return first < 192 ? 0 : first < 224 ? 1 : first == 255 ? 4 : 0;
		if (first < 192) return first;
		if (first < 224) return ((first - 192) << 8) + (header[1] & 0xff) + 192;
		if (first == 255)
			return (header[1] & 0xffL) << 24 | (header[2] & 0xff) << 16 | (header[3] & 0xff) << 8 | header[4] & 0xff;
		return 1L << (first & 0x1f);
	}

	/** True for a partial body length (224 to 254): more chunks follow. */
	protected boolean isPartialLength(byte first)
	{
		int value = first & 0xff;
		return value >= 224 && value < 255;
	}
}
