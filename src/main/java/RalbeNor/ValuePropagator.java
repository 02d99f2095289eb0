package RalbeNor;

import java.util.List;
import java.util.function.BinaryOperator;

/** Combines the value maps of two conditions for AND and OR; null means no map can be built. */
public class ValuePropagator
{
	/** AND: per column the allowed values are intersected; an empty set is a contradiction. */
	public static ValueMap intersect(ValueMap left, ValueMap right, PropagationMode mode, EvalContext context) throws Exception
	{
		if (!left.isConjunction() || !right.isConjunction())
			return null;
		return merge(left, right, ValueMap.JoinType.AND, (a, b) -> {
			if (!a.isNegated() && !b.isNegated())
				return entry(a, ValueMap.retain(a.getValues(), b.getValues(), true), false, ValueMap.JoinType.AND);
			if (!a.isNegated())
				return entry(a, ValueMap.retain(a.getValues(), b.getValues(), false), false, ValueMap.JoinType.AND);
			if (!b.isNegated())
				return entry(a, ValueMap.retain(b.getValues(), a.getValues(), false), false, ValueMap.JoinType.AND);
			return entry(a, ValueMap.unite(a.getValues(), b.getValues()), true, ValueMap.JoinType.AND);
		});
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
		return merge(left, right, ValueMap.JoinType.OR, (a, b) -> {
			if (!a.isNegated() && !b.isNegated())
				return entry(a, ValueMap.unite(a.getValues(), b.getValues()), false, ValueMap.JoinType.OR);
			if (a.isNegated() && b.isNegated())
				return entry(a, ValueMap.retain(a.getValues(), b.getValues(), true), true, ValueMap.JoinType.OR);
			if (a.isNegated())
				return entry(a, ValueMap.retain(a.getValues(), b.getValues(), false), true, ValueMap.JoinType.OR);
			return entry(a, ValueMap.retain(b.getValues(), a.getValues(), false), true, ValueMap.JoinType.OR);
		});
	}

	/** The entries of left, then those of right: a column both constrain gets the two entries combined. */
	private static ValueMap merge(ValueMap left, ValueMap right, ValueMap.JoinType type, BinaryOperator<ValueEntry> combine)
	{
		ValueMap result = new ValueMap(type);
		for (ValueEntry e : left.values())
			result.put(e);
		for (ValueEntry b : right.values())
		{
			ValueEntry a = result.get(b.getColumn());
			result.put(a == null ? b : combine.apply(a, b));
		}
		return result;
	}

	private static ValueEntry entry(ValueEntry a, List<Object> values, boolean negated, ValueMap.JoinType type)
	{
		return new ValueEntry(a.getColumn(), values, negated, type);
	}
}
