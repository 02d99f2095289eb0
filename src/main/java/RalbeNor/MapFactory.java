package RalbeNor;

import java.util.TreeMap;

/** Creates the maps of the function tables. */
public final class MapFactory
{
	private MapFactory()
	{
	}

	public static <K, V> TreeMap<K, V> newTreeMap()
	{
		return new TreeMap<K, V>();
	}
}
