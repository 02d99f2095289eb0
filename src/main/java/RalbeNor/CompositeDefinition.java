package RalbeNor;

/** X12 schema composite element (node kind 3) with its tag. */
class CompositeDefinition extends SegmentNode
{
	private final String tag;

	public CompositeDefinition(String tag)
	{
		reset(3);
		this.tag = tag;
	}

	@Override
	public String getTag()
	{
		return tag;
	}
}
