package RalbeNor;

/**
 * A record segment: its parts one after the other, then a trailer holding the type code as a
 * big-endian int. decode sets complete only when every part and the trailer decode.
 */
abstract class BaseSegment
{
	protected int typeCode;
	boolean complete;

	public abstract void encode(SegmentWriter out) throws CodecException;

	public int decode(byte[] data, int offset)
	{
		complete = false;
		return decodeFields(data, offset);
	}

	protected abstract int decodeFields(byte[] data, int offset);

	protected int decodeTrailer(byte[] data, int offset)
	{
		if (offset + 4 > data.length) return offset;
		int value = (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff;
		complete = value == typeCode;
		return complete ? offset + 4 : offset;
	}
}
