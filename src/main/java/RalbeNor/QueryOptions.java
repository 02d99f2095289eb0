package RalbeNor;

/** The options a statement runs with: its row limit (MaxRows / setMaxRows) and fetch size. */
public class QueryOptions
{
	private final int maxRows;
	private final int fetchSize;

	public QueryOptions(int maxRows, int fetchSize)
	{
		this.maxRows = maxRows;
		this.fetchSize = fetchSize;
	}

	/** The most rows a result returns; 0 means no limit. */
	public int getMaxRows()
	{
		return maxRows;
	}

	/** Rows delivered per batch; 0 means the driver's default. */
	public int getFetchSize()
	{
		return fetchSize;
	}
}
