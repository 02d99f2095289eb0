package RalbeNor;

/** Direction of an ORDER BY item. */
public enum SortDirection
{
	Asc,
	Desc
}
