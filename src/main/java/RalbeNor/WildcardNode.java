package RalbeNor;

/** `*` (or `t.*`) in a select list or a COUNT argument. */
public class WildcardNode extends Expression
{
	@Override
	public String getName()
	{
		return "*";
	}
}
