package RalbeNor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The record buffer of an AIS call: input values read with getString, the current incoming record
 * (getRow), and the rows written with setValue and addRow.
 */
public class DataSource {

    private final Hashtable<String, String> inputs = new Hashtable<String, String>();
    private final List<ResultRow> rows = new ArrayList<ResultRow>();
    private ResultRow row = new ResultRow();
    private ResultRow pending = new ResultRow();

    public String getString(String name) {
        return inputs.get(name);
    }

    public void setString(String name, String value) {
        if (value != null) {
            inputs.put(name, value);
        }
    }

    /** Sets a value of the row being written; a null value leaves it unset. */
    public void setValue(String name, String value) throws ApiException {
        if (value != null) {
            pending.put(name, value);
        }
    }

    /** Commits the row being written and starts a new one. */
    public void addRow() throws ApiException {
        rows.add(pending);
        pending = new ResultRow();
    }

    /** The current incoming record. */
    public ResultRow getRow() {
        return row;
    }

    public void setRow(ResultRow row) {
        this.row = row;
    }

    public List<ResultRow> getRows() {
        return rows;
    }
}
