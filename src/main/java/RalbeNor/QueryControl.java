package RalbeNor;

/** Hands a metadata query the data source its input is read from and its rows are written to. */
public interface QueryControl
{
	DataSource getTarget();
}
