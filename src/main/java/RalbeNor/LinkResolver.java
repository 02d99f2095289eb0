package RalbeNor;

/** Gives the node a step's result is passed on to. */
public interface LinkResolver
{
	StepNode resolve(StepNode node);
}
