/*
 * MIN aggregate: passing sign -1 to MaxFunction.extreme flips each comparison, so the smallest
 * non-null value wins.
 */
package RalbeNor;

import java.util.List;

/** MIN of the non-null values. */
public class MinFunction extends AggregateFunction
{
	public MinFunction(boolean aggregate)
	{
		super("MIN", DataType.UNKNOWN_TYPE, 1, 1, aggregate);
	}

	@Override
	public Object aggregate(EvalContext ctx, List<Object> values)
	{
		return MaxFunction.extreme(values, -1);
	}
}
