package RalbeNor;

/**
 * Base of the window stages: distributes input rows into the partitions of a window table and
 * keeps the window's frame (its lead).
 */
public abstract class AbstractWindowStage
{
	private final WindowTable table;
	protected final ExecutionContext context;
	protected final WindowClause window;
	private final WindowLead lead;

	protected AbstractWindowStage(WindowTable table, ExecutionContext context, WindowClause window)
	{
		this.table = table;
		this.context = context;
		this.window = window;
		this.lead = new WindowLead(window.getLower(), window.getUpper());
	}

	/** One row event of a partition: newPosition is the new row's place, previousPosition the previous row's, lastPosition the partition's last row (null when the partition is new). */
	public abstract void process(String partition, RowPosition newPosition, RowPosition previousPosition, RowPosition lastPosition, boolean old) throws Exception;

	protected abstract WindowRow newRow(RowList rows, int pos, boolean add);

	protected abstract Row initRow(WindowRow windowRow, Row row) throws Exception;

	public int priority()
	{
		return 0;
	}

	protected void addPartition(String partition)
	{
		table.addPartition(partition);
	}

	protected void removePartition(String partition)
	{
		table.removePartition(partition);
	}

	/** Gives every row of the partition the current frame bounds again. */
	protected void refreshPartition(String partition)
	{
		RowList rows = table.getPartition(partition);
		for (int i = 0; rows != null && i < rows.size(); i++)
			if (rows.getAt(i) instanceof DefaultWindowRow)
				((DefaultWindowRow) rows.getAt(i)).init(lead.getLower(), lead.getUpper(), table);
	}

	public WindowLead getLead()
	{
		return lead;
	}

	public WindowTable getTable()
	{
		return table;
	}

	/** Puts an input row into its partition (the values of the PARTITION BY items) and returns its window row. */
	public WindowRow add(Row row, EvalContext ctx) throws Exception
	{
		StringBuilder key = new StringBuilder();
		for (Expression e : window.getPartitionItems())
			key.append(e.evaluate(ctx, row)).append('\u0000');
		String partition = key.toString();
		RowList rows = table.getPartition(partition);
		int size = rows == null ? 0 : rows.size();
		RowPosition last = size == 0 ? null : new RowPosition();
		process(partition, new RowPosition(), last, last, false);
		rows = table.getPartition(partition);
		WindowRow windowRow = newRow(rows, rows.size(), true);
		windowRow.assign(row);
		rows.add(initRow(windowRow, row));
		return windowRow;
	}
}
