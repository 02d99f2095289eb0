/*
 * Encodes a record as a header, a body and a trailing type code, and decodes the same order,
 * stopping at the first incomplete part and returning the offset reached.
 */
package RalbeNor;

class RecordSegment extends BaseSegment {

	SegmentHeader	headerCodec;
	SegmentBody		bodyCodec;
	
	public RecordSegment()
	{
		headerCodec = new SegmentHeader();
		bodyCodec = new SegmentBody();
		typeCode = 0x30;
	}
	
	@Override
	public void encode(SegmentWriter stream) throws CodecException
	{
		// Building into a separate writer sends the whole record to the stream in one write call.
		SegmentWriter out = new SegmentWriter();
		
		headerCodec.encode(out);
		
		bodyCodec.encode(out);
		
		out.writeInt(typeCode);
		
		stream.write(out.toByteArray());
	}

	@Override
	protected int decodeFields(byte[] bytes, int offset)
	{
		int current = headerCodec.decode(bytes, offset);
		if (!headerCodec.complete)
			return current;

		current = bodyCodec.decode(bytes, current);
		if (!bodyCodec.complete)
			return current;

		return decodeTrailer(bytes, current);
	}

}
