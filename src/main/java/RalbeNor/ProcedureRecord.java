/*
 * Keeps a procedure's catalog, schema and name fixed from construction, plus a table of string
 * properties that callers fill and read by key.
 */
package RalbeNor;

import java.util.Hashtable;

/// A stored procedure (a JD Edwards business function): catalog, schema, name and `other:*` properties
/// such as `other:internalfunctionname`.
///
public class ProcedureRecord
{
    private final String catalog;
    private final String schema;
    private final String name;
    private final Hashtable<String, String> properties = new Hashtable<String, String>();

    public ProcedureRecord(String catalog, String schema, String name)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    public String getCatalog() { return catalog; }

    public String getSchema() { return schema; }

    public String getName() { return name; }

    public String getProperty(String key) { return properties.get(key); }

    public void setProperty(String key, String value)
    {
        // Null values are skipped because Hashtable rejects them. A null leaves any earlier value
        // for that key in place, and getProperty returns null for an absent key.
        if (value != null)
            properties.put(key, value);
    }
}
