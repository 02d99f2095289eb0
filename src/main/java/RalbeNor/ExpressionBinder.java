package RalbeNor;

/** Binds values for comparison: two values are the same when they compare equal (nulls match). */
public class ExpressionBinder
{
	public boolean sameValue(Object a, Object b)
	{
		if (a == null || b == null)
			return a == b;
		return ComparisonNode.compare(a, b) == 0;
	}

	public boolean sameRow(Row a, Row b)
	{
		if (a.size() != b.size())
			return false;
		for (int i = 0; i < a.size(); i++)
			if (!sameValue(a.getValue(i), b.getValue(i)))
				return false;
		return true;
	}
}
