package RalbeNor;

import java.util.List;

/** Combines the value maps of two conditions for AND and OR; null means no map can be built. */
public class ValuePropagator
{
	/** AND: per column the allowed values are intersected; an empty set is a contradiction. */
	public static ValueMap intersect(ValueMap left, ValueMap right, PropagationMode mode, EvalContext context) throws Exception
	{
		if (!left.isConjunction() || !right.isConjunction())
			return null;
		ValueMap result = new ValueMap(ValueMap.JoinType.AND);
		for (ValueEntry e : left.values())
			result.put(e);
		for (ValueEntry b : right.values())
		{
			ValueEntry a = result.get(b.getColumn());
			if (a == null)
			{
				result.put(b);
				continue;
			}
			List<Object> values;
			boolean negated = false;
			if (!a.isNegated() && !b.isNegated())
				values = ValueMap.retain(a.getValues(), b.getValues(), true);
			else if (!a.isNegated())
				values = ValueMap.retain(a.getValues(), b.getValues(), false);
			else if (!b.isNegated())
				values = ValueMap.retain(b.getValues(), a.getValues(), false);
			else
			{
				values = ValueMap.unite(a.getValues(), b.getValues());
				negated = true;
			}
			result.put(new ValueEntry(a.getColumn(), values, negated, ValueMap.JoinType.AND));
		}
		return result;
	}

	/**
	 * OR: two constraints of one column merge into one (IN lists are united); constraints of
	 * different columns are kept side by side in an OR map. Null when a side is an AND of several
	 * columns, which OR cannot keep per column.
	 */
	public static ValueMap union(ValueMap left, ValueMap right, PropagationMode mode, EvalContext context) throws Exception
	{
		boolean leftSingle = left.values().size() == 1, rightSingle = right.values().size() == 1;
		if ((!leftSingle && left.getJoinType() != ValueMap.JoinType.OR) || (!rightSingle && right.getJoinType() != ValueMap.JoinType.OR))
			return null;
		ValueMap result = new ValueMap(ValueMap.JoinType.OR);
		for (ValueEntry e : left.values())
			result.put(e);
		for (ValueEntry b : right.values())
		{
			ValueEntry a = result.get(b.getColumn());
			if (a == null)
			{
				result.put(b);
				continue;
			}
			List<Object> values;
			boolean negated = true;
			if (!a.isNegated() && !b.isNegated())
			{
				values = ValueMap.unite(a.getValues(), b.getValues());
				negated = false;
			}
			else if (a.isNegated() && b.isNegated())
				values = ValueMap.retain(a.getValues(), b.getValues(), true);
			else if (a.isNegated())
				values = ValueMap.retain(a.getValues(), b.getValues(), false);
			else
				values = ValueMap.retain(b.getValues(), a.getValues(), false);
			result.put(new ValueEntry(a.getColumn(), values, negated, ValueMap.JoinType.OR));
		}
		return result;
	}
}
