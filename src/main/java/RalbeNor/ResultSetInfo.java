/*
 * Holds a statement's last result in final fields: the catalog, schema and table it came from, its
 * rows, and a row count the caller passes in separately.
 */
package RalbeNor;

import java.util.List;

/** The last result of a statement: its table and rows, read by @@ROWCOUNT and SCOPE_IDENTITY. */
public class ResultSetInfo {

    private final String catalog;
    private final String schema;
    private final String table;
    private final List<ResultRow> rows;
    /**
     * This count is not taken from rows.size(), and the two are never checked against each other.
     */
    private final int rowCount;

    public ResultSetInfo(String catalog, String schema, String table, List<ResultRow> rows, int rowCount) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.rows = rows;
        this.rowCount = rowCount;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    public List<ResultRow> getRows() {
        return rows;
    }

    public int getRowCount() {
        return rowCount;
    }
}
