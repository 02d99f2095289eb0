package RalbeNor;

/** Context of a request rebuilt from a message: the user it runs for. */
class RequestContext
{
	String userId;

	public String getUserId()
	{
		return userId;
	}
}
