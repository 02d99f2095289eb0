/*
 * Reads the catalog of a connection for the driver's metadata calls. Schemas come from a
 * system-code map, and tables, views and business-function objects come from paged BROWSE queries
 * of F9860 filtered by object type and system code. Columns and parameters come from
 * ColumnMetadataReader and ProcedureMetadataLoader, which fill a DataSource the caller then reads.
 * Table lists, single tables and column arrays are kept in the connection's session cache.
 * Procedures and parameters are kept in static fields of ProcedureMetadataProvider, so
 * getProcedures must have run before getParameters can find earlier results there.
 */
package RalbeNor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/// The AIS metadata of a connection: schemas from system codes, tables and views from the object
/// librarian (F9860), their columns from ColumnMetadataReader, and business functions (F9860 and
/// F9862) as stored procedures with parameters from ProcedureMetadataLoader.
///
public class AisMetadataSource implements MetadataSource
{
    private final ServerConnection connection;

    public AisMetadataSource(ServerConnection connection)
    {
        this.connection = connection;
    }

    /// System code to schema name, restricted to BrowsableSchemas when it is set.
    public Hashtable<String, String> getSchemas() throws ApiException
    {
        // The loader's map is copied, so the removeIf below trims only this copy, keyed by system
        // code with schema names as values.
        Hashtable<String, String> schemas = new Hashtable<String, String>(SchemaMapLoader.getSchemaMap(connection, new DataSource()));
        // An empty BrowsableSchemas list means no restriction; names are uppercased by nameSet, so
        // each schema name is uppercased before the lookup.
        HashSet<String> allowed = nameSet(connection.getProperty("BrowsableSchemas"));
        if (!allowed.isEmpty())
            schemas.values().removeIf(s -> !allowed.contains(s.toUpperCase()));
        return schemas;
    }

    /// Tables (TBLE) and views (BSVW) of the schemas, honouring the Tables and Views lists.
    @SuppressWarnings("unchecked")
    public ArrayList<TableInfo> getTables() throws ApiException
    {
        SessionCache cache = connection.getSessionCache();
        // Once stored, the list is returned as is on every later call on this session, even when
        // it is empty.
        ArrayList<TableInfo> tables = ConfigReader.get(cache, "TABLE_LIST", null);
        if (tables != null)
            return tables;
        Hashtable<String, String> schemas = getSchemas();
        HashSet<String> tableNames = nameSet(connection.getProperty("Tables"));
        HashSet<String> viewNames = nameSet(connection.getProperty("Views"));
        ArrayList<TableInfo> result = new ArrayList<TableInfo>();
        // Without any schema code the F9860 query would have an empty LIST condition, so it is
        // skipped and an empty list is cached.
        if (!schemas.isEmpty())
        {
            readObjects(new String[] {"TBLE", "BSVW"}, schemas, source -> {
                ResultRow row = source.getRow();
                String name = StringUtil.trim(row.getValue("F9860_OBNM"));
                boolean isTable = "TBLE".equals(StringUtil.trim(row.getValue("F9860_FUNO")));
                // Tables are checked against the Tables list and views against the Views list; an
                // empty list lets every object of that kind through.
                HashSet<String> only = isTable ? tableNames : viewNames;
                if (StringUtil.isEmpty(name) || (!only.isEmpty() && !only.contains(name.toUpperCase())))
                    return;
                // The schema name is looked up by the row's system code, which readObjects
                // restricted to the keys of schemas.
                result.add(toTable(row, schemas.get(StringUtil.trim(row.getValue("F9860_SY")))));
            });
        }
        // Sorting is by name only, so two schemas holding the same object name keep no defined
        // order between them.
        result.sort((a, b) -> a.getName().compareTo(b.getName()));
        ConfigReader.put(cache, "TABLE_LIST", result);
        return result;
    }

    /**
     * Builds the table record from one F9860 row; FUNO "TBLE" makes a TABLE and anything else
     * (only "BSVW" is queried) a VIEW.
     */
    private static TableInfo toTable(ResultRow row, String schema)
    {
        String name = StringUtil.trim(row.getValue("F9860_OBNM"));
        boolean isTable = "TBLE".equals(StringUtil.trim(row.getValue("F9860_FUNO")));
        TableInfo table = new TableInfo(name);
        table.setProperty("SchemaName", schema);
        table.setProperty("TableType", isTable ? "TABLE" : "VIEW");
        table.setProperty("Description", StringUtil.trim(row.getValue("F9860_MD")));
        table.setProperty("other:tableinternalname", name);
        table.setProperty("other:objecttype", isTable ? "TBLE" : "BSVW");
        return table;
    }

