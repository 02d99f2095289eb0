package RalbeNor;

import java.util.Hashtable;

/** Reads connection strings and session-cache entries; the AIS readers add their own helpers. */
public class ConfigReader {

    /** The kind of envelope a report request is sent in. */
    public enum EnvelopeType {
    }

    /**
     * Parses a connection string of the form Name=Value;Name=Value. A value may be quoted with
     * single or double quotes (a doubled quote inside stands for one); keys are trimmed and
     * lowercased, values are kept as written. An entry without '=' is skipped.
     */
    public static Hashtable<String, String> parse(String text) throws Exception {
        Hashtable<String, String> result = new Hashtable<String, String>();
        if (text == null) {
            return result;
        }
        int i = 0;
        int n = text.length();
        while (i < n) {
            int eq = text.indexOf('=', i);
            int semi = text.indexOf(';', i);
            if (eq < 0 || (semi >= 0 && semi < eq)) {
                i = semi < 0 ? n : semi + 1;
                continue;
            }
            String key = text.substring(i, eq).trim().toLowerCase();
            int j = eq + 1;
            while (j < n && text.charAt(j) == ' ') {
                j++;
            }
            StringBuilder value = new StringBuilder();
            if (j < n && (text.charAt(j) == '"' || text.charAt(j) == '\'')) {
                char quote = text.charAt(j++);
                while (j < n) {
                    char c = text.charAt(j++);
                    if (c == quote) {
                        if (j < n && text.charAt(j) == quote) {
                            j++;
                        } else {
                            break;
                        }
                    }
                    value.append(c);
                }
                int end = text.indexOf(';', j);
                i = end < 0 ? n : end + 1;
            } else {
                int end = semi < 0 ? n : semi;
                value.append(text, eq + 1, end);
                i = end + 1;
            }
            if (!key.isEmpty()) {
                result.put(key, value.toString());
            }
        }
        return result;
    }

    /** The cached value of key, or def when the cache holds none. */
    @SuppressWarnings("unchecked")
    public static <T> T get(SessionCache cache, String key, T def) {
        Object value = cache == null ? null : cache.get(key);
        return value == null ? def : (T) value;
    }

    public static void put(SessionCache cache, String key, Object value) {
        if (cache != null && value != null) {
            cache.put(key, value);
        }
    }
}
