package RalbeNor;

/// Decodes base64 input.
///
public class Base64DecodeFunction extends ScriptFunction
{
    public Base64DecodeFunction()
    {
        super("BASE64_DECODE", -3, 1, 1);
    }

    /// Executes the decode.
    ///
    /// @param context script context
    /// @param args function arguments
    /// @return decoded value, or an empty string for empty input
    /// @throws Exception on failure
    @Override
    public Object execute(ScriptContext context, Object[] args) throws Exception
    {
        checkArgs(args);

        // Empty input returns "" before the type check, so an empty value of any type does not
        // throw.
        if (isEmptyValue(args[0]))
        {
            return "";
        }

        String result;

        // Byte arrays are turned into text and strings are normalized before decoding.
        if (args[0] instanceof byte[])
        {
            result = ConfigSettings.toText(((byte[]) args[0]));
        }
        else if (args[0] instanceof String)
        {
            result = ConfigSettings.normalize((String) args[0]);
        }
        else
        {
            throw ScriptErrors.create(new ErrorInfo.Builder().withCode(327684).withMessage("BASE64_DECODE requires a byte array or String as input.").build());
        }

        return ConfigSettings.decodeBase64(result);
    }
}
