package RalbeNor;

/** How much of a query the data service takes. */
public class PushdownResult
{
	public enum Level
	{
		Full,
		Partial,
		None
	}

	private final Level level;

	public PushdownResult(Level level)
	{
		this.level = level;
	}

	public Level getLevel()
	{
		return level;
	}
}
