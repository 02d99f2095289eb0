package RalbeNor;

import java.util.Iterator;
import java.util.LinkedList;

/** An ordered collection of rows, compared by value through the binder. */
public class RowSet
{
	private final ExpressionBinder binder;
	private final LinkedList<Row> rows = new LinkedList<>();

	public RowSet(ExpressionBinder binder)
	{
		this.binder = binder != null ? binder : new ExpressionBinder();
	}

	public boolean contains(Row row)
	{
		for (Row r : rows)
			if (binder.sameRow(r, row))
				return true;
		return false;
	}

	public void addRow(Row row)
	{
		rows.add(row);
	}

	/** Removes the first row equal to row; false when there is none. */
	public boolean removeRow(Row row)
	{
		for (Iterator<Row> it = rows.iterator(); it.hasNext();)
			if (binder.sameRow(it.next(), row))
			{
				it.remove();
				return true;
			}
		return false;
	}

	public Row takeFirst()
	{
		return rows.removeFirst();
	}

	public int size()
	{
		return rows.size();
	}

	public void clear()
	{
		rows.clear();
	}
}
