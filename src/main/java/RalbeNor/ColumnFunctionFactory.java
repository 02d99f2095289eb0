package RalbeNor;

/**
 * Builds the function evaluated for one column from the query row data and the expression engine.
 */
public interface ColumnFunctionFactory
{
	/**
	 * Creates a column function.
	 * @param query
	 * 			The query row data.
	 * @param column
	 * 			The column descriptor.
	 * @param engine
	 * 			The expression engine.
	 * @throws Exception
	 * 			If an error occurs.
	 * @return
	 * 			The created column function.
	 */
	FunctionNode create(RowData query,
		ColumnDescriptor column,
		QueryEngine engine)
			throws Exception;
}
