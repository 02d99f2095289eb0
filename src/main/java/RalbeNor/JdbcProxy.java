package RalbeNor;

/** A JDBC object that forwards to a wrapped implementation. */
public interface JdbcProxy {

    /** The wrapped object. */
    <T> T getImpl();

    /** Whether the wrapped object is an instance of the class. */
    boolean isProxyFor(Class<?> c);
}
