package RalbeNor;

/** The columns of the table a query reads: the translator's catalog. */
public class ColumnSet
{
	private final String tableName;
	private final ExecutionContext[] columns;

	public ColumnSet(String tableName, ExecutionContext[] columns)
	{
		this.tableName = tableName;
		this.columns = columns;
	}

	public ExecutionContext[] getColumns()
	{
		return columns;
	}

	/** The column of that name (case ignored); an unknown name fails naming the column and table. */
	public ExecutionContext getColumn(String name) throws ApiException
	{
		int i = indexOf(name);
		if (i < 0)
			throw new ApiException("Column '" + name + "' not found in table '" + tableName + "'.");
		return columns[i];
	}

	/** The position of the column, or -1. */
	public int indexOf(String name)
	{
		for (int i = 0; name != null && i < columns.length; i++)
			if (columns[i].getName().equalsIgnoreCase(name))
				return i;
		return -1;
	}
}
