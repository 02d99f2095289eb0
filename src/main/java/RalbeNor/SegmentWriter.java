package RalbeNor;

/** Byte writer of the record segments: adds big-endian ints to BinaryWriter. */
class SegmentWriter extends BinaryWriter
{
	public void writeInt(int value)
	{
		for (int shift = 24; shift >= 0; shift -= 8) out.write((byte)(value >>> shift));
	}

	public void write(byte[] data)
	{
		writeRaw(data);
	}
}
