package RalbeNor;

/** Checked error of the driver's API; carries the code of the ErrorInfo it was built from. */
public class ApiException extends Exception {

    private int code;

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
        this.code = info.getCode();
    }

    /** The error code, 0 when none was set. */
    public int getCode() {
        return code;
    }
}
