package RalbeNor;

/** A scrollable cursor over the rows of a result; positions are 0-based for absolute. */
public interface RowCursor
{
	boolean previous() throws Exception;

	boolean next() throws Exception;

	boolean absolute(int index) throws Exception;

	void close() throws Exception;

	ExecutionContext[] getColumns() throws Exception;

	/** The value of a 0-based column of the current row. */
	Object getValue(int column) throws Exception;

	Object getValueAs(int column, int type) throws Exception;

	int getColumnCount();

	int getRowCount() throws Exception;

	void setListener(CursorListener listener);
}
