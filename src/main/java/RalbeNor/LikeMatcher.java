package RalbeNor;

/** Classifies LIKE patterns by the data-service operator that can match them. */
public final class LikeMatcher
{
	public enum LikeMode
	{
		StartsWith,
		EndsWith,
		Contains,
		Exact,
		Other
	}

	private LikeMatcher()
	{
	}

	/** `abc%` starts with, `%abc` ends with, `%abc%` contains, no wildcard exact;
	 * anything else (inner `%` or `_`, an empty value) other. */
	public static LikeMode parseLikeMode(String pattern)
	{
		if (pattern == null)
			return LikeMode.Other;
		boolean lead = pattern.startsWith("%");
		boolean trail = pattern.length() > (lead ? 1 : 0) && pattern.endsWith("%");
		String inner = extractLikeValue(pattern);
		if (inner.isEmpty() || inner.indexOf('%') >= 0 || inner.indexOf('_') >= 0)
			return LikeMode.Other;
		if (lead && trail)
			return LikeMode.Contains;
		if (lead)
			return LikeMode.EndsWith;
		if (trail)
			return LikeMode.StartsWith;
		return LikeMode.Exact;
	}

	/** The pattern without its leading and trailing `%`. */
	public static String extractLikeValue(String pattern)
	{
		if (pattern == null)
			return "";
		int start = pattern.startsWith("%") ? 1 : 0;
		int end = pattern.length();
		if (end > start && pattern.endsWith("%"))
			end--;
		return pattern.substring(start, end);
	}
}
