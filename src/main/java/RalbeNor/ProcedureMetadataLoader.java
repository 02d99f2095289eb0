/*
 * Produces procedure parameter metadata rows for one business function, but only when the
 * connection property ExposeBusinessFunctions is true. execute reads the catalog, schema and
 * procedure names, finds the procedure and calls the dataStructureDetail service with this object
 * as listener. Each returned record reaches onRecord, which adds a ProcedureParameter to
 * parameterList. Display decimals for numeric parameters are then looked up in one batch, and each
 * parameter is written as one or two rows into the same dataSource that supplied the names.
 */
package RalbeNor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Exposes the parameters of JD Edwards business functions as procedure parameter rows.
 */
public class ProcedureMetadataLoader implements MetadataQuery, RecordListener
{
    /**
     * The query target. It is read for the filter names in execute and then reused as the output
     * row buffer by writeRow.
     */
    private DataSource dataSource;
    private String catalogName;
    private String schemaName;
    private String procedureName;
    /**
     * Filled by onRecord during the service call, then read by loadDecimals and by the row-writing
     * loop in execute.
     */
    private final ArrayList<ProcedureParameter> parameterList = new ArrayList<ProcedureParameter>();

    @Override
    public void execute(ServerConnection conn, BlockReference scope, QueryControl control) throws ApiException
    {
        String exposeBusinessFunctions = conn.getProperty("ExposeBusinessFunctions");

        if (!ConfigSettings.toBoolean(exposeBusinessFunctions, false))
        {
            // the connection configuration property is off
            return;
        }

        // The names are kept in fields so writeRow can copy them into every output row.
        dataSource = control.getTarget();
        catalogName = conn.getCatalog();
        schemaName = dataSource.getString("SchemaName");
        procedureName = dataSource.getString("ProcedureName");

        ProcedureRecord procedure = ConfigReader.findProcedure((DataConnection) conn, catalogName, schemaName, procedureName);

        // An empty schema filter is replaced by the found procedure's own schema, which then
        // appears in every row.
        if (ConfigSettings.isEmpty(schemaName))
        {
            schemaName = procedure.getSchema();
        }

        // The service is called with the function's internal name, not with the procedure name
        // from the filter.
        String functionName = procedure.getProperty("other:internalfunctionname");

        ServiceCall serviceCall = new ServiceCall(conn, true);
            serviceCall.setFunctionName(functionName);

        try
            {
            // Passing this as the listener routes the response records to onRecord, which fills
            // parameterList.
            serviceCall.execute(dataSource, "/json/functions/dataStructureDetail", this, null);
            }
        catch (ApiException ex)
        {
            throw JdeErrors.applyRetryFlag(ex);
        }

        // Decimals are loaded once for all parameters before any row is written, because writeRow
        // needs the count for the type name and the size.
        Hashtable<String, String> decimalByDd = loadDecimals(conn);

        for (ProcedureParameter parameter : parameterList)
        {
            addDirectionRows(parameter, decimalByDd);
        }
    }

    private Hashtable<String, String> loadDecimals(ServerConnection conn) throws ApiException
    {
        HashSet<String> ddItems = new HashSet<String>();

        // only numeric parameters need display decimals
        for (ProcedureParameter parameter : parameterList)
        {
            // Only parameters with data type 9 and a non-empty data item are collected. The set
            // keeps a data item once even when several parameters share it.
            if (parameter.dataType == 9 && !ConfigSettings.isEmpty(parameter.ddItem))
                ddItems.add(parameter.ddItem);
        }

        // With nothing to look up, no spec reader is created and an empty table is returned.
        if (ddItems.size() == 0)
            return new Hashtable<String, String>();

        DataFieldSpecReader specReader = new DataFieldSpecReader(conn);
        Hashtable<String, String> decimalByDd = specReader.readDisplayDecimals(
            dataSource, ddItems);

        // Data items for which the reader returned nothing are reported as a warning, and
        // execution continues.
        warnMissingDecimals(conn, ddItems, decimalByDd);

        return decimalByDd;
    }

