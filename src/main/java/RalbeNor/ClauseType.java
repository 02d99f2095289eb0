package RalbeNor;

/** The clause of a SELECT an issue belongs to. */
public enum ClauseType
{
	Select,
	Where,
	GroupBy,
	Having,
	OrderBy,
	Limit
}
