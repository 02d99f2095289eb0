package RalbeNor;

/** State shared by the nodes built from one statement: the function resolver of its scope. */
public class ParseContext
{
	private FunctionResolver functions;

	public ParseContext()
	{
	}

	public ParseContext(FunctionResolver functions)
	{
		this.functions = functions;
	}

	public FunctionResolver getFunctions()
	{
		return functions;
	}

	/** A clause the enclosing statement imposes on the one being built (such as its LIMIT); a statement here has no enclosing one, so null. */
	public Object getClause(ClauseType type)
	{
		return null;
	}
}
