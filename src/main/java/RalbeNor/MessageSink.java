package RalbeNor;

/** Receives the diagnostics of a statement's analysis. */
public interface MessageSink
{
	void report(MessageCode code, Severity severity);

	/** A message whose text is already complete. */
	void report(String message, Severity severity);
}
