package RalbeNor;

/** The running result of a step node while partial results are combined into it. */
public class StepState extends StepResult
{
	private boolean hasValue;

	public StepState()
	{
		super(null);
	}

	public void setValue(Object value)
	{
		this.value = value;
		this.hasValue = true;
	}

	public boolean hasValue()
	{
		return hasValue;
	}

	/** Compares the result's value with the bound; any value is above a null bound. */
	public int compare(StepResult result, Object bound)
	{
		if (bound == null)
			return 1;
		if (result.getValue() == null)
			return -1;
		return ComparisonNode.compare(result.getValue(), bound);
	}
}
