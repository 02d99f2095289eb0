package RalbeNor;

/** Packs bit fields LSB-first into bytes, as Deflate requires. */
class BitWriter
{
	private final ByteBuffer out = new ByteBuffer();
	private int bits;
	private int bitCount;

	void writeBits(int value, int count)
	{
		bits |= (value & ((1 << count) - 1)) << bitCount;
		bitCount += count;
		while (bitCount >= 8)
		{
			out.write((byte)bits);
			bits >>>= 8;
			bitCount -= 8;
		}
	}

	/** The bytes written so far, a last partial byte padded with zero bits. */
	byte[] toByteArray()
	{
		if (bitCount == 0) return out.toArray();
		byte[] result = new byte[out.size() + 1];
		System.arraycopy(out.array(), 0, result, 0, out.size());
		result[out.size()] = (byte)bits;
		return result;
	}
}
