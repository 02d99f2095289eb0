package RalbeNor;

/** Message and code of an error; built with ErrorInfo.Builder. */
public class ErrorInfo {

    private final String message;
    private final int code;

    ErrorInfo(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    /** Replaces each {n} with the n-th argument; quotes are kept as written. */
    public static String format(String text, Object... args) {
        if (text == null || args == null) {
            return text;
        }
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }

    public static class Builder {
        private String message;
        private int code;

        /** Translates the key through the resolver's default bundle, then fills its {n} arguments. */
        public Builder message(MessageResolver resolver, String key, Object... args) {
            this.message = format(resolver.translate(MessageBundles.DEFAULT, key), args);
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        /** The area the error comes from; nothing reads it, so it is not kept. */
        public Builder category(ErrorCategory category) {
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public ErrorInfo build() {
            return new ErrorInfo(message, code);
        }

        public ErrorInfo create() {
            return build();
        }
    }
}
