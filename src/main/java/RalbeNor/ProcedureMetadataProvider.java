/*
 * Metadata provider that answers procedure, parameter and result set queries from public static
 * arrays shared by all instances. It ignores the catalog, schema and procedure arguments, so each
 * getter returns whatever its array holds, which is null until assigned.
 */
package RalbeNor;

public class ProcedureMetadataProvider extends MetadataProvider
{
    /**
     * This class does not read the flag; it is exposed with the arrays.
     */
    public static boolean initialized = false;
    public static ProcedureRecord[] procedures;
    public static ControlConfig[] parameters;
    public static ExecutionContext[] resultSets;

    public ProcedureMetadataProvider(DataConnection conn, SchemaOptions schemaOpts)
    {
        super(conn, schemaOpts);
    }

    @Override
    public ControlConfig[] getParameters(String catalog, String schema, String procedure, String[] types) throws Exception
    {
        return parameters;
    }

    @Override
    public ProcedureRecord[] getProcedures(String catalog) throws Exception
    {
        return procedures;
    }

    @Override
    public ExecutionContext[] getResultSets(String catalog, String schema, String procedure, String col_catalog) throws Exception
    {
        return resultSets;
    }
}
