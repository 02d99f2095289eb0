package RalbeNor;

import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Pattern;

/** A comparison of an expression with another, or with a value list for IN. */
public class ComparisonNode extends Expression
{
	private final Expression left;
	private final CompareOp operator;
	private final Expression right;
	private final List<Expression> values;

	public ComparisonNode(Expression left, CompareOp operator, Expression right)
	{
		this(left, operator, right, null);
	}

	/** An IN comparison: `right` is null and `values` holds the list. */
	public ComparisonNode(Expression left, CompareOp operator, Expression right, List<Expression> values)
	{
		this.left = left;
		this.operator = operator;
		this.right = right;
		this.values = values;
	}

	public Expression getLeft()
	{
		return left;
	}

	public CompareOp getOperator()
	{
		return operator;
	}

	public Expression getRight()
	{
		return right;
	}

	/** The IN list, or null for other operators. */
	public List<Expression> getValues()
	{
		return values;
	}

	@Override
	public Object evaluate(EvalContext ctx, RowData row) throws Exception
	{
		Object l = left.evaluate(ctx, row);
		if (l == null)
			return null;
		if (operator == CompareOp.IN)
		{
			boolean unknown = false;
			for (Expression e : values)
			{
				Object v = e.evaluate(ctx, row);
				if (v == null)
					unknown = true;
				else if (compare(l, v) == 0)
					return Boolean.TRUE;
			}
			return unknown ? null : Boolean.FALSE;
		}
		Object r = right.evaluate(ctx, row);
		if (r == null)
			return null;
		if (operator == CompareOp.LIKE)
			return likePattern(r.toString()).matcher(l.toString()).matches();
		int c = compare(l, r);
		switch (operator)
		{
			case EQUAL: return c == 0;
			case NOT_EQUAL: return c != 0;
			case BIGGER: return c > 0;
			case BIGGER_EQUAL: return c >= 0;
			case SMALLER: return c < 0;
			default: return c <= 0;
		}
	}

	@Override
	public DataType getDataType(EvalContext ctx)
	{
		return DataType.BOOLEAN;
	}

	/**
	 * Compares two non-null values: numerically when either is a number, as dates when either is
	 * a date (text is read as yyyy-MM-dd or yyyy-MM-dd hh:mm:ss), else as text.
	 */
	public static int compare(Object a, Object b)
	{
		if (a instanceof Number || b instanceof Number)
		{
			BigDecimal x = toDecimal(a), y = toDecimal(b);
			if (x != null && y != null)
				return x.compareTo(y);
		}
		else if (a instanceof java.util.Date || b instanceof java.util.Date)
		{
			Long x = toMillis(a), y = toMillis(b);
			if (x != null && y != null)
				return x.compareTo(y);
		}
		else if (a instanceof Boolean && b instanceof Boolean)
			return ((Boolean) a).compareTo((Boolean) b);
		return a.toString().compareTo(b.toString());
	}

	private static BigDecimal toDecimal(Object v)
	{
		if (v instanceof BigDecimal)
			return (BigDecimal) v;
		try
		{
			return new BigDecimal(v.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	private static Long toMillis(Object v)
	{
		if (v instanceof java.util.Date)
			return ((java.util.Date) v).getTime();
		String s = v.toString().trim();
		try
		{
			return s.length() <= 10 ? QueryExecutor.toDate(s).getTime() : java.sql.Timestamp.valueOf(s).getTime();
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	/** A SQL LIKE pattern (`%` any text, `_` one character) as a regular expression. */
	static Pattern likePattern(String like)
	{
		StringBuilder sb = new StringBuilder();
		for (String part : like.split("(?=[%_])|(?<=[%_])"))
		{
			if (part.equals("%"))
				sb.append(".*");
			else if (part.equals("_"))
				sb.append('.');
			else if (!part.isEmpty())
				sb.append(Pattern.quote(part));
		}
		return Pattern.compile(sb.toString(), Pattern.DOTALL);
	}

	/** A condition value as a boolean: null stays unknown, numbers are true when not zero. */
	static Boolean toBoolean(Object v)
	{
		if (v == null || v instanceof Boolean)
			return (Boolean) v;
		if (v instanceof Number)
			return ((Number) v).doubleValue() != 0;
		return Boolean.parseBoolean(v.toString().trim());
	}
}
