package RalbeNor;

/** The scope of one forwarded JDBC call, opened and closed around it. */
public final class CallScope implements AutoCloseable {

    public static CallScope open() {
        return new CallScope();
    }

    @Override
    public void close() {
    }
}
