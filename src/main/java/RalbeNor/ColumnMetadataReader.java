package RalbeNor;

import java.util.HashSet;
import java.util.Hashtable;

/**
 * Retrieves column metadata of a table or view and writes one row per column
 * to the target data source.
 */
public class ColumnMetadataReader implements MetadataQuery, RecordListener {
	
	/**
	 * Set by execute and read by onRecord, so execute must run first; onRecord is invoked for rows of
	 * the query it starts.
	 */
	private DataSource ds;
	private String tableName;
	private String catalogname;
	private String schemaname;
	private HashSet<String> columnNames;
	private boolean isTable;
	private HashSet<String> keyColumns;

	@Override
	public void execute(ServerConnection sc,
			BlockReference scope,
			QueryControl control)
		throws ApiException
	{
		ds = control.getTarget();
		tableName = ds.getString("TableName");
		
		catalogname = sc.getCatalog();
		// Reset on each execute, so generated names are unique per table only.
		columnNames = new HashSet<String>();
		schemaname = ds.getString("SchemaName");
		
		TableInfo tableInfo = ConfigReader.readObjectInfo(sc,
			catalogname,
			schemaname,
			tableName, true, false);
		
		// The table's entry in the key map may be missing, which leaves keyColumns null. onRecord
		// then reports no keys.
		String internalName = AisHelper.getTableName(tableInfo);
		isTable = "TBLE".equals(tableInfo.getProperty("other:objecttype"));
		String type = (isTable) ? "table" : "view";

		// Retrieve key definition.
		keyColumns = KeyColumnLoader.load(sc, ds).get(internalName);
		
		////
		// Query
		////
		
		DataServiceQueryBuilder q = new DataServiceQueryBuilder(sc,
			internalName, type, "VERSION2", "1", false);
		q.setDataServiceType("BROWSE");

		String columnInfoPath = DataServiceQueryBuilder
			.columnInfoPath(internalName);
		// The same pattern is both the row path and the key mapped to columnInternalName.
		String path = columnInfoPath + "/%";
		
		Hashtable<String, String> pathMap = new Hashtable<String, String>();
		pathMap.put(path, "columnInternalName");

		PagedResult result = new PagedResult(ds);
		result.setMode(PagedResult.ROW_MODE);
		result.setListener(this);
		result.setPathMap(pathMap);
		result.setRowPath(path);
		
		try {
			q.fetchPage(result);
		}
		catch(ApiException e) {
			throw JdeErrors.applyRetryFlag(e);
		}
	}
	
