package RalbeNor;

import java.util.Hashtable;

/** Values a connection keeps between calls; read and written through ConfigReader.get and put. */
public class SessionCache extends Hashtable<String, Object> {
}
