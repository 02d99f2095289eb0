package RalbeNor;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Types;

/** Converts evaluated values between the SQL types of the expression nodes. */
public class NumberConverter
{
	/** The number held by a value: a Number, a numeric string or a Boolean; else the default. */
	public static double toDouble(Object value, double defaultValue)
	{
		if (value instanceof Number) return ((Number) value).doubleValue();
		if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
		if (value instanceof String)
		{
			try { return Double.parseDouble(((String) value).trim()); }
			catch (NumberFormatException e) { return defaultValue; }
		}
		return defaultValue;
	}

	/** Boolean, a number other than zero, or "true"/"1"/"yes"; null gives the default. */
	public boolean convertToBoolean(Object value, boolean defaultValue)
	{
		if (value == null) return defaultValue;
		if (value instanceof Boolean) return (Boolean) value;
		if (value instanceof Number) return ((Number) value).doubleValue() != 0;
		String s = value.toString().trim();
		return s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("yes");
	}

	/**
	 * Converts a value to a java.sql.Types type. For character types, a size above 0 is the
	 * maximum length; integer types drop a fraction, other numbers keep their own precision.
	 */
	public Object convert(Object value, int sqlType, int size, Object format) throws Exception
	{
		if (value == null) return null;
		try
		{
			switch (sqlType)
			{
				case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
					return value instanceof Integer ? value : Integer.valueOf(toDecimal(value).toBigInteger().intValueExact());
				case Types.BIGINT:
					return value instanceof Long ? value : Long.valueOf(toDecimal(value).toBigInteger().longValueExact());
				case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
					return value instanceof Double ? value : Double.valueOf(toDecimal(value).doubleValue());
				case Types.DECIMAL: case Types.NUMERIC:
					return toDecimal(value);
				case Types.BIT: case Types.BOOLEAN:
					return convertToBoolean(value, false);
				case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR:
				case Types.NCHAR: case Types.NVARCHAR: case Types.LONGNVARCHAR:
					String s = toText(value);
					return size > 0 && s.length() > size ? s.substring(0, size) : s;
				case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY:
					return value instanceof byte[] ? value : toText(value).getBytes(StandardCharsets.UTF_8);
				default:
					return value;
			}
		}
		catch (ArithmeticException | NumberFormatException e)
		{
			throw new SQLException("Cannot convert '" + toText(value) + "' to type " + sqlType + ".", "22018", e);
		}
	}

	private static BigDecimal toDecimal(Object value)
	{
		if (value instanceof BigDecimal) return (BigDecimal) value;
		if (value instanceof Double || value instanceof Float) return BigDecimal.valueOf(((Number) value).doubleValue());
		if (value instanceof Number) return BigDecimal.valueOf(((Number) value).longValue());
		if (value instanceof Boolean) return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
		return new BigDecimal(toText(value).trim());
	}

	private static String toText(Object value)
	{
		if (value instanceof byte[]) return new String((byte[]) value, StandardCharsets.UTF_8);
		if (value instanceof BigDecimal) return ((BigDecimal) value).toPlainString();
		return value.toString();
	}
}
