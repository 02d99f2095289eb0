package RalbeNor;

/**
 * Runs one step of a plan: a state is created for the node, every partial result is combined
 * into it, and finish gives the step's result.
 */
public abstract class StepExecutor
{
	protected final ExecutionMode executionMode;
	protected final ExecutionContext executionContext;
	protected final LinkResolver linkResolver;
	private Object bound;

	protected StepExecutor(ExecutionMode executionMode, ExecutionContext executionContext, LinkResolver linkResolver)
	{
		this.executionMode = executionMode;
		this.executionContext = executionContext;
		this.linkResolver = linkResolver;
	}

	protected abstract StepResult combine(StepState state, StepResult result) throws Exception;

	protected StepState createState(StepNode node, int index, boolean isEventBufferSafe)
	{
		return new StepState();
	}

	protected StepResult finish(StepState state) throws Exception
	{
		return state;
	}

	/** True for a step whose result feeds another step rather than the caller. */
	public boolean isIntermediate()
	{
		return false;
	}

	/** The value results are compared with; null when the step has none. */
	protected Object getBound()
	{
		return bound;
	}

	public void setBound(Object bound)
	{
		this.bound = bound;
	}

	/** Makes the state ready for use; the base keeps it as it is. */
	protected StepState prepareState(StepState state)
	{
		return state;
	}

	/** Runs the step for a node over its partial results. */
	public StepResult execute(StepNode node, int index, Iterable<StepResult> results) throws Exception
	{
		StepState state = createState(node, index, false);
		for (StepResult r : results)
			combine(state, r);
		return finish(state);
	}
}
