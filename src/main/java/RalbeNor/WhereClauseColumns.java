package RalbeNor;

import java.util.HashSet;
import java.util.Map;

/**
 * The paths of the FROM sources whose columns a WHERE compares in its top-level AND chain. Such a
 * comparison is false or unknown on NULL, so the WHERE rejects the rows an outer join pads with
 * NULLs for that source.
 */
public class WhereClauseColumns
{
	private final HashSet<String> paths = new HashSet<>();

	/** where: the WHERE (columns named `qualifier$column`); sources: the path of each source by its qualifier. */
	public WhereClauseColumns(Expression where, Map<String, String> sources)
	{
		collect(where, sources);
	}

	private void collect(Expression e, Map<String, String> sources)
	{
		if (e instanceof BinaryNode && ((BinaryNode) e).getOperator() == LogicalOperator.And)
		{
			collect(((BinaryNode) e).getLeft(), sources);
			collect(((BinaryNode) e).getRight(), sources);
		}
		else if (e instanceof ComparisonNode)
		{
			ComparisonNode c = (ComparisonNode) e;
			add(c.getLeft(), sources);
			add(c.getRight(), sources);
		}
	}

	private void add(Expression e, Map<String, String> sources)
	{
		String name = e instanceof ColumnNode ? e.getName() : null;
		int dot = name == null ? -1 : name.lastIndexOf(Row.QUALIFIER);
		String path = dot < 0 ? null : sources.get(name.substring(0, dot).toUpperCase());
		if (path != null)
			paths.add(path);
	}

	public HashSet<String> getPaths()
	{
		return paths;
	}

	public static String toPath(String[] elements)
	{
		return String.join("/", elements);
	}
}
