package RalbeNor;

/** A window row with the frame bounds it was initialised with. */
public class DefaultWindowRow extends WindowRow
{
	private Integer lower;
	private Integer upper;
	private WindowTable table;

	public void init(Integer lower, Integer upper, WindowTable table)
	{
		this.lower = lower;
		this.upper = upper;
		this.table = table;
	}

	public Integer getLower()
	{
		return lower;
	}

	public Integer getUpper()
	{
		return upper;
	}

	public WindowTable getTable()
	{
		return table;
	}
}
