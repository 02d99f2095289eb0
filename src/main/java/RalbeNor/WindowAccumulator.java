package RalbeNor;

import java.util.List;

/** Computes a window function's value for each row of a partition. */
public abstract class WindowAccumulator extends TypedValue
{
	protected WindowAccumulator(int type, Object initial)
	{
		super(type, initial);
	}

	/** Sets the value of every window row of one partition. */
	public abstract void apply(List<WindowRow> partition, EvalContext ctx) throws Exception;
}