    private void warnMissingDecimals(ServerConnection conn, HashSet<String> ddItems, Hashtable<String, String> decimalByDd)
    {
        // Build the list of missing values.
        StringBuilder missingItems = new StringBuilder();
        boolean hasMissing = false;

        for (String ddItem : ddItems)
        {
            if (decimalByDd.get(ddItem) == null)
            {
                // A separator goes before every name after the first, so items A and B give "A,
                // B".
                if (hasMissing)
                    missingItems.append(", ");

                missingItems.append(ddItem);
                hasMissing = true;
            }
        }

        if (hasMissing)
        {
            conn.report(2, MessageCode.DECIMALS_NOT_FOUND, "The display decimal definitions for the JD Edwards data item(s) '{0}' were not found in F9210 (Data Field Specifications). As a result, the numeric parameters that use these data items are exposed as long.", missingItems.toString());
        }
    }

    @Override
    public void onRecord(DataSource source) throws ApiException
    {
        String name = ConfigSettings.valueOrDefault(source.getRow().getValue("name"), "");
        String controlId = ConfigSettings.valueOrDefault(source.getRow().getValue("controlId"), "");

        // valueOrDefault has already turned absent attributes into empty strings, so records with no
        // name or controlId are skipped here.
        if (ConfigSettings.isEmpty(name) || ConfigSettings.isEmpty(controlId))
            return;

        String description = ConfigSettings.valueOrDefault(source.getRow().getValue("description"), "");
        // toInt falls back to -1 here. A direction other than 1 or 2 later produces both an INPUT
        // row and a RESULT_COLUMN row.
        int dataType = ConfigSettings.toInt(ConfigSettings.valueOrDefault(source.getRow().getValue("datatype"), ""), -1);
        int direction = ConfigSettings.toInt(ConfigSettings.valueOrDefault(source.getRow().getValue("ioType"), ""), -1);
        String dditem = ConfigSettings.valueOrDefault(source.getRow().getValue("ddItem"), "");
        // An absent required attribute is passed on as the string "false".
        String requiredString = ConfigSettings.valueOrDefault(source.getRow().getValue("required"), "false");

        parameterList.add(new ProcedureParameter(name, description,
                controlId, dataType, dditem, requiredString, direction));
    }

    private void addDirectionRows(ProcedureParameter parameter, Hashtable<String, String> decimalByDd) throws ApiException
    {
        // A parameter whose data item has no entry in the table gets the default of 0 decimal
        // places.
        int decimalPlaces = ConfigSettings.toInt(decimalByDd.get(parameter.ddItem), 0);

        if (parameter.direction == 1)
        {
            writeRow("INPUT", parameter, decimalPlaces);
        }
        else if (parameter.direction == 2)
        {
            writeRow("RESULT_COLUMN", parameter, decimalPlaces);
        }
        else
        {
            // Default to exposing as input and output parameter if the direction is not defined
            writeRow("INPUT", parameter, decimalPlaces);
            writeRow("RESULT_COLUMN", parameter, decimalPlaces);
        }
    }

    private void writeRow(String direction, ProcedureParameter parameter, int decimalPlaces) throws ApiException
    {
        // The type name depends on both the data type and the decimal count, so the same data type
        // can map to different names.
        String typeName = ColumnMetadataReader.columnTypeName(parameter.dataType, decimalPlaces);

        // dataSource doubles as the output row buffer. Every field is set and then addRow is
        // called, so each call commits exactly one row.
        dataSource.setValue("CatalogName", catalogName);
        dataSource.setValue("BaseCatalogName", catalogName);
        dataSource.setValue("SchemaName", schemaName);
        dataSource.setValue("BaseSchemaName", schemaName);
        dataSource.setValue("ProcedureName", procedureName);
        dataSource.setValue("ParameterName", parameter.name);
        dataSource.setValue("DataTypeName", typeName);
        dataSource.setValue("Description", parameter.description);
        dataSource.setValue("Direction", direction);
        dataSource.setValue("IsRequired", parameter.required);

        if (parameter.dataType == 9)
        {
            ColumnMetadataReader.addNumericInfo(dataSource, decimalPlaces);
            // A numeric parameter with decimal places gets a column size of 38; with none, only
            // addNumericInfo is applied.
            if (decimalPlaces > 0)
                dataSource.setValue("ColumnSize", ConfigSettings.fromInt(38));
        }

        // The parameter name is repeated in other:internalname, next to the data item and control
        // id read for each record by onRecord.
        dataSource.setValue("other:internalname", parameter.name);
        dataSource.setValue("other:dditem", parameter.ddItem);
        dataSource.setValue("other:controlid", parameter.controlId);
        dataSource.addRow();
    }
    
}
