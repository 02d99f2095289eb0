package RalbeNor;

/** A sink that drops every diagnostic. */
public class SilentMessageSink implements MessageSink
{
	@Override
	public void report(MessageCode code, Severity severity)
	{
	}

	@Override
	public void report(String message, Severity severity)
	{
	}
}
