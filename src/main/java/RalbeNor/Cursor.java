package RalbeNor;

/** A cursor that pushes its rows, batch by batch, to its listeners. */
public interface Cursor
{
	int getBatchSize() throws Exception;

	/** Delivers the next batch; false at the end of the data. */
	boolean advance() throws Exception;

	Object getColumn(int ordinal) throws Exception;

	Object getValueAt(int row, int ordinal) throws Exception;

	ColumnSet getRowDescriptor();

	CursorListener acquireListener(String target) throws Exception;

	void addListener(CursorListener listener);
}
