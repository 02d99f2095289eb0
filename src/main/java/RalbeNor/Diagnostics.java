package RalbeNor;

/** Routes analysis diagnostics to the connection's warnings. */
public class Diagnostics
{
	/** A sink reporting to the session's connection, or a silent one when there is none. */
	public static MessageSink sinkFor(Session session)
	{
		if (!(session instanceof ServerConnection))
			return new SilentMessageSink();
		ServerConnection connection = (ServerConnection) session;
		return new MessageSink()
		{
			@Override
			public void report(MessageCode code, Severity severity)
			{
				connection.report(severity == Severity.WARNING ? 2 : 1, code, code.getText());
			}

			@Override
			public void report(String message, Severity severity)
			{
				connection.report(severity == Severity.WARNING ? 2 : 1, MessageCode.PREFIX, message);
			}
		};
	}
}
