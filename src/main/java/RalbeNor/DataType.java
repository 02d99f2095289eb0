/*
 * Describes a value's type as a java.sql.Types code with size and scale. of maps a type code, and
 * ofValue maps a row value, to a type; for the listed types both return the shared constant itself
 * rather than a new object. exact is set only through setSize; the constructors leave it false.
 */
package RalbeNor;

import java.sql.Types;

/** The value type of a node: a java.sql.Types code with size and scale. */
public class DataType
{
	/** Type code of a type that is not known. */
	public static final int UNKNOWN_TYPE = -99;

	public static final DataType UNKNOWN = new DataType(UNKNOWN_TYPE, 0, 0);
	public static final DataType BOOLEAN = new DataType(Types.BOOLEAN, 1, 0);
	public static final DataType INTEGER = new DataType(Types.INTEGER, 10, 0);
	public static final DataType BIGINT = new DataType(Types.BIGINT, 19, 0);
	public static final DataType DOUBLE = new DataType(Types.DOUBLE, 15, 0);
	public static final DataType NUMBER = new DataType(Types.NUMERIC, 38, 0);
	public static final DataType VARCHAR = new DataType(Types.VARCHAR, 0, 0);

	public int sqlType;
	public int size;
	public int scale;
	public boolean exact;

	public DataType()
	{
		this(UNKNOWN_TYPE, 0, 0);
	}

	public DataType(int sqlType, int size, int scale)
	{
		this.sqlType = sqlType;
		this.size = size;
		this.scale = scale;
	}

	/** The type of a java.sql.Types code with default size. */
	public static DataType of(int sqlType)
	{
		// Codes without a shared constant, NUMERIC included, get a new type with size and scale 0,
		// so of(Types.NUMERIC) does not return NUMBER.
		switch (sqlType)
		{
			case UNKNOWN_TYPE: return UNKNOWN;
			case Types.BOOLEAN: return BOOLEAN;
			case Types.INTEGER: return INTEGER;
			case Types.BIGINT: return BIGINT;
			case Types.DOUBLE: return DOUBLE;
			case Types.VARCHAR: return VARCHAR;
			default: return new DataType(sqlType, 0, 0);
		}
	}

	/** The type of a value as found in a row. */
	public static DataType ofValue(Object value)
	{
		if (value instanceof Boolean) return BOOLEAN;
		if (value instanceof Integer || value instanceof Short || value instanceof Byte) return INTEGER;
		if (value instanceof Long) return BIGINT;
		if (value instanceof Double || value instanceof Float) return DOUBLE;
		// The scale comes from the value: 12.50 has scale 2 and yields DECIMAL with size 38 and
		// scale 2.
		if (value instanceof java.math.BigDecimal) return new DataType(Types.DECIMAL, 38, ((java.math.BigDecimal) value).scale());
		if (value instanceof String) return VARCHAR;
		if (value instanceof byte[]) return new DataType(Types.VARBINARY, 0, 0);
		// Timestamp extends java.util.Date, so it must be tested first or timestamps would be
		// typed DATE.
		if (value instanceof java.sql.Timestamp) return new DataType(Types.TIMESTAMP, 0, 0);
		if (value instanceof java.util.Date) return new DataType(Types.DATE, 0, 0);
		return UNKNOWN;
	}

	public void setSize(int size, int scale, boolean exact)
	{
		this.size = size;
		this.scale = scale;
		this.exact = exact;
	}
}