    /// The table or view of that name: from the listed tables, else (Tables, Views, BrowsableSchemas and
    /// DataModel only restrict what the metadata reports) looked up by name in the object librarian.
    @Override
    public TableInfo getTableMetadata(String catalog, String schema, String table) throws ApiException
    {
        // A match needs the same name ignoring case and, when a schema is given, the same
        // SchemaName ignoring case.
        for (TableInfo t : getTables())
        {
            if (t.getName().equalsIgnoreCase(table) && (StringUtil.isEmpty(schema) || schema.equalsIgnoreCase(t.getProperty("SchemaName"))))
                return t;
        }
        // The key holds only the uppercased table name, so lookups of one table under different
        // schemas share one cache entry.
        String key = "TABLE_INFO_" + table.toUpperCase();
        TableInfo found = ConfigReader.get(connection.getSessionCache(), key, null);
        if (found == null)
        {
            ArrayList<TableInfo> result = new ArrayList<TableInfo>();
            // The full schema map is used here, not the BrowsableSchemas-filtered one, so tables
            // outside the browsable schemas can still be found.
            Hashtable<String, String> schemas = SchemaMapLoader.getSchemaMap(connection, new DataSource());
            DataServiceQueryBuilder q = query(connection, "F9860", "F9860.OBNM", "F9860.MD", "F9860.FUNO", "F9860.SY");
            // Object names are compared in uppercase, so a request for "f0101" queries OBNM EQUAL
            // "F0101".
            q.addCondition(DataServiceQueryBuilder.literalCondition("F9860.OBNM", "EQUAL", table.toUpperCase()));
            q.addCondition(DataServiceQueryBuilder.multiValueCondition("F9860.FUNO", "LIST", new String[] {"TBLE", "BSVW"}));
            stream(q, new DataSource(), source -> {
                String sy = StringUtil.trim(source.getRow().getValue("F9860_SY"));
                // A system code missing from the schema map falls back to the registry's name for
                // that code.
                result.add(toTable(source.getRow(), StringUtil.valueOrDefault(schemas.get(sy), SystemCodeRegistry.getCodeName(sy))));
            });
            // Only the first row is kept when several objects share the name.
            found = result.isEmpty() ? null : result.get(0);
            ConfigReader.put(connection.getSessionCache(), key, found);
        }
        // The schema check is applied after the cache, so a cached table under another schema
        // gives null here.
        return found != null && (StringUtil.isEmpty(schema) || schema.equalsIgnoreCase(found.getProperty("SchemaName"))) ? found : null;
    }

    /// The rows ColumnMetadataReader writes for one table (ColumnName, DataTypeName, IsKey, ...).
    public List<ResultRow> readColumns(String schema, String table) throws ApiException
    {
        // The DataSource carries the input (SchemaName, TableName) and, after execute, the rows
        // the reader wrote; the callback hands back this same DataSource.
        DataSource ds = new DataSource();
        ds.setString("SchemaName", schema);
        ds.setString("TableName", table);
        new ColumnMetadataReader().execute(connection, null, () -> ds);
        return ds.getRows();
    }

    /// The columns of a table as the SELECT path reads them, kept in the session cache like the table records.
    @Override
    public ExecutionContext[] getColumnMetadata(String catalog, String schema, String table) throws ApiException
    {
        // The schema is not uppercased, so "abc" and "ABC" give separate cache entries for one
        // table.
        String cacheKey = "COLUMNS_" + schema + "." + table.toUpperCase();
        ExecutionContext[] columns = ConfigReader.get(connection.getSessionCache(), cacheKey, null);
        if (columns != null)
            return columns;
        List<ResultRow> rows = readColumns(schema, table);
        columns = new ExecutionContext[rows.size()];
        for (int i = 0; i < columns.length; i++)
        {
            ResultRow row = rows.get(i);
            // Each column gets the SQL type mapped from DataTypeName, then every value of its row
            // is copied as a property, so readers of the column see all reader fields.
            columns[i] = new ExecutionContext(row.getValue("ColumnName"), sqlType(row.getValue("DataTypeName")), false);
            for (String key : row.keySet())
                columns[i].setProperty(key, row.getValue(key));
        }
        ConfigReader.put(connection.getSessionCache(), cacheKey, columns);
        return columns;
    }

