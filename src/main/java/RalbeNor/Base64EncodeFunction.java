/*
 * Implements the BASE64_ENCODE SQL function. It checks its arguments, then Base64-encodes one
 * byte-array or String argument through ConfigSettings and returns the text.
 */
package RalbeNor;

import java.sql.Types;

public class Base64EncodeFunction extends FunctionInfo {
    public Base64EncodeFunction() {
        super("BASE64_ENCODE", Types.VARCHAR, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext scriptContext, Object[] args)
            throws Exception {
        checkArguments(args);
        // A null argument yields an empty string, not null.
        if (isNull(args[0])) {
            return "";
        }
        String encoded;
        if (args[0] instanceof byte[]) {
            encoded = ConfigSettings.base64Encode((byte[]) args[0]);
        } else {
            // Any type other than byte[] or String is rejected with an API error.
            if (!(args[0] instanceof String)) {
                throw ApiExceptions.create(new ErrorInfo.Builder().code(327684)
                        .message("BASE64_ENCODE requires a byte array or String as input.")
                        .build());
            }
            encoded = ConfigSettings.base64EncodeString((String) args[0]);
        }
        return encoded;
    }
}
