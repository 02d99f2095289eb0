package RalbeNor;

import java.util.Hashtable;

/** Connection configurations by connection string. */
public class ConnectionRegistry {

    private static final ConnectionRegistry INSTANCE = new ConnectionRegistry();

    private final Hashtable<String, ConnectionConfig> configs = new Hashtable<String, ConnectionConfig>();

    public static ConnectionRegistry getInstance() {
        return INSTANCE;
    }

    /** The registered configuration of the connection string, or null. */
    public Object find(String database) {
        return database == null ? null : configs.get(database);
    }

    public ConnectionConfig createConfig(String source, String fullPath, Hashtable props, Hashtable alwaysLogProps) {
        return new ConnectionConfig(source, fullPath, props, alwaysLogProps);
    }
}
