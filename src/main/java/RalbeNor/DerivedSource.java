package RalbeNor;

/** A derived table (subquery in FROM) and its columns. */
public class DerivedSource
{
	private final NodeList<SourceColumn> columns = new NodeList<>();

	public NodeList<SourceColumn> getColumns()
	{
		return columns;
	}
}
