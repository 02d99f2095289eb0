package RalbeNor;

import java.util.Hashtable;

/** Makes the configuration a connection is built from; no configuration is registered by connection string. */
public class ConnectionRegistry {

    private static final ConnectionRegistry INSTANCE = new ConnectionRegistry();

    public static ConnectionRegistry getInstance() {
        return INSTANCE;
    }

    /** The registered configuration of the connection string: none is registered ahead of a connect, so null. */
    public Object find(String database) {
        return null;
    }

    /** The configuration of a connection: its properties (the source, path and logged properties are not kept). */
    public ConnectionConfig createConfig(String source, String fullPath, Hashtable props, Hashtable alwaysLogProps) {
        return new ConnectionConfig(props);
    }
}
