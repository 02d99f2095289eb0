package RalbeNor;

/** Null-safe string helpers shared by the driver and the AIS files. */
public class StringUtil {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    /** Case-sensitive equality; two nulls are equal. */
    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Case-insensitive equality; two nulls are equal. */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** The value, or def when the value is null or empty. */
    public static String valueOrDefault(String value, String def) {
        return isEmpty(value) ? def : value;
    }

    /** The throwable's message, its class name when it has none, "" for null. */
    public static String getMessage(Throwable e) {
        if (e == null) {
            return "";
        }
        String msg = e.getMessage();
        return msg == null ? e.getClass().getName() : msg;
    }

    /** Trims and collapses runs of white space into one blank. */
    public static String cleanMessage(String value) {
        return value == null ? null : value.trim().replaceAll("\\s+", " ");
    }

    public static String trim(String value) {
        return value == null ? null : value.trim();
    }

    public static String replace(String value, String target, String replacement) {
        return value == null ? null : value.replace(target, replacement);
    }

    /** Replaces each character that is not a letter or digit with an underscore. */
    public static String normalize(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.trim().toCharArray()) {
            sb.append(Character.isLetterOrDigit(c) ? c : '_');
        }
        return sb.toString();
    }

    /** Parses a trimmed int, giving def for null, empty or unparsable text. */
    public static int toInt(String value, int def) {
        try {
            return isBlank(value) ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** "true"/"yes"/"1" or "false"/"no"/"0", case-insensitive; anything else gives def. */
    public static boolean toBoolean(String value, boolean def) {
        String v = value == null ? "" : value.trim().toLowerCase();
        if (v.equals("true") || v.equals("yes") || v.equals("1")) return true;
        if (v.equals("false") || v.equals("no") || v.equals("0")) return false;
        return def;
    }

    /** The value trimmed when trim is set, else as it is. */
    public static String transform(String value, boolean trim) {
        return trim ? trim(value) : value;
    }

    /** Splits on the separator; null gives an empty array, and dropEmpty leaves out blank entries. */
    public static String[] split(String value, boolean dropEmpty, String separator) {
        java.util.ArrayList<String> parts = new java.util.ArrayList<String>();
        if (value != null) {
            for (String part : value.split(java.util.regex.Pattern.quote(separator), -1)) {
                if (!dropEmpty || !isBlank(part)) parts.add(part);
            }
        }
        return parts.toArray(new String[0]);
    }

    /** The keys of a map as an iterable of strings. */
    public static Iterable<String> keysOf(java.util.Map<String, ?> map) {
        return new java.util.ArrayList<String>(map.keySet());
    }

    public static String join(String separator, java.util.Collection<String> values) {
        return String.join(separator, values);
    }

    /** Returns name, or name with a numeric suffix when the set holds it already (ignoreCase compares case-folded), and adds it. */
    public static String makeUnique(java.util.Set<String> used, String name, boolean ignoreCase) {
        String candidate = name;
        for (int i = 1; used.contains(ignoreCase ? candidate.toLowerCase() : candidate); i++) {
            candidate = name + i;
        }
        used.add(ignoreCase ? candidate.toLowerCase() : candidate);
        return candidate;
    }

    public static String fromInt(int value) {
        return String.valueOf(value);
    }

    /** The name trimmed and upper-cased (null stays null): the canonical form of a function name. */
    public static String normalizeName(String value) {
        return value == null ? null : value.trim().toUpperCase();
    }

    /** A control id in the data service's result-key form: "F0101.AN8" gives "F0101_AN8". */
    public static String toAlias(String controlId) {
        return replace(controlId, ".", "_");
    }

    public static String fromBoolean(boolean value) {
        return String.valueOf(value);
    }
}
