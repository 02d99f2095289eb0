package RalbeNor;

import java.util.Hashtable;

/**
 * Registers an argument layout ("%s,i,f": string, uint32, boolean) under "request:field".
 */
final class FormatTable
{
    private FormatTable()
    {
    }

    @SuppressWarnings("unchecked")
    static void register(Hashtable table, String key, String layout)
    {
        table.put(key, layout);
    }
}
