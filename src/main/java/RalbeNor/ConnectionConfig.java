package RalbeNor;

import java.util.Hashtable;

/** What a connection is built from: its source, connection string and normalised properties. */
public class ConnectionConfig {

    private final String source;
    private final String connectionString;
    private final Hashtable properties;
    private final Hashtable alwaysLogProperties;

    public ConnectionConfig(String source, String connectionString, Hashtable properties, Hashtable alwaysLogProperties) {
        this.source = source;
        this.connectionString = connectionString;
        this.properties = properties;
        this.alwaysLogProperties = alwaysLogProperties;
    }

    public String getSource() {
        return source;
    }

    public String getConnectionString() {
        return connectionString;
    }

    /** Normalised names (lowercase, no spaces or underscores) to String or InputStream values. */
    public Hashtable getProperties() {
        return properties;
    }

    public Hashtable getAlwaysLogProperties() {
        return alwaysLogProperties;
    }
}
