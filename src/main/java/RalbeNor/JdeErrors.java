package RalbeNor;

import java.util.Hashtable;

/**
 * JdeErrors : builds {@link ApiException} instances for JD Edwards errors.
 * Callers hand over a message key and its arguments; the key is resolved
 * through this class, which acts as the {@link MessageResolver}.
 *
 * @see ApiException
 * @see MessageResolver
 * @see ErrorInfo.Builder
 */
public class JdeErrors implements MessageResolver {

    /** Shared resolver instance. */
    public static JdeErrors INSTANCE = new JdeErrors();

    /**
     * Lookup table for translate. It starts empty, so every key resolves to itself until entries
     * are added.
     */
    private final Hashtable<String, String> messages;

    /**
     * INSTANCE is read on every builder call, so replacing it changes the resolver used by later
     * builders.
     */
    protected JdeErrors() {
        messages = new Hashtable<>();
    }

    @Override
    public String translate(String bundle, String key) {
        // The key itself is the fallback text. Other bundles, unknown keys and empty entries all
        // return the key unchanged. bundle must not be null, since it is the receiver of equals.
        String result = key;

        if (bundle.equals(MessageBundles.DEFAULT)) {
            String localized = messages.get(key);
            if (!StringUtil.isEmpty(localized)) {
                result = localized;
            }
        }
        return result;
    }

    /**
     * Creates an {@link ErrorInfo.Builder} pre-wired to the JDE resolver.
     *
     * @param key  message key
     * @param args positional arguments for the message
     * @return a ready-to-use builder
     */
    public static ErrorInfo.Builder builder(String key, Object... args) {
        return new ErrorInfo.Builder().message(INSTANCE, key, args);
    }

    /** Appends the cause's own message to the caller's description when it differs. */
    public static String withCause(String key, Exception cause) {
        String causeText = StringUtil.getMessage(cause);
        // Appends only a non-empty cause text that differs from the key. For example, "Login
        // failed" with cause "bad password" gives "Login failed (bad password)", but "Timeout"
        // with cause "Timeout" stays "Timeout".
        if (!StringUtil.isEmpty(causeText) && !causeText.equals(key)) {
            key = key + " (" + causeText + ")";
        }
        return key;
    }

    /** Creates a data-source error. */
    public static ApiException dataSourceError(String key, Object... args) {
        // No cause is attached. The error is classed as DATA_SOURCE with code 327683.
        return ApiExceptions.create(builder(key, args)
                .category(ErrorCategory.DATA_SOURCE)
                .code(327683)
                .build());
    }

    /** Wraps an arbitrary exception as a metadata-classified ApiException. */
    public static ApiException wrapError(Exception cause, String key, Object... args) {
        // Unlike the HTTP helpers, this sets no code and finishes with create().
        return wrapWithBuilder(cause, builder(key, args)
                .category(ErrorCategory.METADATA)
                .create());
    }

    /** Reports a stored-procedure execution failure. */
    public static ApiException storedProcedureError(Exception cause, String procName) {
        // procName fills {0} and the cleaned cause message fills {1}.
        return wrapWithBuilder(cause,
                builder("Failed to execute successfully the {0} stored procedure: {1}",
                        procName, StringUtil.cleanMessage(StringUtil.getMessage(cause)))
                        .create());
    }

    /** Reports a date value that could not be parsed. */
    public static ApiException invalidDateError(Exception cause, String value) {
        return wrapWithBuilder(cause,
                builder("Invalid date format: {0}. Unable to parse the date.", value)
                        .create());
    }

    /** Whether the exception carries HTTP status 503 or 403. */
    public static boolean isRetryableStatus(ApiException throwable) {
        boolean transientCondition = false;
        if (throwable instanceof ServiceException) {
            // The status is compared as text. Any other exception type, or a status other than
            // exactly "503" or "403", yields false.
            String status = ((ServiceException) throwable).getProperty("http.status_code");
            transientCondition = StringUtil.areEqual(status, "503")
                    || StringUtil.areEqual(status, "403");
        }
        return transientCondition;
    }

