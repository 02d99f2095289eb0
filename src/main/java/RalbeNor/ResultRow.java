package RalbeNor;

import java.util.Hashtable;

/** One record of name/value pairs. */
public class ResultRow extends Hashtable<String, String> {

    public String getValue(String name) {
        return get(name);
    }
}
