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

	private final java.util.EnumMap<ClauseType, Object> clauses = new java.util.EnumMap<>(ClauseType.class);

	/** A clause the enclosing statement imposes on the one being built (such as its LIMIT), or null. */
	public Object getClause(ClauseType type)
	{
		return clauses.get(type);
	}

	public void setClause(ClauseType type, Object clause)
	{
		clauses.put(type, clause);
	}
}
