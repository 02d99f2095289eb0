package RalbeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * The values one column is constrained to: `col IN (values)`, or after NOT `col NOT IN (values)`.
 * An entry whose allowed set became empty is a contradiction.
 */
public class ValueEntry
{
	private final String column;
	private final List<Object> values;
	private final boolean negated;
	private final ValueMap.JoinType joinType;

	public ValueEntry(String column, List<Object> values, boolean negated, ValueMap.JoinType joinType)
	{
		this.column = column;
		this.values = values;
		this.negated = negated;
		this.joinType = joinType;
	}

	public String getColumn()
	{
		return column;
	}

	public List<Object> getValues()
	{
		return values;
	}

	public boolean isNegated()
	{
		return negated;
	}

	public ValueMap.JoinType getJoinType()
	{
		return joinType;
	}

	/** True when no value is left: the column can match nothing. */
	public boolean isContradiction()
	{
		return !negated && values.isEmpty();
	}

	/** One `col = v` entry per value when the column allows several values, else null. */
	public List<ValueEntry> expand(QueryContext context) throws Exception
	{
		if (negated || values.size() < 2)
			return null;
		List<ValueEntry> entries = new ArrayList<>();
		for (Object v : values)
			entries.add(new ValueEntry(column, List.of(v), false, joinType));
		return entries;
	}

	public String getSql()
	{
		if (values.isEmpty())
			return negated ? "" : "1=0";
		StringBuilder sb = new StringBuilder(column);
		if (values.size() == 1)
			return sb.append(negated ? " <> " : " = ").append(toSql(values.get(0))).toString();
		sb.append(negated ? " NOT IN (" : " IN (");
		for (int i = 0; i < values.size(); i++)
			sb.append(i > 0 ? ", " : "").append(toSql(values.get(i)));
		return sb.append(")").toString();
	}

	private static String toSql(Object v)
	{
		return v instanceof Number ? v.toString() : "'" + String.valueOf(v).replace("'", "''") + "'";
	}

	/** The position of a value equal to v in the list, or -1. */
	static int indexOf(List<Object> list, Object v)
	{
		for (int i = 0; i < list.size(); i++)
			if (ComparisonNode.compare(list.get(i), v) == 0)
				return i;
		return -1;
	}
}
