package RalbeNor;

import java.sql.Types;
import java.util.List;

/** COUNT_BIG: the number of non-null values as BIGINT. */
public class BigCountFunction extends AggregateFunction
{
	public BigCountFunction(boolean aggregate)
	{
		super("COUNT_BIG", Types.BIGINT, 1, 1, aggregate);
	}

	@Override
	public Object aggregate(EvalContext ctx, List<Object> values)
	{
		return countNonNull(values);
	}
}
