package RalbeNor;

/** A query block at a nesting level. */
public class ScopeFrame
{
	private final BlockReference block;
	private final int level;

	public ScopeFrame(BlockReference block, int level)
	{
		this.block = block;
		this.level = level;
	}

	public BlockReference getBlock()
	{
		return block;
	}

	public int getLevel()
	{
		return level;
	}
}
