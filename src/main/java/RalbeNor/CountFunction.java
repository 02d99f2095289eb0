/*
 * The aggregate result is countNonNull over the collected values, declared as a BIGINT.
 */
package RalbeNor;

import java.sql.Types;
import java.util.List;

/** COUNT: the number of non-null values. */
public class CountFunction extends AggregateFunction
{
	public CountFunction(boolean aggregate)
	{
		super("COUNT", Types.BIGINT, 0, 1, aggregate);
	}

	@Override
	public Object aggregate(EvalContext ctx, List<Object> values)
	{
		return countNonNull(values);
	}
}
