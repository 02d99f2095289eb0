package RalbeNor;

/** The connection as the AIS files see it. */
public interface ServerConnection {

    /** A connection property; the name is normalised (spaces and underscores dropped, case folded). */
    String getProperty(String name);

    SessionCache getSessionCache();

    String getCatalog();

    /** Appends a SQLWarning whose text is msg with its {n} placeholders filled from params. */
    void report(int severity, MessageCode code, String msg, Object... params);

    ResultSetInfo getResultSetInfo();
}
