package RalbeNor;

/** Names of the message bundles. */
public class MessageBundles {
    public static final String DEFAULT = "default";
}
