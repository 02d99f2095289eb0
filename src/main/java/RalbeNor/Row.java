package RalbeNor;

import java.util.Arrays;

/** A materialised row: its values by 0-based position, and by column name. */
public class Row implements RowData
{
	private String[] names;
	private Object[] values;

	public Row(String[] names, Object[] values)
	{
		this.names = names;
		this.values = values;
	}

	/** Makes this row hold other values. */
	protected void setValues(String[] names, Object[] values)
	{
		this.names = names;
		this.values = values;
	}

	public int size()
	{
		return values.length;
	}

	@Override
	public Object getValue(int index)
	{
		return values[index];
	}

	/** The value of the named column (case ignored; `t.c` also finds c); null when unknown. */
	@Override
	public Object getValue(String columnName)
	{
		int i = indexOf(names, columnName);
		return i < 0 ? null : values[i];
	}

	public String[] getNames()
	{
		return names;
	}

	public Object[] getValues()
	{
		return values;
	}

	/** Separates the qualifier from the column in the names of joined rows (`a$AN8`). */
	static final char QUALIFIER = '$';

	/** The position of a column name (case ignored): an exact match, else the same column of a qualified name. */
	static int indexOf(String[] names, String name)
	{
		if (names == null || name == null)
			return -1;
		for (int i = 0; i < names.length; i++)
			if (name.equalsIgnoreCase(names[i]))
				return i;
		if (name.indexOf(QUALIFIER) >= 0)
			return -1;
		for (int i = 0; i < names.length; i++)
			if (names[i] != null && name.equalsIgnoreCase(names[i].substring(names[i].lastIndexOf(QUALIFIER) + 1)))
				return i;
		return -1;
	}

	@Override
	public String toString()
	{
		return Arrays.toString(values);
	}
}
