package RalbeNor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/** The value constraints of a condition, per column, joined by AND or OR. */
public class ValueMap
{
	/** How the entries of a map are joined. */
	public enum JoinType
	{
		AND,
		OR
	}

	private final JoinType joinType;
	private final LinkedHashMap<String, ValueEntry> entries = new LinkedHashMap<>();

	public ValueMap(JoinType joinType, ValueEntry entry, QueryContext context)
	{
		this.joinType = joinType;
		if (entry != null)
			put(entry);
	}

	ValueMap(JoinType joinType)
	{
		this.joinType = joinType;
	}

	void put(ValueEntry entry)
	{
		entries.put(entry.getColumn().toUpperCase(), entry);
	}

	ValueEntry get(String column)
	{
		return entries.get(column.toUpperCase());
	}

	public Collection<ValueEntry> values()
	{
		return entries.values();
	}

	public JoinType getJoinType()
	{
		return joinType;
	}

	/** The map of NOT (this): by De Morgan each entry is negated and AND and OR swap. */
	public ValueMap propagate(PropagationMode mode, EvalContext context) throws Exception
	{
		ValueMap result = new ValueMap(entries.size() > 1 && joinType == JoinType.AND ? JoinType.OR : JoinType.AND);
		for (ValueEntry e : entries.values())
			result.put(new ValueEntry(e.getColumn(), new ArrayList<>(e.getValues()), !e.isNegated(), result.joinType));
		return result;
	}

	/** True when the entries are ANDed (a one-entry map is both). */
	boolean isConjunction()
	{
		return joinType == JoinType.AND || entries.size() < 2;
	}

	/** The values of a, then those of b that a lacks. */
	static List<Object> unite(List<Object> a, List<Object> b)
	{
		List<Object> out = new ArrayList<>(a);
		out.addAll(retain(b, a, false));
		return out;
	}

	static List<Object> retain(List<Object> a, List<Object> b, boolean keep)
	{
		List<Object> out = new ArrayList<>();
		for (Object v : a)
			if ((ValueEntry.indexOf(b, v) >= 0) == keep)
				out.add(v);
		return out;
	}
}
