package RalbeNor;

/**
 * A DER element (X.690): one tag octet, a definite length, then the content that scan reads.
 * decode clears valid and sets it only when the element and all its parts decode and end exactly
 * at the declared length; it returns the position after the element, or where decoding stopped.
 */
abstract class BaseCodec
{
	/** The expected tag; -1 accepts any tag and records the one read. */
	protected int tag = -1;
	boolean valid;
	private int end;

	public abstract void write(BinaryWriter writer);

	public int decode(byte[] data, int offset)
	{
		valid = false;
		if (offset + 2 > data.length) return offset;
		int actual = data[offset] & 0xff;
		if (tag >= 0 && actual != tag) return offset;
		int pos = offset + 1;
		int first = data[pos++] & 0xff;
		long length = first;
		if (first >= 0x80)
		{
			int octets = first & 0x7f;
			if (octets == 0 || octets > 4 || pos + octets > data.length) return offset;
			length = 0;
			for (int i = 0; i < octets; i++) length = length << 8 | data[pos++] & 0xff;
		}
		if (length > data.length - pos) return offset;
		tag = actual;
		end = pos + (int)length;
		return scan(data, pos);
	}

	protected abstract int scan(byte[] data, int offset);

	/** Checks that the content ended at the declared length. */
	protected int finishScan(byte[] data, int offset)
	{
		valid = offset == end;
		return offset;
	}

	/** The end of the element being decoded. */
	protected int getEnd()
	{
		return end;
	}
}
