/*
 * Null-safe emptiness test for collections, in a class with no instances.
 */
package RalbeNor;

import java.util.Collection;

/** Helpers for query structures. */
public final class QueryUtil
{
	private QueryUtil()
	{
	}

	public static boolean isEmpty(Collection<?> items)
	{
		return items == null || items.isEmpty();
	}
}
