/*
 * Walks an in-memory row list with one position that starts before the first row and stops one
 * past the last. next, hasNext, previous, absolute and close all move that position, and the
 * getValue methods read the row it points to, so a successful move must come first.
 */
package RalbeNor;

import java.util.List;

/**
 * A cursor over rows held in memory. It is also a reader: hasNext moves to the next row like
 * ResultSet.next, and getValue reads the current row.
 */
public class ListCursor implements RowCursor, RowData
{
	private final ExecutionContext[] columns;
	private final String[] names;
	private final List<Object[]> rows;
	private final int fetchSize;
	private CursorListener listener;
	/**
	 * Valid rows are 0 to rows.size() - 1; -1 and rows.size() are the before and after states.
	 */
	private int position = -1;

	public ListCursor(ExecutionContext[] columns, List<Object[]> rows, int fetchSize)
	{
		this.columns = columns;
		this.rows = rows;
		this.fetchSize = fetchSize;
		this.names = new String[columns.length];
		for (int i = 0; i < columns.length; i++)
			names[i] = columns[i].getName();
	}

	public int getFetchSize()
	{
		return fetchSize;
	}

	/** The values of the current row. */
	public Object[] currentRow()
	{
		return rows.get(position);
	}

	public List<Object[]> getRows()
	{
		return rows;
	}

	@Override
	public boolean previous()
	{
		if (position >= 0)
			position--;
		return position >= 0;
	}

	@Override
	public boolean next() throws Exception
	{
		// Stops at rows.size(), so calls past the end keep returning false and do not notify the
		// listener.
		if (position < rows.size())
			position++;
		if (position >= rows.size())
			return false;
		if (listener != null)
			listener.onRows(rows.get(position));
		return true;
	}

	@Override
	public boolean hasNext() throws Exception
	{
		// Advances on every call, so calling it twice per row skips a row.
		return next();
	}

	@Override
	public boolean absolute(int index)
	{
		// Clamped to -1..rows.size(): with 3 rows, absolute(5) lands after the end and
		// absolute(-4) before the start, and both return false.
		position = Math.max(-1, Math.min(index, rows.size()));
		return position >= 0 && position < rows.size();
	}

	@Override
	public void close()
	{
		position = rows.size();
	}

	@Override
	public ExecutionContext[] getColumns()
	{
		return columns;
	}

	@Override
	public Object getValue(int column)
	{
		return rows.get(position)[column];
	}

	@Override
	public Object getValue(String columnName)
	{
		int i = Row.indexOf(names, columnName);
		return i < 0 ? null : getValue(i);
	}

	@Override
	public Object getValueAs(int column, int type) throws Exception
	{
		return new NumberConverter().convert(getValue(column), type, 0, null);
	}

	@Override
	public int getColumnCount()
	{
		return columns.length;
	}

	@Override
	public int getRowCount()
	{
		return rows.size();
	}

	@Override
	public void setListener(CursorListener listener)
	{
		this.listener = listener;
	}
}
