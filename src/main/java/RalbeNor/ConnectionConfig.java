package RalbeNor;

import java.util.Hashtable;

/** What a connection is built from: its normalised properties. */
public class ConnectionConfig {

    private final Hashtable properties;

    public ConnectionConfig(Hashtable properties) {
        this.properties = properties;
    }

    /** Normalised names (lowercase, no spaces or underscores) to String or InputStream values. */
    public Hashtable getProperties() {
        return properties;
    }
}
