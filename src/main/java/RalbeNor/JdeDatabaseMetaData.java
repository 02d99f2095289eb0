/*
 * Answers JDBC metadata queries for one connection by reading tables, columns and schemas from an
 * AisMetadataSource built over the server connection. Procedures and their parameters are read the
 * same way only when the server's ExposeBusinessFunctions property is true. Each listing filters
 * names through like, which applies a JDBC name pattern case-insensitively, and packages the kept
 * rows as read-only result sets through rows. getColumns and getPrimaryKeys share columnRows,
 * which walks the same table and column listing and emits either full column rows or key rows.
 * Queries that read the source rethrow any failure as a SQLException through fail; capability
 * queries return fixed constants, and the remaining result-set queries return one EMPTY column
 * with no rows.
 */
package RalbeNor;

import java.sql.*;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/// The connection's DatabaseMetaData: catalogs, schemas, tables, columns and keys from
/// AisMetadataSource, procedures and their parameters (ExposeBusinessFunctions=true) through
/// ProcedureMetadataProvider. Results are JdeResultSets.
///
public class JdeDatabaseMetaData implements DatabaseMetaData
{
  /**
   * Returned by getConnection and used by getURL to reach the connection's handler.
   */
  private final Connection connection;
  /**
   * Supplies the catalog name placed in every row and the ExposeBusinessFunctions and User
   * properties; it also backs source.
   */
  private final ServerConnection server;
  private final AisMetadataSource source;

  public JdeDatabaseMetaData(Connection connection, ServerConnection server)
  {
    this.connection = connection;
    this.server = server;
    // Created once per metadata object and shared by every listing method below.
    this.source = new AisMetadataSource(server);
  }

  /// A read-only result set (JdeResultSet) with the given columns, typed by their values, and rows.
  static ResultSet rows(String[] names, Object[]... rows) throws SQLException
  {
    // Each column's SQL type comes from the first non-null value in that column, searching down
    // the rows; a column that is null in every row, or a call with no rows, is typed VARCHAR.
    // Every row must have at least names.length entries, or indexing it throws.
    ArrayList<Integer> types = new ArrayList<Integer>();
    for (int i = 0; i < names.length; i++)
    {
      Object sample = null;
      // Stops at the first non-null value. For example, a SCALE column that is null in row one and
      // holds a Short in row two is typed SMALLINT.
      for (int r = 0; r < rows.length && sample == null; r++)
        sample = rows[r][i];
      // Date here is java.sql.Date from the java.sql wildcard import, and Timestamp is not a
      // java.sql.Date, so the test order doesn't change the outcome. Strings, Booleans and any
      // other class fall through to VARCHAR.
      types.add(sample instanceof Integer ? Types.INTEGER : sample instanceof Short ? Types.SMALLINT : sample instanceof Long ? Types.BIGINT
          : sample instanceof java.math.BigDecimal ? Types.DECIMAL : sample instanceof Date ? Types.DATE : sample instanceof Timestamp ? Types.TIMESTAMP : Types.VARCHAR);
    }
    return new JdeResultSet(null, "", List.of(names), types, List.of(rows));
  }

  /// Matches a JDBC name pattern (% and _, as in SQL LIKE), case-insensitive; null matches everything.
  static boolean like(String pattern, String value)
  {
    // A lone "%" is answered here without building a regular expression. A null value can only
    // match a null or "%" pattern.
    if (pattern == null || "%".equals(pattern))
      return true;
    if (value == null)
      return false;
    // The "(?i)" inline flag makes the converted pattern case-insensitive, and String.matches
    // requires the whole value to match, so "F01%" matches "f0101" but not "XF0101".
    return value.matches("(?i)" + ComparisonNode.likePattern(pattern).pattern());
  }

  private static SQLException fail(Exception e)
  {
    // An existing SQLException passes through unchanged, which keeps its SQLState and vendor code;
    // anything else is wrapped with its message and kept as the cause.
    return e instanceof SQLException ? (SQLException) e : new SQLException(e.getMessage(), e);
  }

