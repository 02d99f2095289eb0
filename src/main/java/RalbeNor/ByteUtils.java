package RalbeNor;

/**
 * Static byte helpers: copies, hex output and the texts of the codec error codes.
 */
public final class ByteUtils
{
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private ByteUtils()
	{
	}

	public static void copy(byte[] src, int srcPos, byte[] dst, int dstPos, int len)
	{
		System.arraycopy(src, srcPos, dst, dstPos, len);
	}

	public static int min(int a, int b)
	{
		return Math.min(a, b);
	}

	public static String errorMessage(int code)
	{
		switch (code)
		{
			case 105: return "Unexpected end of data.";
			default: return "Codec error " + code + ".";
		}
	}

	/** Two upper-case hex digits. */
	public static String toHex(byte b)
	{
		return new String(new char[] { HEX[(b >> 4) & 0xf], HEX[b & 0xf] });
	}

	public static String toHex(byte[] data)
	{
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
		return sb.toString();
	}

	/** The Latin-1 text of data split at sep. */
	public static String[] split(byte[] data, String sep)
	{
		return StringCodec.toText(data).split(java.util.regex.Pattern.quote(sep), -1);
	}

	/** A copy of data from start (inclusive) to end (exclusive). */
	public static byte[] slice(byte[] data, int start, int end)
	{
		return java.util.Arrays.copyOfRange(data, start, end);
	}

	public static boolean equalsBytes(byte[] a, byte[] b)
	{
		return java.util.Arrays.equals(a, b);
	}

	/** One byte per char (Latin-1). */
	public static byte[] toBytes(String text)
	{
		return StringCodec.toBytes(text);
	}

	/** Bytes of hex digits (either case); the reverse of toHex(byte[]). */
	public static byte[] fromHex(String text)
	{
		if (text.length() % 2 != 0) throw new CodecException("Odd number of hex digits.");
		byte[] result = new byte[text.length() / 2];
		for (int i = 0; i < result.length; i++)
		{
			int hi = Character.digit(text.charAt(2 * i), 16), lo = Character.digit(text.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) throw new CodecException("Invalid hex digit in '" + text + "'.");
			result[i] = (byte) (hi << 4 | lo);
		}
		return result;
	}

	/** Pads data to a multiple of width with n bytes of value n (1..width), as in PKCS#7. */
	public static byte[] pad(int width, byte[] data)
	{
		int pad = width - data.length % width;
		byte[] result = java.util.Arrays.copyOf(data, data.length + pad);
		java.util.Arrays.fill(result, data.length, result.length, (byte) pad);
		return result;
	}

	/** Removes the padding added by pad with the same width. */
	public static byte[] unpad(int width, byte[] data)
	{
		int pad = data.length == 0 ? 0 : data[data.length - 1] & 0xff;
		if (pad < 1 || pad > width || pad > data.length || data.length % width != 0) throw new CodecException("Invalid padding for width " + width + ".");
		return java.util.Arrays.copyOf(data, data.length - pad);
	}

	/** Appends the first len bytes of data to out as hex digits. */
	public static void appendHex(byte[] data, int len, OctetBuffer out)
	{
		for (int i = 0; i < len; i++) out.append(toHex(data[i]));
	}
}
