package RalbeNor;

/** The header part of a record segment: a DER element like FieldCodec. */
class SegmentHeader extends FieldCodec
{
	boolean complete;

	public void encode(SegmentWriter out)
	{
		write(out);
	}

	@Override
	public int decode(byte[] data, int offset)
	{
		int position = super.decode(data, offset);
		complete = valid;
		return position;
	}
}
