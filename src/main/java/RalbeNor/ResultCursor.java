/*
 * A row source that fetches rows, reports whether more rows remain, and closes.
 */
package RalbeNor;

public interface ResultCursor {
    Row fetchRow(int maxRows)
            throws ApiException;

    boolean hasMoreRows()
            throws ApiException;

    void close()
            throws ApiException;
}
