/*
 * A row condition whose test always returns false and never reads source.
 */
package RalbeNor;

public final class FalseCondition extends RowCondition
{

	private final ConditionSource source;

	public FalseCondition(ConditionSource source)
	{
		this.source = source;
	}

	@Override
	public boolean test()
		throws Exception
	{
		return false;
	}
}
