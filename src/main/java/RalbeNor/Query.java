package RalbeNor;

/** A data-service query: a match query of conditions or a complex query of parts. */
public abstract class Query
{
}
