package RalbeNor;

/** Resolves function names and calls to registered functions. */
public interface FunctionResolver
{
	/** category: 0=any, 1=scalar, 2=aggregate. */
	FunctionInfo findFunction(String name, int category, String precedence);

	FunctionInfo resolve(FunctionNode call, boolean isaggregate) throws Exception;

	boolean isServerFunction(ColumnDescriptor associate, FunctionNode call, boolean isaggregate);

	/** The function the local engine computes for a call, or null. */
	default FunctionInfo resolveLocal(FunctionNode call) throws Exception
	{
		return null;
	}
}
