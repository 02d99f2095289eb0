package RalbeNor;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Growable byte array. array() is the live backing array; the data always starts at index 0.
 */
public class ByteBuffer implements FieldWriter
{
	private byte[] data = new byte[32];
	private int size;

	public ByteBuffer()
	{
	}

	public int size()
	{
		return size;
	}

	public byte[] array()
	{
		return data;
	}

	public void write(byte b)
	{
		ensure(size + 1);
		data[size++] = b;
	}

	public void write(byte[] b, int len)
	{
		append(b, 0, len);
	}

	public void append(byte[] b)
	{
		append(b, 0, b.length);
	}

	public void append(byte[] b, int off, int len)
	{
		ensure(size + len);
		System.arraycopy(b, off, data, size, len);
		size += len;
	}

	public byte[] toArray()
	{
		return Arrays.copyOf(data, size);
	}

	/** A copy of the bytes from index from (inclusive) to to (exclusive). */
	public byte[] slice(int from, int to)
	{
		return Arrays.copyOfRange(data, from, to);
	}

	public void reset()
	{
		size = 0;
	}

	/** Drops the first n bytes. */
	public void discard(int n)
	{
		System.arraycopy(data, n, data, 0, size - n);
		size -= n;
	}

	/** The contents as UTF-8 text. */
	public String getString()
	{
		return new String(data, 0, size, StandardCharsets.UTF_8);
	}

	public void setString(String value)
	{
		reset();
		if (value != null) append(value.getBytes(StandardCharsets.UTF_8));
	}

	/** True when the contents begin with prefix. */
	public boolean startsWith(byte[] prefix)
	{
		if (prefix.length > size) return false;
		for (int i = 0; i < prefix.length; i++) if (data[i] != prefix[i]) return false;
		return true;
	}

	private void ensure(int capacity)
	{
		if (capacity > data.length) data = Arrays.copyOf(data, Math.max(capacity, data.length * 2));
	}
}
