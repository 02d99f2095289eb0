package RalbeNor;

/**
 * Unchecked error of the codec, packet and file-transfer pieces, with an optional numeric code.
 */
public class CodecException extends RuntimeException
{
	private final int code;

	public CodecException(String message)
	{
		this(0, message);
	}

	public CodecException(Throwable cause)
	{
		super(cause == null ? null : describe(cause), cause);
		this.code = 0;
	}

	public CodecException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}

	/** The message of e, or its class name when it has none. */
	public static String describe(Throwable e)
	{
		String msg = e.getMessage();
		return msg == null || msg.isEmpty() ? e.getClass().getSimpleName() : msg;
	}
}
