package RalbeNor;

/** Static helpers that fill a RequestContext. */
final class ContextHelper
{
	private ContextHelper()
	{
	}

	static void setUserId(RequestContext context, String userId)
	{
		context.userId = userId;
	}
}