    /** Marks a {@link ServiceException} as fatal unless its status is retryable. */
    public static ApiException applyRetryFlag(ApiException throwable) {
        // Returns the same object. A ServiceException with status 503 or 403 is marked not fatal,
        // any other ServiceException is marked fatal, and other types are untouched.
        if (throwable instanceof ServiceException) {
            ((ServiceException) throwable).setFatal(!isRetryableStatus(throwable));
        }
        return throwable;
    }

    /** HTTP error with code 262147. */
    public static ApiException httpError(Exception cause, String key, Object... args) {
        return wrapWithBuilder(cause, builder(key, args)
                .category(ErrorCategory.HTTP)
                .code(262147)
                .build());
    }

    /** HTTP error with code 262146, created together with its cause. */
    public static ApiException httpErrorWithCause(Exception cause, String key, Object... args) {
        // Bypasses wrapWithBuilder, so the cause is handed to createWithCause even when it is
        // already an ApiException.
        return ApiExceptions
                .createWithCause(builder(key, args)
                                .category(ErrorCategory.HTTP)
                                .code(262146)
                                .build(),
                        cause);
    }

    /** HTTP error with code 262146. */
    public static ApiException httpErrorCode(Exception cause, String key, Object... args) {
        return wrapWithBuilder(cause, builder(key, args)
                .category(ErrorCategory.HTTP)
                .code(262146)
                .build());
    }

    /** HTTP error with code 262147. */
    public static ApiException httpErrorSilent(Exception cause, String key, Object... args) {
        return wrapWithBuilder(cause, builder(key, args)
                .category(ErrorCategory.HTTP)
                .code(262147)
                .build());
    }

    /** HTTP error with code 262147, created together with its cause. */
    public static ApiException httpErrorLogged(Exception cause, String key, Object... args) {
        // Like httpError, but goes through createLogged with the cause instead of wrapWithBuilder.
        return ApiExceptions
                .createLogged(builder(key, args)
                                .category(ErrorCategory.HTTP)
                                .code(262147)
                                .build(),
                        cause);
    }

    /** HTTP error with code 262149, created together with its cause. */
    public static ApiException httpErrorSevere(Exception cause, String key, Object... args) {
        // Code 262149 matches internalServerError, but here the cause goes to createSevere
        // directly.
        return ApiExceptions
                .createSevere(builder(key, args)
                                .category(ErrorCategory.HTTP)
                                .code(262149)
                                .build(),
                        cause);
    }

    /**
     * If the cause is itself an ApiException, chains it forward; otherwise wraps it
     * with the given description.
     */
    public static ApiException wrapWithBuilder(Exception cause, ErrorInfo description) {
        // Every wrapping helper above depends on this split: ApiException causes go through rewrap
        // and all other causes through wrap.
        return cause instanceof ApiException
                ? ApiExceptions.rewrap(cause, description)
                : ApiExceptions.wrap(cause, description);
    }

    /** Internal error of the JD Edwards server; uses the cause's message when it has one. */
    public static ApiException internalServerError(Exception cause) {
        // An empty cause message falls back to the fixed server-error text, which then serves as
        // the message key.
        return wrapWithBuilder(cause,
                builder(StringUtil.valueOrDefault(StringUtil.getMessage(cause), "The JD Edwards Server encountered an internal error and could not process the request."))
                        .category(ErrorCategory.HTTP)
                        .code(262149)
                        .build());
    }

    /** Request rejected by the JD Edwards server. */
    public static ApiException requestRejected(Exception cause) {
        return wrapWithBuilder(cause,
                builder("The JD Edwards Server rejected the request: {0}", StringUtil.getMessage(cause))
                        .category(ErrorCategory.HTTP)
                        .code(262146)
                        .build());
    }
}
