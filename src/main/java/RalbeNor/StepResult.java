package RalbeNor;

/** The value one step delivers. */
public class StepResult
{
	protected Object value;

	public StepResult(Object value)
	{
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}
}
