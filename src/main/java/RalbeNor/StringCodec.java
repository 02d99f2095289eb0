package RalbeNor;

import java.nio.charset.StandardCharsets;

/**
 * Text of raw protocol bytes, one char per byte (ISO-8859-1), so bytes -> text -> bytes keeps every
 * byte (terminal modes, prompts).
 */
final class StringCodec
{
    private StringCodec()
    {
    }

    static String toText(byte[] bytes)
    {
        return bytes == null ? "" : new String(bytes, StandardCharsets.ISO_8859_1);
    }

    static byte[] toBytes(String text)
    {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.ISO_8859_1);
    }
}
