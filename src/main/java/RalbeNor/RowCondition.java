package RalbeNor;

/** A condition that holds or fails for the whole statement, whatever the row. */
public abstract class RowCondition
{
	public abstract boolean test() throws Exception;
}
