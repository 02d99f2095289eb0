package RalbeNor;

import java.util.Hashtable;

/**
 * Collects the error a response reports in its body (HTTP 200): PagedResult reads the message and
 * code at the given paths ("errormessagepath", "errorcodepath") and keeps the error here.
 */
public class ErrorCallback {

    private final Hashtable<String, String[]> errorPaths;
    private ApiException exception;

    public ErrorCallback(Hashtable<String, String[]> errorPaths) {
        this.errorPaths = errorPaths;
    }

    public Hashtable<String, String[]> getErrorPaths() {
        return errorPaths;
    }

    public void setException(ApiException exception) {
        this.exception = exception;
    }

    /** The error the response reported, null when it reported none. */
    public ApiException getException() {
        return exception;
    }
}
