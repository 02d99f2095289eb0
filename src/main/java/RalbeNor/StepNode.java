package RalbeNor;

/** A node of an execution plan that a step executor runs. */
public class StepNode
{
	private final String name;

	public StepNode(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
