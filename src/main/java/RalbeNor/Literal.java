/*
 * An immutable pair of a DataType and a value.
 */
package RalbeNor;

/** A constant value with its type. */
public class Literal
{
	private final DataType type;
	private final Object value;

	/**
	 * Resolves the SQL type code through DataType.of.
	 */
	public Literal(int sqlType, Object value, Object format)
	{
		this(DataType.of(sqlType), value);
	}

	public Literal(DataType type, Object value)
	{
		this.type = type;
		this.value = value;
	}

	public DataType getType()
	{
		return type;
	}

	public Object getValue()
	{
		return value;
	}
}
