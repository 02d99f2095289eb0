package RalbeNor;

/** A window row of a stage that keeps its rows for reuse. */
public class PooledWindowRow extends DefaultWindowRow
{
}
