package RalbeNor;

import java.util.LinkedList;

/** An ordered set of rows, compared by value through the binder: a row already held is not added again. */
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
		if (!contains(row))
			rows.add(row);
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
