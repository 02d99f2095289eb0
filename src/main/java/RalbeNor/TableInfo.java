/*
 * Holds a table's fixed name and a map of string properties that getProperty and setProperty read
 * and write by name.
 */
package RalbeNor;

import java.util.Hashtable;

/** A table record: its name and `other:*` properties such as other:tableinternalname. */
public class TableInfo {

    private final String name;
    private final Hashtable<String, String> properties = new Hashtable<String, String>();

    public TableInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        // Hashtable rejects null values, so a null is skipped and any earlier value of that name
        // stays.
        if (value != null) {
            properties.put(name, value);
        }
    }
}
