package RalbeNor;

/** One part of a complex query. */
public class ComplexPart
{
	public String andOr;
	public Query query;
}
