package RalbeNor;

/** The place of a row in a window partition. */
public class RowPosition
{
	private final String partition;
	private final int index;

	public RowPosition(String partition, int index)
	{
		this.partition = partition;
		this.index = index;
	}

	public String getPartition()
	{
		return partition;
	}

	public int getIndex()
	{
		return index;
	}
}
