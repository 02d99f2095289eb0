package RalbeNor;

import java.nio.charset.StandardCharsets;

/**
 * Byte string of an OpenPGP subpacket body, also used as the text buffer of its printout
 * (each char is one octet, Latin-1): a ByteBuffer under the names the subpacket classes use.
 */
class OctetBuffer extends ByteBuffer
{
	public OctetBuffer()
	{
	}

	public byte[] getBytes()
	{
		return toArray();
	}

	public int length()
	{
		return size();
	}

	/** Replaces the contents with the first len bytes of b. */
	public void assign(byte[] b, int len)
	{
		clear();
		append(b, len);
	}

	public void append(char c)
	{
		write((byte)c);
	}

	public void append(byte[] b, int len)
	{
		write(b, len);
	}

	public void append(String s)
	{
		append(StringCodec.toBytes(s));
	}

	/** Appends the decimal digits of n. */
	public void append(int n)
	{
		append(Integer.toString(n));
	}

	public void clear()
	{
		reset();
	}

	public String asString()
	{
		return new String(array(), 0, size(), StandardCharsets.ISO_8859_1);
	}

	@Override
	public String toString()
	{
		return asString();
	}
}
