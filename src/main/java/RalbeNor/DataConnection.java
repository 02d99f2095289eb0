package RalbeNor;

/** The connection as seen by metadata and evaluation code. */
public interface DataConnection
{
	/** A connection property under any spelling of its name. */
	String getProperty(String name);

	WriterHandle getHandler(MetadataWriter writer);

	/** The column records of a table. */
	ExecutionContext[] getColumns(String catalog, String schema, String table) throws Exception;
}
