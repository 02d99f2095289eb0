package RalbeNor;

/** A row of a window partition: an input row plus the window function's value for it. */
public abstract class WindowRow extends Row
{
	private Object windowValue;

	protected WindowRow()
	{
		super(new String[0], new Object[0]);
	}

	/** Takes the values of an input row. */
	public void assign(Row row)
	{
		setValues(row.getNames(), row.getValues());
	}

	public Object getWindowValue()
	{
		return windowValue;
	}

	public void setWindowValue(Object windowValue)
	{
		this.windowValue = windowValue;
	}
}
