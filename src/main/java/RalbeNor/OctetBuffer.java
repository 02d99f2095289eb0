package RalbeNor;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte string of an OpenPGP subpacket body, also used as the text buffer of its printout
 * (each char is one octet, Latin-1).
 */
class OctetBuffer
{
	private byte[] data = new byte[16];
	private int length;

	public OctetBuffer()
	{
	}

	public byte[] getBytes()
	{
		return Arrays.copyOf(data, length);
	}

	public int length()
	{
		return length;
	}

	/** Replaces the contents with the first len bytes of b. */
	public void assign(byte[] b, int len)
	{
		clear();
		append(b, len);
	}

	public void append(char c)
	{
		ensure(length + 1);
		data[length++] = (byte)c;
	}

	public void append(byte[] b, int len)
	{
		ensure(length + len);
		System.arraycopy(b, 0, data, length, len);
		length += len;
	}

	public void append(String s)
	{
		append(s.getBytes(StandardCharsets.ISO_8859_1), s.length());
	}

	/** Appends the decimal digits of n. */
	public void append(int n)
	{
		append(Integer.toString(n));
	}

	public void clear()
	{
		length = 0;
	}

	public String asString()
	{
		return new String(data, 0, length, StandardCharsets.ISO_8859_1);
	}

	@Override
	public String toString()
	{
		return asString();
	}

	private void ensure(int capacity)
	{
		if (capacity > data.length) data = Arrays.copyOf(data, Math.max(capacity, data.length * 2));
	}
}
