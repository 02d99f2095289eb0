package RalbeNor;

/** How column values are carried through AND, OR and NOT. */
public enum PropagationMode
{
	ValuePropagation
}
