/*
 * Joins the non-null values of a group into one string, separated by commas.
 */
package RalbeNor;

import java.sql.Types;
import java.util.List;

/** STRING_AGG: the non-null values joined with commas. */
public class StringAggFunction extends AggregateFunction
{
	public StringAggFunction(boolean aggregate)
	{
		super("STRING_AGG", Types.VARCHAR, 1, 2, aggregate);
	}

	@Override
	public Object aggregate(EvalContext ctx, List<Object> values)
	{
		StringBuilder sb = null;
		for (Object v : values)
		{
			if (v == null) continue;
			// The first non-null value opens the builder without a comma, so [a, null, b] gives
			// "a,b" and all nulls give null.
			sb = sb == null ? new StringBuilder() : sb.append(',');
			sb.append(v);
		}
		return sb == null ? null : sb.toString();
	}
}
