package RalbeNor;

/** Checked error of the driver's API; carries the ErrorInfo it was built from. */
public class ApiException extends Exception {

    private ErrorInfo info;

    public ApiException() {
    }

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }

    public ApiException(ErrorInfo info, Throwable cause) {
        super(info.getMessage(), cause);
        this.info = info;
    }

    public ErrorInfo getErrorInfo() {
        return info;
    }

    /** The error code, 0 when none was set. */
    public int getCode() {
        return info == null ? 0 : info.getCode();
    }
}
