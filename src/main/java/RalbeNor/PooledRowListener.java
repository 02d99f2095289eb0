package RalbeNor;

import java.util.ArrayList;
import java.util.List;

/** A pooled listener that collects, per batch, the rows delivered for its target. */
public class PooledRowListener implements CursorListener
{
	private final List<Object[]> rows = new ArrayList<>();
	private String target;

	public PooledRowListener(Cursor cursor)
	{
	}

	@Override
	public void onRows(Object[] values)
	{
		rows.add(values);
	}

	@Override
	public void setTarget(String target)
	{
		this.target = target;
	}

	/** The rows received since the last call. */
	public List<Object[]> takeRows()
	{
		List<Object[]> out = new ArrayList<>(rows);
		rows.clear();
		return out;
	}
}
