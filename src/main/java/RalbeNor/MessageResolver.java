package RalbeNor;

/** Looks up the text of a message key in a bundle. */
public interface MessageResolver {
    String translate(String bundle, String key);
}