  private boolean exposesProcedures()
  {
    // A missing property falls back to false, which hides procedures from getProcedures,
    // getProcedureColumns and supportsStoredProcedures alike.
    return ConfigSettings.toBoolean(server.getProperty("ExposeBusinessFunctions"), false);
  }

  private static Integer toInt(String value)
  {
    // An empty value becomes null, so the column reads as SQL NULL rather than 0. Non-numeric text
    // throws NumberFormatException, which the calling listing's catch turns into a SQLException.
    return StringUtil.isEmpty(value) ? null : Integer.valueOf(value);
  }

  public ResultSet getCatalogs() throws SQLException
  {
    // One row holding the server's single catalog.
    return rows(new String[] {"TABLE_CAT"}, new Object[] {server.getCatalog()});
  }

  public ResultSet getSchemas() throws SQLException
  {
    return getSchemas(null, null);
  }

  public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
  {
    try
    {
      ArrayList<Object[]> list = new ArrayList<Object[]>();
      // The source returns a map here; putting its values in a TreeSet drops duplicate schema
      // names and sorts the rest alphabetically.
      for (String schema : new TreeSet<String>(source.getSchemas().values()))
      {
        if (like(schemaPattern, schema))
          list.add(new Object[] {schema, server.getCatalog()});
      }
      // toArray with an Object[0][] seed yields an Object[][] for the varargs parameter; an empty
      // list gives a result with headers and no rows.
      return rows(new String[] {"TABLE_SCHEM", "TABLE_CATALOG"}, list.toArray(new Object[0][]));
    }
    catch (Exception e)
    {
      throw fail(e);
    }
  }

  public ResultSet getTableTypes() throws SQLException
  {
    // Two fixed rows, in this order.
    return rows(new String[] {"TABLE_TYPE"}, new Object[] {"TABLE"}, new Object[] {"VIEW"});
  }

  public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
  {
    try
    {
      ArrayList<Object[]> list = new ArrayList<Object[]>();
      for (TableInfo t : source.getTables())
      {
        // TableType is read from the table's properties.
        String type = t.getProperty("TableType");
        // The types filter is an exact, case-sensitive List.contains test. A null array keeps
        // every type, an empty array keeps none, and a table with no TableType property is dropped
        // whenever types is given.
        if (like(schemaPattern, t.getProperty("SchemaName")) && like(tableNamePattern, t.getName())
            && (types == null || List.of(types).contains(type)))
          list.add(new Object[] {server.getCatalog(), t.getProperty("SchemaName"), t.getName(), type, t.getProperty("Description"), null, null, null, null, null});
      }
      return rows(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION"}, list.toArray(new Object[0][]));
    }
    catch (Exception e)
    {
      throw fail(e);
    }
  }

  /**
   * With keysOnly true it emits six-entry key rows for getPrimaryKeys and ignores
   * columnNamePattern; otherwise it emits twenty-four-entry column rows for getColumns.
   */
  private ArrayList<Object[]> columnRows(String schemaPattern, String tableNamePattern, String columnNamePattern, boolean keysOnly) throws Exception
  {
    ArrayList<Object[]> list = new ArrayList<Object[]>();
    for (TableInfo t : source.getTables())
    {
      String schema = t.getProperty("SchemaName");
      if (!like(schemaPattern, schema) || !like(tableNamePattern, t.getName()))
        continue;
      // Both counters restart for each table. position counts every column, including those the
      // column pattern later skips, so ORDINAL_POSITION is the column's place in the table rather
      // than in the result.
      int position = 0;
      short keySeq = 0;
      for (ResultRow c : source.readColumns(schema, t.getName()))
      {
        position++;
        String name = c.getValue("ColumnName");
        // Only the text "true", in any case, marks a key; a missing or other value counts as not a
        // key.
        boolean key = "true".equalsIgnoreCase(c.getValue("IsKey"));
        // keySeq is pre-incremented, so it starts at 1. For columns A (key), B, C (key) the rows
        // get KEY_SEQ 1 for A and 2 for C. PK_NAME is left null.
        if (keysOnly && key)
          list.add(new Object[] {server.getCatalog(), schema, t.getName(), name, Short.valueOf(++keySeq), null});
        // In key mode every column stops here, whether or not it was a key, so key mode never
        // produces a full column row.
        if (keysOnly || !like(columnNamePattern, name))
          continue;
        String typeName = c.getValue("DataTypeName");
        boolean nullable = "true".equalsIgnoreCase(c.getValue("IsNullable"));
        // NumericPrecision is used when ColumnSize has no value, so numeric columns still report a
        // COLUMN_SIZE.
        Integer size = toInt(StringUtil.valueOrDefault(c.getValue("ColumnSize"), c.getValue("NumericPrecision")));
        // Twenty-four entries, aligned position by position with getColumns' names. NUM_PREC_RADIX
        // is fixed at 10, NULLABLE uses the interface's columnNullable and columnNoNulls
        // constants, and IS_AUTOINCREMENT and IS_GENERATEDCOLUMN are always "NO".
        list.add(new Object[] {server.getCatalog(), schema, t.getName(), name, AisMetadataSource.sqlType(typeName), typeName, size, null,
            toInt(c.getValue("NumericScale")), 10, nullable ? columnNullable : columnNoNulls, c.getValue("Description"), null, null, null, null,
            position, nullable ? "YES" : "NO", null, null, null, null, "NO", "NO"});
      }
    }
    return list;
  }

  public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
  {
    try
    {
      // These names must stay in the same order and count as the array built in columnRows, or
      // values land under the wrong headings.
      return rows(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH",
          "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH",
          "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN"},
          columnRows(schemaPattern, tableNamePattern, columnNamePattern, false).toArray(new Object[0][]));
    }
    catch (Exception e)
    {
      throw fail(e);
    }
  }

