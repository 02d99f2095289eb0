package RalbeNor;

/** Handed on between the connection and the metadata engine; no caller reads a member. */
public interface CallContext {
}
