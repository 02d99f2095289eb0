package RalbeNor;

/** Texts of the issues a translator reports. */
public final class Messages
{
	public static final String SUPPORT_WARNING =
		"The data service may not apply this date comparison exactly; the condition is applied to the fetched rows.";

	private Messages()
	{
	}
}
