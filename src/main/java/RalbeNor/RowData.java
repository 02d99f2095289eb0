package RalbeNor;

/** The row an expression is evaluated against. */
public interface RowData
{
	Object getValue(int index);

	Object getValue(String columnName);

	/** Moves a reader to its next row; false at the end. A single row is no reader and has none. */
	default boolean hasNext() throws Exception
	{
		return false;
	}
}
