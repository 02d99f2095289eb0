package RalbeNor;

/** X12 schema loop (node kind 2) with its tag. */
class LoopDefinition extends SegmentNode
{
	private final String tag;

	public LoopDefinition(String tag)
	{
		reset(2);
		this.tag = tag;
	}

	@Override
	public String getTag()
	{
		return tag;
	}
}
