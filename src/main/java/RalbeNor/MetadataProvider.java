/*
 * An abstract base for procedure metadata. It keeps the connection and schema options for
 * implementations, which answer procedure, parameter and result-set lookups and may throw any
 * Exception.
 */
package RalbeNor;

/// Provides the procedure metadata of a connection: procedures, their parameters and result sets.
///
public abstract class MetadataProvider implements ProviderBase
{
    /**
     * Set once in the constructor and readable by subclasses.
     */
    protected final DataConnection connection;
    protected final SchemaOptions schemaOptions;

    public MetadataProvider(DataConnection conn, SchemaOptions schemaOpts)
    {
        this.connection = conn;
        this.schemaOptions = schemaOpts;
    }

    public abstract ControlConfig[] getParameters(String catalog, String schema, String procedure, String[] types) throws Exception;

    public abstract ProcedureRecord[] getProcedures(String catalog) throws Exception;

    public abstract ExecutionContext[] getResultSets(String catalog, String schema, String procedure, String col_catalog) throws Exception;
}