  public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
  {
    try
    {
      // schema and table are passed on as patterns, so a "%" or "_" in them can match more than
      // one table; null for either matches all.
      return rows(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME"},
          columnRows(schema, table, null, true).toArray(new Object[0][]));
    }
    catch (Exception e)
    {
      throw fail(e);
    }
  }

  public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
  {
    try
    {
      ArrayList<Object[]> list = new ArrayList<Object[]>();
      // Without ExposeBusinessFunctions the loop runs over an empty array, so the result still
      // carries its headers but has no rows.
      for (ProcedureRecord p : exposesProcedures() ? source.getProcedures() : new ProcedureRecord[0])
      {
        if (like(schemaPattern, p.getSchema()) && like(procedureNamePattern, p.getName()))
          list.add(new Object[] {p.getCatalog(), p.getSchema(), p.getName(), null, null, null, p.getProperty("Description"), (short) procedureReturnsResult, p.getName()});
      }
      return rows(new String[] {"PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "RESERVED1", "RESERVED2", "RESERVED3", "REMARKS", "PROCEDURE_TYPE", "SPECIFIC_NAME"},
          list.toArray(new Object[0][]));
    }
    catch (Exception e)
    {
      throw fail(e);
    }
  }

  public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException
  {
    try
    {
      ArrayList<Object[]> list = new ArrayList<Object[]>();
      for (ProcedureRecord p : exposesProcedures() ? source.getProcedures() : new ProcedureRecord[0])
      {
        if (!like(schemaPattern, p.getSchema()) || !like(procedureNamePattern, p.getName()))
          continue;
        // As in columnRows, position is counted before the column pattern is applied, so
        // ORDINAL_POSITION keeps the parameter's place in the full list.
        int position = 0;
        // One row per parameter: getParameters merges one listed as input and as result into an in-out one.
        for (ControlConfig c : source.getParameters(p))
        {
          String name = c.getFieldName();
          String typeName = c.getProperty("DataTypeName");
          position++;
          if (!like(columnNamePattern, name))
            continue;
          // Only "true", in any case, marks a parameter as required; required maps to
          // procedureNoNulls and IS_NULLABLE "NO".
          boolean required = "true".equalsIgnoreCase(c.getProperty("IsRequired"));
          // Unboxed and narrowed to short below only when present; a null scale stays null.
          Integer scale = toInt(c.getProperty("NumericScale"));
          // Twenty entries in the order of the names below. The io type and radix are cast to
          // short so they are typed SMALLINT, and LENGTH is always null.
          list.add(new Object[] {p.getCatalog(), p.getSchema(), p.getName(), name, (short) c.getIoType(),
              c.getDataType(), typeName, toInt(StringUtil.valueOrDefault(c.getProperty("ColumnSize"), c.getProperty("NumericPrecision"))), null,
              scale == null ? null : (short) (int) scale, (short) 10, (short) (required ? procedureNoNulls : procedureNullable),
              c.getProperty("Description"), null, null, null, null, position, required ? "NO" : "YES", p.getName()});
        }
      }
      return rows(new String[] {"PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME", "PRECISION", "LENGTH",
          "SCALE", "RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME"},
          list.toArray(new Object[0][]));
    }
    catch (Exception e)
    {
      throw fail(e);
    }
  }

  public String getDriverName() throws SQLException { return "JD Edwards AIS JDBC Driver"; }
  /**
   * Built from the two numbers below, giving "26.0".
   */
  public String getDriverVersion() throws SQLException { return getDriverMajorVersion() + "." + getDriverMinorVersion(); }
  public int getDriverMajorVersion() { return 26; }
  public int getDriverMinorVersion() { return 0; }
  public String getDatabaseProductName() throws SQLException { return "JD Edwards AIS"; }
  public String getDatabaseProductVersion() throws SQLException { return ""; }
  /**
   * Read from the handler behind the stored connection.
   */
  public String getURL() throws SQLException { return ConnectionUtils.getHandler(connection).getUrl(); }
  /**
   * Taken from the server's User property.
   */
  public String getUserName() throws SQLException { return server.getProperty("User"); }
  /**
   * Identifiers are quoted with a double quote.
   */
  public String getIdentifierQuoteString() throws SQLException { return "\""; }
  public String getCatalogSeparator() throws SQLException { return "."; }
  public String getCatalogTerm() throws SQLException { return "catalog"; }
  public String getSchemaTerm() throws SQLException { return "schema"; }
  public String getProcedureTerm() throws SQLException { return "procedure"; }
  public Connection getConnection() throws SQLException { return connection; }
  /**
   * The driver reports the whole connection as read-only.
   */
  public boolean isReadOnly() throws SQLException { return true; }
  public boolean allTablesAreSelectable() throws SQLException { return true; }
  public boolean allProceduresAreCallable() throws SQLException { return true; }
  /**
   * Follows the same ExposeBusinessFunctions property that gates the procedure listings, so the
   * two always agree.
   */
  public boolean supportsStoredProcedures() throws SQLException { return exposesProcedures(); }
  public boolean supportsSchemasInDataManipulation() throws SQLException { return true; }
  public boolean supportsSchemasInProcedureCalls() throws SQLException { return true; }
  public boolean supportsSchemasInTableDefinitions() throws SQLException { return true; }
  public boolean supportsCatalogsInDataManipulation() throws SQLException { return true; }
  public boolean supportsCatalogsInProcedureCalls() throws SQLException { return true; }
  public boolean supportsCatalogsInTableDefinitions() throws SQLException { return true; }
  /**
   * Both this and unwrap test this object against iface, so isWrapperFor is true exactly when
   * unwrap's cast succeeds.
   */
  public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
  public <T> T unwrap(Class<T> iface) throws SQLException { return iface.cast(this); }
  public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
  public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
  public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
  public boolean deletesAreDetected(int type) throws SQLException { return false; }
  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
  public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }
  /**
   * rows with no row arguments gives a result with one VARCHAR column named EMPTY and zero rows;
   * every EMPTY result below is built the same way.
   */
  public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { return rows(new String[] {"EMPTY"}); }
  public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException { return rows(new String[] {"EMPTY"}); }
  public ResultSet getClientInfoProperties() throws SQLException { return rows(new String[] {"EMPTY"}); }
  public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException { return rows(new String[] {"EMPTY"}); }
  public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException { return rows(new String[] {"EMPTY"}); }
  public int getDatabaseMajorVersion() throws SQLException { return 0; }
  public int getDatabaseMinorVersion() throws SQLException { return 0; }
  /**
   * No isolation level, in line with supportsTransactions returning false.
   */
  public int getDefaultTransactionIsolation() throws SQLException { return Connection.TRANSACTION_NONE; }
  public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException { return rows(new String[] {"EMPTY"}); }
  public String getExtraNameCharacters() throws SQLException { return ""; }
  public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { return rows(new String[] {"EMPTY"}); }
  public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { return rows(new String[] {"EMPTY"}); }
  public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException { return rows(new String[] {"EMPTY"}); }
  public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException { return rows(new String[] {"EMPTY"}); }
  public int getJDBCMajorVersion() throws SQLException { return 0; }
  public int getJDBCMinorVersion() throws SQLException { return 0; }
  /**
   * A zero for these maximums means, under the JDBC contract, that there is no limit or the limit
   * is not known.
   */
  public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
  public int getMaxCatalogNameLength() throws SQLException { return 0; }
  public int getMaxCharLiteralLength() throws SQLException { return 0; }
  public int getMaxColumnNameLength() throws SQLException { return 0; }
  public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
  public int getMaxColumnsInIndex() throws SQLException { return 0; }
  public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
  public int getMaxColumnsInSelect() throws SQLException { return 0; }
  public int getMaxColumnsInTable() throws SQLException { return 0; }
  public int getMaxConnections() throws SQLException { return 0; }
  public int getMaxCursorNameLength() throws SQLException { return 0; }
  public int getMaxIndexLength() throws SQLException { return 0; }
  public int getMaxProcedureNameLength() throws SQLException { return 0; }
  public int getMaxRowSize() throws SQLException { return 0; }
  public int getMaxSchemaNameLength() throws SQLException { return 0; }
  public int getMaxStatementLength() throws SQLException { return 0; }
  public int getMaxStatements() throws SQLException { return 0; }
  public int getMaxTableNameLength() throws SQLException { return 0; }
  public int getMaxTablesInSelect() throws SQLException { return 0; }
  public int getMaxUserNameLength() throws SQLException { return 0; }
  public String getNumericFunctions() throws SQLException { return ""; }
  public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { return rows(new String[] {"EMPTY"}); }
  public int getResultSetHoldability() throws SQLException { return 0; }
  /**
   * ROWID values are reported as unsupported.
   */
  public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }
  public String getSQLKeywords() throws SQLException { return ""; }
  public int getSQLStateType() throws SQLException { return 0; }
  public String getSearchStringEscape() throws SQLException { return ""; }
  public String getStringFunctions() throws SQLException { return ""; }
  public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { return rows(new String[] {"EMPTY"}); }
  public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { return rows(new String[] {"EMPTY"}); }
  public String getSystemFunctions() throws SQLException { return ""; }
  public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { return rows(new String[] {"EMPTY"}); }
  public String getTimeDateFunctions() throws SQLException { return ""; }
  public ResultSet getTypeInfo() throws SQLException { return rows(new String[] {"EMPTY"}); }
  public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException { return rows(new String[] {"EMPTY"}); }
  public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { return rows(new String[] {"EMPTY"}); }
  public boolean insertsAreDetected(int type) throws SQLException { return false; }
  public boolean isCatalogAtStart() throws SQLException { return false; }
  public boolean locatorsUpdateCopy() throws SQLException { return false; }
  public boolean nullPlusNonNullIsNull() throws SQLException { return false; }
  public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
  public boolean nullsAreSortedAtStart() throws SQLException { return false; }
  public boolean nullsAreSortedHigh() throws SQLException { return false; }
  public boolean nullsAreSortedLow() throws SQLException { return false; }
  public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
  public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
  public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
  public boolean ownDeletesAreVisible(int type) throws SQLException { return false; }
  public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }
  public boolean ownUpdatesAreVisible(int type) throws SQLException { return false; }
  public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean storesMixedCaseIdentifiers() throws SQLException { return false; }
  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }
  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean supportsANSI92EntryLevelSQL() throws SQLException { return false; }
  public boolean supportsANSI92FullSQL() throws SQLException { return false; }
  public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
  public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
  public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
  public boolean supportsBatchUpdates() throws SQLException { return false; }
  public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
  public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
  public boolean supportsColumnAliasing() throws SQLException { return false; }
  public boolean supportsConvert() throws SQLException { return false; }
  public boolean supportsConvert(int fromType, int toType) throws SQLException { return false; }
  public boolean supportsCoreSQLGrammar() throws SQLException { return false; }
  public boolean supportsCorrelatedSubqueries() throws SQLException { return false; }
  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
  public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
  public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
  public boolean supportsExpressionsInOrderBy() throws SQLException { return false; }
  public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
  public boolean supportsFullOuterJoins() throws SQLException { return false; }
  public boolean supportsGetGeneratedKeys() throws SQLException { return false; }
  public boolean supportsGroupBy() throws SQLException { return false; }
  public boolean supportsGroupByBeyondSelect() throws SQLException { return false; }
  public boolean supportsGroupByUnrelated() throws SQLException { return false; }
  public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
  public boolean supportsLikeEscapeClause() throws SQLException { return false; }
  public boolean supportsLimitedOuterJoins() throws SQLException { return false; }
  public boolean supportsMinimumSQLGrammar() throws SQLException { return false; }
  public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
  public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean supportsMultipleOpenResults() throws SQLException { return false; }
  public boolean supportsMultipleResultSets() throws SQLException { return false; }
  public boolean supportsMultipleTransactions() throws SQLException { return false; }
  public boolean supportsNamedParameters() throws SQLException { return false; }
  public boolean supportsNonNullableColumns() throws SQLException { return false; }
  public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
  public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
  public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return false; }
  public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return false; }
  public boolean supportsOrderByUnrelated() throws SQLException { return false; }
  public boolean supportsOuterJoins() throws SQLException { return false; }
  public boolean supportsPositionedDelete() throws SQLException { return false; }
  public boolean supportsPositionedUpdate() throws SQLException { return false; }
  public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException { return false; }
  public boolean supportsResultSetHoldability(int holdability) throws SQLException { return false; }
  public boolean supportsResultSetType(int type) throws SQLException { return false; }
  public boolean supportsSavepoints() throws SQLException { return false; }
  public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
  public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
  public boolean supportsSelectForUpdate() throws SQLException { return false; }
  public boolean supportsStatementPooling() throws SQLException { return false; }
  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }
  public boolean supportsSubqueriesInComparisons() throws SQLException { return false; }
  public boolean supportsSubqueriesInExists() throws SQLException { return false; }
  public boolean supportsSubqueriesInIns() throws SQLException { return false; }
  public boolean supportsSubqueriesInQuantifieds() throws SQLException { return false; }
  public boolean supportsTableCorrelationNames() throws SQLException { return false; }
  public boolean supportsTransactionIsolationLevel(int level) throws SQLException { return false; }
  /**
   * No transactions, which matches the TRANSACTION_NONE default isolation and the read-only answer
   * above.
   */
  public boolean supportsTransactions() throws SQLException { return false; }
  public boolean supportsUnion() throws SQLException { return false; }
  public boolean supportsUnionAll() throws SQLException { return false; }
  public boolean updatesAreDetected(int type) throws SQLException { return false; }
  public boolean usesLocalFilePerTable() throws SQLException { return false; }
  public boolean usesLocalFiles() throws SQLException { return false; }
}
