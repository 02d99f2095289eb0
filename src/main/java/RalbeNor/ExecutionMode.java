package RalbeNor;

/** Whether the partial results of a step arrive in order or as they come. */
public enum ExecutionMode
{
	Sequential,
	Parallel
}
