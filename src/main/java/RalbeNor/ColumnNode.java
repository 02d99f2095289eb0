package RalbeNor;

/** A column reference; it evaluates to the row's value of the column. */
public class ColumnNode extends Expression
{
	private final String name;
	private ColumnDescriptor column;
	private DataType dataType;

	public ColumnNode(String name)
	{
		this.name = name;
	}

	public ColumnNode(ColumnDescriptor column, String name)
	{
		this(column, name, null);
	}

	public ColumnNode(ColumnDescriptor column, String name, String alias)
	{
		this.name = name;
		this.column = column;
		setAlias(alias);
	}

	@Override
	public String getName()
	{
		return name;
	}

	public String getColumnName()
	{
		return name;
	}

	/** The source the column belongs to, or null when the parser did not bind one. */
	public ColumnDescriptor getColumn()
	{
		return column;
	}

	public void setDataType(DataType dataType)
	{
		this.dataType = dataType;
	}

	@Override
	public Object evaluate(EvalContext ctx, RowData row) throws Exception
	{
		return row == null ? null : row.getValue(name);
	}

	@Override
	public DataType getDataType(EvalContext ctx) throws Exception
	{
		return dataType != null ? dataType : DataType.UNKNOWN;
	}
}
