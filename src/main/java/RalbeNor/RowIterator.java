package RalbeNor;

import java.util.ArrayDeque;

/**
 * Pulls rows from its input readers, one after another, and returns those the predicate accepts.
 * When it moves from the first input to a following one it calls onFollowingInput.
 */
public abstract class RowIterator
{
	private final RowPredicate predicate;
	private final RowDataAccessor accessor;
	protected final QueryEngine engine;
	protected final QueryOptions options;
	protected final CostEstimator estimator;
	private final boolean stopOnFirst;
	protected final ExpressionBinder binder;
	private final ArrayDeque<RowData> following = new ArrayDeque<>();
	private RowData source;
	private RowData current;
	private boolean stopped;

	protected RowIterator(RowPredicate predicate, RowDataAccessor accessor, QueryEngine engine, QueryOptions options,
		CostEstimator estimator, boolean stopOnFirst, ExpressionBinder binder) throws Exception
	{
		this.predicate = predicate;
		this.accessor = accessor;
		this.engine = engine;
		this.options = options;
		this.estimator = estimator;
		this.stopOnFirst = stopOnFirst;
		this.binder = binder;
	}

	/** Called when the iterator switches from its first input to the following ones. */
	protected void onFollowingInput()
	{
	}

	/** Starts over on a new first input; inputs queued with follow stay queued. */
	protected void reset(RowData rowData) throws Exception
	{
		source = rowData;
		current = rowData;
		stopped = false;
	}

	protected abstract void resetFrom(Object data) throws Exception;

	/** Queues an input read after the current one. */
	public void follow(RowData input)
	{
		following.add(input);
	}

	/** The next accepted row, or null at the end of all inputs. */
	protected Row next(RowData rowData, Row group) throws Exception
	{
		if (current == null)
			current = rowData;
		while (!stopped && current != null)
		{
			if (current.hasNext())
			{
				Row row = accessor.read(current);
				if (predicate == null || predicate.test(row, group))
				{
					stopped = stopOnFirst;
					return row;
				}
			}
			else
			{
				current = following.poll();
				if (current != null)
					onFollowingInput();
			}
		}
		return null;
	}

	/** The next row of the input given to resetFrom, or null at the end. */
	public Row next() throws Exception
	{
		return next(source, null);
	}
}