	@Override
	public void onRecord(DataSource row)
		throws ApiException
	{
		// Returned columns:
		// columnInternalName
		// title
		// dataType
		// visible
		// qbeEnabled
		// dispDec
		
		String internalName = StringUtil.valueOrDefault(row.getRow()
			.getValue("columnInternalName"), "");
		// Rows without an internal name are skipped and produce no output row.
		if(StringUtil.isEmpty(internalName))
			return;
		
		String desc = StringUtil.valueOrDefault(row.getRow()
			.getValue("title"), "");
		// A missing or unparsable type becomes -1 and maps to "string"; a missing dispDec becomes
		// 0.
		int type = StringUtil.toInt(StringUtil.valueOrDefault(row.getRow()
			.getValue("dataType"), ""), -1);
		String vis = StringUtil.valueOrDefault(row.getRow()
			.getValue("visible"), "");
		String qbe = StringUtil.valueOrDefault(row.getRow()
			.getValue("qbeEnabled"), "");
		int dispDec = StringUtil.toInt(StringUtil.valueOrDefault(row.getRow()
			.getValue("dispDec"), ""), 0);
		
		String jdbctype = columnTypeName(type, dispDec);
		
		// Column name derived from the title, made unique.
		String aisname = AisHelper.toIdentifier(desc);
		aisname = StringUtil.makeUnique(columnNames, aisname, true);
		
		// Catalog
		ds.setValue("CatalogName", catalogname);
		ds.setValue("BaseCatalogName", catalogname);
		
		// Schema
		ds.setValue("SchemaName", schemaname);
		ds.setValue("BaseSchemaName", schemaname);
		
		// Table name
		ds.setValue("TableName", tableName);
		
		// Column name
		ds.setValue("ColumnName", aisname);
		ds.setValue("DataTypeName", jdbctype);
		ds.setValue("Description", desc);
		
		////
		// Key
		////
		
		// Only tables have key columns.
		boolean key = isTable && keyColumns != null &&
			keyColumns.contains(internalName);
		ds.setValue("IsKey", StringUtil.fromBoolean(key));
		// Key columns are reported as not nullable, and every other column as nullable.
		ds.setValue("IsNullable", StringUtil.fromBoolean(!key));
		ds.setValue("IsReadOnly", "true");
		
		////
		// Type dependent
		////
		
		if(type == 1)
			ds.setValue("ColumnSize", "1");
		
		// Decimal type?
		if(type == 9)
			addNumericInfo(ds, dispDec);
		
		// Add additional fields.
		ds.setValue("other:internalname", internalName);
		// Underscores become dots, e.g. "A_B" gives "A.B".
		ds.setValue("other:controlid", StringUtil.replace(
			internalName,"_", "."));
		
		ds.setValue("other:visible", vis);
		ds.setValue("other:qbeenabled", qbe);

		boolean filterable = StringUtil.toBoolean(qbe, false);
		ds.setValue("other:filterable", StringUtil.fromBoolean(filterable));
		
		// Operators are written only for columns whose qbeEnabled parses as true.
		if(filterable)
			ds.setValue("other:supportedoperators",
				supportedOperators(jdbctype, type));
		
		ds.addRow();
	}

	/**
	 * Converts the query data type into a JDBC data type name.  For decimal
	 * columns, a positive precision gives "decimal", otherwise "long".
	 * @param type
	 * 			The JDE query data type.
	 * @param precision
	 * 			The number of digits to use for the scale.
	 * @return
	 * 			The JDBC type name.
	 */
	public static String columnTypeName(int type,
		int precision)
	{
		// Decimal column.
		if(type == 9)
		{
			// Type 9 with dispDec 2 gives "decimal", while 0 gives "long".
			if(precision > 0)
				return "decimal";
			else
				return "long";
		}
		
		return typeNameFor(type);
	}
	
	public static void addNumericInfo(DataSource ds,
		int scale)
		throws ApiException
	{
		// Writes nothing when scale is 0 or less, matching the "long" case. Precision is
		// always 38 and scale is the given value.
		if(scale > 0) {
			ds.setValue("NumericScale", StringUtil.fromInt(scale));
			ds.setValue("NumericPrecision", StringUtil.fromInt(38));
		}
	}
	
	/**
	 * Returns the JDBC type name given an internal JDE type.
	 * @param aisType
	 * 			The JDE query data type.
	 * @return
	 * 			The JDBC type name.
	 */
	public static String typeNameFor(int aisType)
	{
		// Any type not listed also maps to "string".
		if(aisType == 15)
			return "int";
		else if(aisType == 18)
			return "binary";
		else if(aisType == 11)
			return "date";
		else if(aisType == 55)
			return "datetime";
		else if((aisType == 1) || (aisType == 2) ||
			(aisType == 7) || (aisType == 17) ||
			(aisType == 20))
			return "string";
		else
			return "string";
	}

	private static String supportedOperators(String jdbcType,
		int aisType)
	{
		// Numeric and date types get ordering operators; type 1 and binary only equality; all
		// others add LIKE.
		if(jdbcType.equals("decimal") ||
			jdbcType.equals("long") ||
			jdbcType.equals("int") ||
			jdbcType.equals("datetime") ||
			jdbcType.equals("date"))
				return "=,!=,<,<=,>,>=,IN";
		else if(aisType == 1 || jdbcType.equals("binary"))
			return "=,!=,IN";
		else
			// Everything else.
			return "=,!=,LIKE,IN";
	}
}
