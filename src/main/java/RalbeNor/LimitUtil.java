package RalbeNor;

/** Row limits of readers. */
public class LimitUtil
{
	/** The rows a reader delivers per batch (its fetch size), 0 when it has none. */
	public static int fetchSizeOf(RowData reader)
	{
		return reader instanceof ListCursor ? ((ListCursor) reader).getFetchSize() : 0;
	}
}
