package RalbeNor;

/** X12 schema segment (node kind 1) with its tag. */
class SegmentDefinition extends SegmentNode
{
	private final String tag;

	public SegmentDefinition(String tag)
	{
		reset(1);
		this.tag = tag;
	}

	@Override
	public String getTag()
	{
		return tag;
	}
}
