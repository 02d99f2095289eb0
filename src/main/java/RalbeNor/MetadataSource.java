package RalbeNor;

/// Provides access to table and column metadata.
///
public interface MetadataSource extends ProviderBase
{
    /// Returns metadata for the specified table.
    ///
    /// @param catalog catalog name
    /// @param schema schema name
    /// @param table table name
    /// @return table metadata
    /// @throws Exception on failure
    TableInfo getTableMetadata(String catalog, String schema, String table) throws Exception;

    /// Returns an array of metadata for columns of the specified table.
    ///
    /// @param catalog catalog name
    /// @param schema schema name
    /// @param table table name
    /// @return column metadata
    /// @throws Exception on failure
    ExecutionContext[] getColumnMetadata(String catalog, String schema, String table) throws Exception;
}
