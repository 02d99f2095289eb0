/*
 * Walks a DriverPropertyInfo array one row at a time and answers column reads from the current
 * element. Columns 1, 2 and any other unlisted number return null.
 */
package RalbeNor;

import java.sql.DriverPropertyInfo;

/**
 * A cursor over property definitions. Columns: 0 name, 3 default value, 4 choices (comma-joined),
 * 5 description, 6 required ("true"/"false").
 */
public class PropertyDefinitions {

    private final DriverPropertyInfo[] rows;
    /**
     * Starts before the first row, so next() must come first. Calling getColumn before that, or
     * after next() returns false, throws ArrayIndexOutOfBoundsException.
     */
    private int index = -1;

    public PropertyDefinitions(DriverPropertyInfo[] rows) {
        this.rows = rows;
    }

    public boolean next() {
        return ++index < rows.length;
    }

    public boolean isEnabled() {
        return true;
    }

    public String getColumn(int column) {
        DriverPropertyInfo row = rows[index];
        switch (column) {
            case 0:
                return row.name.trim();
            case 3:
                return row.value;
            case 4:
                // Null choices give an empty string; {"true","false"} gives "true,false".
                return row.choices == null ? "" : String.join(",", row.choices);
            case 5:
                return row.description;
            case 6:
                return String.valueOf(row.required);
            default:
                return null;
        }
    }
}
