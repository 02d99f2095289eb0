package RalbeNor;

/** Base of the cursors that read their rows from a reader. */
public abstract class AbstractCursor
{
	private final RowData reader;
	protected ColumnSet descriptor;
	protected boolean scrollable;

	protected AbstractCursor(RowData reader, ColumnSet descriptor, boolean scrollable)
	{
		this.reader = reader;
		this.descriptor = descriptor;
		this.scrollable = scrollable;
	}

	public ExecutionContext[] getColumns()
	{
		return descriptor.getColumns();
	}

	public RowData getReader()
	{
		return reader;
	}
}
