package RalbeNor;

/** Reads the current row of a reader into a Row. */
public interface RowDataAccessor
{
	Row read(RowData reader) throws Exception;
}