    /// The business functions of the schemas as procedures, loaded once into ProcedureMetadataProvider.
    public ProcedureRecord[] getProcedures() throws ApiException
    {
        // The flag is static, so the first connection to call this fills the procedure list that
        // every later call returns.
        if (!ProcedureMetadataProvider.initialized)
        {
            Hashtable<String, String> schemas = getSchemas();
            Hashtable<String, String> objectSchemas = new Hashtable<String, String>();
            if (!schemas.isEmpty())
            {
                // Maps each business-function object name to the schema name of its system code.
                readObjects(new String[] {"BSFN"}, schemas, source -> objectSchemas.put(StringUtil.trim(source.getRow().getValue("F9860_OBNM")),
                    schemas.get(StringUtil.trim(source.getRow().getValue("F9860_SY")))));
            }
            ArrayList<ProcedureRecord> procedures = new ArrayList<ProcedureRecord>();
            if (!objectSchemas.isEmpty())
            {
                // The functions of each business-function object (F9862, function detail).
                DataServiceQueryBuilder q = query(connection, "F9862", "F9862.OBNM", "F9862.FCTNM", "F9862.MD");
                // One query fetches the functions of all the objects found, through a LIST
                // condition on their names.
                q.addCondition(DataServiceQueryBuilder.multiValueCondition("F9862.OBNM", "LIST", objectSchemas.keySet().toArray(new String[0])));
                stream(q, new DataSource(), source -> {
                    String objectName = StringUtil.trim(source.getRow().getValue("F9862_OBNM"));
                    String function = StringUtil.trim(source.getRow().getValue("F9862_FCTNM"));
                    // Functions without a name are skipped, as are rows for objects that have no
                    // schema.
                    if (StringUtil.isEmpty(function) || objectSchemas.get(objectName) == null)
                        return;
                    ProcedureRecord p = new ProcedureRecord(connection.getCatalog(), objectSchemas.get(objectName), function);
                    p.setProperty("Description", StringUtil.trim(source.getRow().getValue("F9862_MD")));
                    p.setProperty("other:objectname", objectName);
                    p.setProperty("other:internalfunctionname", function);
                    procedures.add(p);
                });
            }
            procedures.sort((a, b) -> a.getName().compareTo(b.getName()));
            ProcedureMetadataProvider.procedures = procedures.toArray(new ProcedureRecord[0]);
            // The parameter cache is emptied together with the new procedure list; getParameters
            // refills it one procedure at a time.
            ProcedureMetadataProvider.parameters = new ControlConfig[0];
            ProcedureMetadataProvider.initialized = true;
        }
        try
        {
            // The provider answers from the static fields just filled; any failure is rethrown as
            // an ApiException with the cause's message.
            return new ProcedureMetadataProvider((DataConnection) connection, null).getProcedures(connection.getCatalog());
        }
        catch (Exception e)
        {
            throw new ApiException(StringUtil.getMessage(e), e);
        }
    }

    /// The parameter rows ProcedureMetadataLoader writes for one procedure (one per direction).
    public List<ResultRow> readParameters(String schema, String procedure) throws ApiException
    {
        DataSource ds = new DataSource();
        ds.setString("SchemaName", schema);
        ds.setString("ProcedureName", procedure);
        new ProcedureMetadataLoader().execute(connection, null, () -> ds);
        return ds.getRows();
    }

