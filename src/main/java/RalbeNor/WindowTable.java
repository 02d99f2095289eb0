package RalbeNor;

import java.util.LinkedHashMap;

/** The partitions of a window, each a list of rows, in the order they first appeared. */
public class WindowTable
{
	private final LinkedHashMap<String, RowList> partitions = new LinkedHashMap<>();

	public void addPartition(String key)
	{
		partitions.putIfAbsent(key, new RowList());
	}

	public void removePartition(String key)
	{
		partitions.remove(key);
	}

	public RowList getPartition(String key)
	{
		return partitions.get(key);
	}

	public Iterable<RowList> getPartitions()
	{
		return partitions.values();
	}
}
