package RalbeNor;

/** Driver settings read from system properties; the string helpers are inherited from StringUtil. */
public class ConfigSettings extends StringUtil {

    /** Re-read on every call, so a changed system property takes effect at once. */
    public static String getSetting(String name, String def) {
        return System.getProperty(name, def);
    }

    /** UTF-8 text of bytes. */
    public static String toText(byte[] bytes) {
        return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Base64 text with its white space (line breaks) removed. */
    public static String removeWhitespace(String value) {
        return value == null ? null : value.replaceAll("\\s+", "");
    }

    public static byte[] decodeBase64(String value) {
        return java.util.Base64.getDecoder().decode(value);
    }

    public static String base64Encode(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    /** Base64 of the UTF-8 bytes of the text. */
    public static String base64EncodeString(String value) {
        return base64Encode(value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
