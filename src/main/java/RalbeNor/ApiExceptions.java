package RalbeNor;

/** Factories that turn an ErrorInfo, with or without a cause, into an ApiException. */
public class ApiExceptions {

    public static ApiException create(ErrorInfo info) {
        return new ApiException(info, null);
    }

    public static ApiException createWithCause(ErrorInfo info, Exception cause) {
        return new ApiException(info, cause);
    }

    public static ApiException createLogged(ErrorInfo info, Exception cause) {
        return new ApiException(info, cause);
    }

    public static ApiException createSevere(ErrorInfo info, Exception cause) {
        return new ApiException(info, cause);
    }

    /** Chains an ApiException behind a new one carrying the description's message. */
    public static ApiException rewrap(Exception cause, ErrorInfo info) {
        return new ApiException(info, cause);
    }

    /** Wraps any other exception under the description's message. */
    public static ApiException wrap(Exception cause, ErrorInfo info) {
        return new ApiException(info, cause);
    }
}
