package RalbeNor;

/** Reads the values of one record by index. */
class RecordReader
{
	private Object[] values = new Object[0];

	public void setValues(Object... values)
	{
		this.values = values;
	}

	public Object getValue(int index)
	{
		return values[index];
	}

	/** A String[] as is, an Object[] element by element, null as null, any other value as one element. */
	public static String[] toStringArray(Object value)
	{
		if (value == null || value instanceof String[]) return (String[])value;
		if (value instanceof Object[])
		{
			Object[] items = (Object[])value;
			String[] result = new String[items.length];
			for (int i = 0; i < items.length; i++) result[i] = items[i] == null ? null : String.valueOf(items[i]);
			return result;
		}
		return new String[] { String.valueOf(value) };
	}
}