    /// The parameters of a procedure as controls: a parameter listed as INPUT and as RESULT_COLUMN
    /// is in-out. Kept in ProcedureMetadataProvider.parameters once read.
    public ControlConfig[] getParameters(ProcedureRecord procedure) throws ApiException
    {
        ArrayList<ControlConfig> result = new ArrayList<ControlConfig>();
        try
        {
            // Parameters stored by an earlier call are found here; only those whose ProcedureName
            // equals this procedure's name are kept.
            for (ControlConfig c : new ProcedureMetadataProvider((DataConnection) connection, null).getParameters(procedure.getCatalog(), procedure.getSchema(), procedure.getName(), null))
            {
                if (procedure.getName().equals(c.getProperty("ProcedureName")))
                    result.add(c);
            }
        }
        catch (Exception e)
        {
            throw new ApiException(StringUtil.getMessage(e), e);
        }
        if (!result.isEmpty())
            return result.toArray(new ControlConfig[0]);
        Hashtable<String, ControlConfig> byName = new Hashtable<String, ControlConfig>();
        for (ResultRow row : readParameters(procedure.getSchema(), procedure.getName()))
        {
            // Any direction other than INPUT is taken as a result column.
            int io = "INPUT".equals(row.getValue("Direction")) ? java.sql.DatabaseMetaData.procedureColumnIn : java.sql.DatabaseMetaData.procedureColumnResult;
            // A name seen before turns its control into in-out instead of adding a second one:
            // rows "A" INPUT then "A" RESULT_COLUMN give one in-out control.
            ControlConfig known = byName.get(row.getValue("ParameterName"));
            if (known != null)
            {
                known.setIoType(java.sql.DatabaseMetaData.procedureColumnInOut);
                continue;
            }
            Hashtable<String, String> props = new Hashtable<String, String>();
            for (String key : row.keySet())
                props.put(key, row.getValue(key));
            ControlConfig c = new ControlConfig(props, io, sqlType(row.getValue("DataTypeName")));
            byName.put(c.getFieldName(), c);
            result.add(c);
        }
        // Appends the new controls to the static cache, so the next call for this procedure
        // returns them from the first loop.
        ArrayList<ControlConfig> all = new ArrayList<ControlConfig>(List.of(ProcedureMetadataProvider.parameters));
        all.addAll(result);
        ProcedureMetadataProvider.parameters = all.toArray(new ControlConfig[0]);
        return result.toArray(new ControlConfig[0]);
    }

    /// java.sql.Types of the type names ColumnMetadataReader.columnTypeName gives.
    public static int sqlType(String typeName)
    {
        // A null type name counts as "string"; that and any unknown name map to VARCHAR, while
        // "decimal" gives DECIMAL.
        switch (StringUtil.valueOrDefault(typeName, "string"))
        {
            case "int": return Types.INTEGER;
            case "long": return Types.BIGINT;
            case "decimal": return Types.DECIMAL;
            case "date": return Types.DATE;
            case "datetime": return Types.TIMESTAMP;
            case "binary": return Types.VARBINARY;
            default: return Types.VARCHAR;
        }
    }

    private void readObjects(String[] objectTypes, Hashtable<String, String> schemas, RecordListener listener) throws ApiException
    {
        // Rows come back under names with an underscore (F9860_OBNM), which the listeners read.
        DataServiceQueryBuilder q = query(connection, "F9860", "F9860.OBNM", "F9860.MD", "F9860.FUNO", "F9860.SY");
        q.addCondition(DataServiceQueryBuilder.multiValueCondition("F9860.FUNO", "LIST", objectTypes));
        q.addCondition(DataServiceQueryBuilder.multiValueCondition("F9860.SY", "LIST", schemas.keySet().toArray(new String[0])));
        stream(q, new DataSource(), listener);
    }

    /// A paged BROWSE of the table returning the given columns; DataFieldSpecReader and
    /// SystemCodeMapBuilder read their tables through it too.
    static DataServiceQueryBuilder query(ServerConnection connection, String table, String... controlIds) throws ApiException
    {
        DataServiceQueryBuilder q = new DataServiceQueryBuilder(connection, table, "table", "VERSION2",
            String.valueOf(AisHelper.getPageSize(connection)), true);
        q.setDataServiceType("BROWSE");
        for (String id : controlIds)
            q.addControlId(id);
        return q;
    }

    /// Hands every row of the query to the listener, through every page.
    static void stream(DataServiceQueryBuilder q, DataSource dataSource, RecordListener listener) throws ApiException
    {
        try
        {
            q.streamAllRows(dataSource, listener);
        }
        catch (ApiException e)
        {
            // Only ApiException is handled: it gets its retry flag set by JdeErrors and is
            // rethrown; other exceptions pass through.
            throw JdeErrors.applyRetryFlag(e);
        }
    }

    private static HashSet<String> nameSet(String list)
    {
        HashSet<String> names = new HashSet<String>();
        for (String s : ConfigSettings.split(list, true, ","))
            names.add(s.trim().toUpperCase());
        return names;
    }
}
