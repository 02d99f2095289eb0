package RalbeNor;

/** The type of a join between two FROM sources. */
public enum JoinType
{
	INNER,
	LEFT,
	RIGHT,
	FULL
}
