package RalbeNor;

/** Factories for the errors of the SQL layer. */
public class SqlErrors {

    /** An error of the given category whose {n} placeholders are filled from args. */
    public static ApiException create(ErrorCategory category, String message, Object[] args) {
        return ApiExceptions.create(new ErrorInfo.Builder().message(ErrorInfo.format(message, args))
                .category(category).build());
    }

    /** An ApiException is returned as is; any other exception is wrapped with its message. */
    public static ApiException wrap(Exception e) {
        return e instanceof ApiException ? (ApiException) e : new ApiException(StringUtil.getMessage(e), e);
    }
}
