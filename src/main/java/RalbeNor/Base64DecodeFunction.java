package RalbeNor;

import java.sql.Types;

/// Decodes base64 input.
///
public class Base64DecodeFunction extends FunctionInfo
{
    public Base64DecodeFunction()
    {
        super("BASE64_DECODE", Types.VARBINARY, 1, 1);
    }

    /// Executes the decode.
    ///
    /// @param context script context
    /// @param args function arguments
    /// @return decoded value, or an empty string for empty input
    /// @throws Exception on failure
    @Override
    public Object evaluate(EvalContext context, Object[] args) throws Exception
    {
        checkArguments(args);

        // Empty input returns "" before the type check, so an empty value of any type does not
        // throw.
        if (isEmptyValue(args[0]))
        {
            return "";
        }

        String text;

        // Byte arrays are turned into text and strings lose their white space before decoding.
        if (args[0] instanceof byte[])
        {
            text = ConfigSettings.toText(((byte[]) args[0]));
        }
        else if (args[0] instanceof String)
        {
            text = ConfigSettings.removeWhitespace((String) args[0]);
        }
        else
        {
            throw ApiExceptions.create(new ErrorInfo.Builder().code(327684).message("BASE64_DECODE requires a byte array or String as input.").build());
        }

        return ConfigSettings.decodeBase64(text);
    }
}
