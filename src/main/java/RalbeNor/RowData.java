package RalbeNor;

/** The row an expression is evaluated against. */
public interface RowData
{
	Object getValue(int index);

	Object getValue(String columnName);
}
