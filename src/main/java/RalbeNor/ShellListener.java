package RalbeNor;

/**
 * Receives the messages and the output of a ShellSession.
 */
public interface ShellListener
{
    void info(int code, String message);

    void debug(int code, String message);

    void error(int code, String message);

    /** The bytes as they came from the server. */
    void rawOutput(byte[] data);

    /** The bytes after StripANSI (the same as rawOutput when it is off). */
    void output(byte[] data);
}
