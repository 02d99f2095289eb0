package RalbeNor;

/** Operator of a comparison node. */
public enum CompareOp
{
	EQUAL,
	NOT_EQUAL,
	BIGGER,
	BIGGER_EQUAL,
	SMALLER,
	SMALLER_EQUAL,
	IN,
	LIKE
}
