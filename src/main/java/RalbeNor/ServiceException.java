/*
 * An error reported by the server, with string properties such as the HTTP status code and a fatal
 * flag that starts as true.
 */
package RalbeNor;

import java.util.Hashtable;

/** An error answered by the AIS server; keeps properties such as http.status_code. */
public class ServiceException extends ApiException {

    private final Hashtable<String, String> properties = new Hashtable<>();
    private boolean fatal = true;

    public ServiceException(ErrorInfo info, Throwable cause) {
        super(info, cause);
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        // A null value is skipped, because Hashtable rejects null, so any earlier value for that
        // name stays.
        if (value != null) {
            properties.put(name, value);
        }
    }

    public boolean isFatal() {
        return fatal;
    }

    public void setFatal(boolean fatal) {
        this.fatal = fatal;
    }
}
