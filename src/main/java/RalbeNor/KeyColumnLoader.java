package RalbeNor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Reads the primary-key columns of the tables: the index headers of F98712 marked primary
 * (PRIM = '1') give each table's index id, and the index details of F98713 for those ids,
 * collected by ObjectCollector, give the internal names of the key columns. The map is kept in
 * the session cache.
 */
class KeyColumnLoader
{
	/** Table internal name to the internal names of its primary-key columns. */
	static Hashtable<String, HashSet<String>> load(ServerConnection sc, DataSource ds) throws ApiException
	{
		Hashtable<String, HashSet<String>> keys = ConfigReader.get(sc.getSessionCache(), "KEY_COLUMNS", null);
		if (keys != null)
			return keys;
		Hashtable<String, ArrayList<String>> primary = new Hashtable<String, ArrayList<String>>();
		DataServiceQueryBuilder q = browse(sc, "F98712", "F98712.OBNM", "F98712.INID");
		q.addCondition(DataServiceQueryBuilder.literalCondition("F98712.PRIM", "EQUAL", "1"));
		q.streamAllRows(new DataSource(), source -> {
			String table = StringUtil.trim(source.getRow().getValue("F98712_OBNM"));
			String id = StringUtil.trim(source.getRow().getValue("F98712_INID"));
			if (!StringUtil.isEmpty(table))
				primary.computeIfAbsent(table, t -> new ArrayList<String>()).add(id);
		});
		ObjectCollector collector = new ObjectCollector(primary);
		browse(sc, "F98713", "F98713.OBNM", "F98713.INID", "F98713.OBND").streamAllRows(new DataSource(), collector);
		keys = collector.getCollected();
		ConfigReader.put(sc.getSessionCache(), "KEY_COLUMNS", keys);
		return keys;
	}

	private static DataServiceQueryBuilder browse(ServerConnection sc, String table, String... controlIds) throws ApiException
	{
		DataServiceQueryBuilder q = new DataServiceQueryBuilder(sc, table, "table", "VERSION2",
			String.valueOf(AisHelper.getPageSize(sc)), true);
		for (String id : controlIds)
			q.addControlId(id);
		return q;
	}
}
