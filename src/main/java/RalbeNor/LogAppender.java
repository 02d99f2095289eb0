package RalbeNor;

/**
 * Base of the log sinks: log(level, message) passes a message of the given level (0 most severe
 * to 5 most detailed) on to publish when the level is within the appender's level and the sink is
 * enabled, after appendPrefix.
 */
public abstract class LogAppender
{
	protected int level;

	/** The base keeps no name: nothing reads it. */
	public LogAppender(String name)
	{
	}

	/**
	 * The appender a Logfile setting names, or null when it names none: a value starting with
	 * JAVASYNCLOG:// gives a JavaLogAppender, with verbosity as its level.
	 */
	public static LogAppender open(String logfile, int verbosity, String name)
	{
		if (logfile == null || !logfile.startsWith("JAVASYNCLOG://")) return null;
		return new JavaLogAppender(logfile, verbosity, name);
	}

	public void log(int messageLevel, String message)
	{
		if (messageLevel > level || !isEnabled()) return;
		StringBuilder sb = new StringBuilder();
		appendPrefix(sb);
		sb.append(message);
		publish(messageLevel, sb.toString());
	}

	protected abstract void publish(int messageLevel, String message);

	protected abstract boolean isEnabled();

	protected void appendPrefix(StringBuilder sb)
	{
	}
}
