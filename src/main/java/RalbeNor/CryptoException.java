package RalbeNor;

/**
 * Checked error of the key exchange primitives (MlKem).
 */
public class CryptoException extends Exception
{
    public CryptoException(String message)
    {
        super(message);
    }

    public CryptoException(Throwable cause)
    {
        super(cause == null ? null : CodecException.describe(cause), cause);
    }
}
