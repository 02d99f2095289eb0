package RalbeNor;

/** The frame of a window: its bounds relative to the current row; active when a frame is given. */
public class WindowLead
{
	private final Integer lower;
	private final Integer upper;

	public WindowLead(Integer lower, Integer upper)
	{
		this.lower = lower;
		this.upper = upper;
	}

	public Integer getLower()
	{
		return lower;
	}

	public Integer getUpper()
	{
		return upper;
	}

	public boolean isActive()
	{
		return lower != null || upper != null;
	}
}
