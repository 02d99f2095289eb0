/*
 * Builds a table from system code to schema name for a connection and keeps it in the session
 * cache, so later calls reuse it. The DataModel property picks the path. If any entry is All,
 * codes and schema names come from the server map built by SystemCodeMapBuilder. Otherwise, the
 * listed modules resolve to codes through SystemCodeRegistry, and the SystemCodes property can add
 * more codes that are looked up in the server map. Every path stores entries through
 * putSchemaIfAbsent, which keeps the first schema seen for a code.
 */
package RalbeNor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

/// Loads and caches the mapping of JD Edwards 'system codes' to schemas.
///
public class SchemaMapLoader
{
    /// Returns the schema map for the current connection, using
    /// the session cache to store the schema map after it is loaded.
    ///
    /// @param connection connection
    /// @param dataSource data source
    /// @return schema map
    /// @throws ApiException on failure
    public static Hashtable<String, String> getSchemaMap(ServerConnection connection, DataSource dataSource) throws ApiException
    {
        SessionCache cache = connection.getSessionCache();
        // A null from the cache means no map has been stored under this key yet, so it is loaded
        // and put back under the same key.
        Hashtable<String, String> result = ConfigReader.get(cache, "SYSTEM_CODE_TO_SCHEMA_MAP", (Hashtable<String, String>)null);

        if (result == null)
        {
            result = loadSchemaMap(connection, dataSource);
            ConfigReader.put(cache, "SYSTEM_CODE_TO_SCHEMA_MAP", result);
        }

        return result;
    }

    private static Hashtable<String, String> loadSchemaMap(ServerConnection connection, DataSource dataSource) throws ApiException
    {
        // DataModel is split on commas into module names, which are compared without regard to
        // case.
        String[] moduleNames = ConfigSettings.split(connection.getProperty("DataModel"), true, ",");

        // All anywhere in the list overrides the other names. For example, "Logistics,All" takes
        // the all-modules path.
        if (containsAll(moduleNames))
        {
            return loadAllSchemaMap(connection, dataSource);
        }

        return buildSchemaMap(connection, dataSource, resolveModules(moduleNames), connection.getProperty("SystemCodes"));
    }

    /// Indicates whether the DataModel setting includes all modules.
    ///
    /// @param connection connection
    /// @return true if DataModel=All
    public static boolean includesAllModules(ServerConnection connection)
    {
        return containsAll(ConfigSettings.split(connection.getProperty("DataModel"), true, ","));
    }

    private static boolean containsAll(String[] moduleNames)
    {
        for (String key : moduleNames)
        {
            if (ConfigSettings.equalsIgnoreCase(key, "All"))
            {
                return true;
            }
        }

        return false;
    }

    private static ArrayList<String> resolveModules(String[] moduleNames) throws ApiException
    {
        ArrayList<String> systemCodes = new ArrayList<String>();
        ArrayList<String> unknownNames = new ArrayList<String>();
        boolean includesDefault = false;

        for (String moduleName : moduleNames)
        {
            // Standard only sets a flag here; it takes effect after the whole list is scanned.
            if (ConfigSettings.equalsIgnoreCase(moduleName, "Standard"))
            {
                includesDefault = true;
                continue;
            }

            ArrayList<String> codes = SystemCodeRegistry.getCodes(moduleName);

            if (codes == null)
            {
                // Unknown names are collected so that a single error lists them all, joined by
                // commas.
                unknownNames.add(moduleName);
                continue;
            }

            // Codes may repeat across modules; repeats are dropped later because putSchemaIfAbsent
            // keeps only the first entry for a code.
            for(String code : codes)
            {
                systemCodes.add(code);
            }
        }

        // Standard returns every registered code before unknown names are checked, so
        // "Standard,Bogus" succeeds without an error.
        if (includesDefault)
        {
            return SystemCodeRegistry.getAllCodes();
        }

        if (!unknownNames.isEmpty())
        {
            throw JdeErrors.dataSourceError("'{0}' is not a valid DataModel value or comma-separated list of values. Set DataModel to Standard, ALL, or to one or more module names such as FinancialManagement or Logistics.", ConfigSettings.join(",", unknownNames));
        }

        return systemCodes;
    }

    private static Hashtable<String, String> loadAllSchemaMap(ServerConnection connection, DataSource dataSource) throws ApiException
    {
        Hashtable<String, String> schemaMap = new SystemCodeMapBuilder(connection).build(dataSource);
        Hashtable<String, String> result = new Hashtable<String, String>();
        HashSet<String> seen = new HashSet<String>();

        for (String systemCode : ConfigSettings.keysOf(schemaMap))
        {
            // Each server schema name is normalized by resolveSchema, which falls back to a
            // default name when normalization leaves it empty.
            putSchemaIfAbsent(result, seen, systemCode, resolveSchema(schemaMap.get(systemCode), systemCode));
        }

        return result;
    }

    private static Hashtable<String, String> buildSchemaMap(ServerConnection connection, DataSource dataSource, ArrayList<String> systemCodes, String optionalSystemCodes) throws ApiException
    {
        Hashtable<String, String> result = new Hashtable<String, String>();
        HashSet<String> seen = new HashSet<String>();

        for(String systemCode : systemCodes)
        {
            // Module codes use the registry's name for the code and are stored before the optional
            // codes, so they win when a code appears in both.
            putSchemaIfAbsent(result, seen, systemCode, SystemCodeRegistry.getCodeName(systemCode));
        }

        // Without SystemCodes, the server map is never built on this path.
        if (ConfigSettings.isEmpty(optionalSystemCodes))
        {
            return result;
        }

        Hashtable<String, String> schemaMap = new SystemCodeMapBuilder(connection).build(dataSource);

        for(String systemCode : splitSystemCodes(optionalSystemCodes))
        {
            String schema = schemaMap.get(systemCode);

            if (schema == null)
            {
                // An optional code missing from the server map fails the whole load, and
                // getSchemaMap then leaves before its cache put, so nothing is cached.
                throw JdeErrors.dataSourceError("'{0}' is not a valid JD Edwards system code. Verify the value in the SystemCodes connection property.", systemCode);
            }

            putSchemaIfAbsent(result, seen, systemCode, resolveSchema(schema, systemCode));
        }

        return result;
    }

    private static void putSchemaIfAbsent(Hashtable<String, String> result, HashSet<String> seen, String systemCode, String schema)
    {
        // Skips empty schema names and codes already present; the seen set shared across one build
        // is passed to makeUnique with each stored name.
        if (!result.containsKey(systemCode) && !ConfigSettings.isEmpty(schema))
        {
            result.put(systemCode, ConfigSettings.makeUnique(seen, schema, true));
        }
    }

    private static ArrayList<String> splitSystemCodes(String optionalSystemCodes)
    {
        ArrayList<String> result = new ArrayList<String>();

        for(String systemCode : ConfigSettings.split(optionalSystemCodes, true, ","))
        {
            // Each code is trimmed because Hashtable lookups in the server map match keys exactly.
            result.add(ConfigSettings.trim(systemCode));
        }

        return result;
    }

    private static String resolveSchema(String schemaName, String systemCode)
    {
        schemaName = AisHelper.toIdentifier(schemaName);
        return ConfigSettings.isEmpty(schemaName) ? SystemCodeRegistry.defaultCodeName(systemCode) : schemaName;
    }
}
