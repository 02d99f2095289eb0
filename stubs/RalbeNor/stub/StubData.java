/*
 * Stand-in for the JD Edwards AIS server, for tests and trying the driver (not the real server).
 * Sample tables loaded from data/*.json, and the v2/dataservice logic (BROWSE, AGGREGATION) over them.
 */
package RalbeNor.stub;

import com.fasterxml.jackson.core.StreamWriteFeature;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;

/**
 * Loads sample tables and function lists from JSON resources, then answers browse and aggregation
 * requests over those rows in memory. Rows are kept if they pass the condition list and nested
 * complexQuery parts. Rows are then sorted, or they are grouped by the groupBy columns, filtered
 * by having conditions and reduced by COUNT, MIN, MAX, SUM or AVG, each with a _DISTINCT variant.
 * Bad requests raise StubError, which carries an HTTP status and a JSON error body.
 */
final class StubData
{
	static final JsonMapper JSON = JsonMapper.builder().enable(StreamWriteFeature.WRITE_BIGDECIMAL_AS_PLAIN)
		.enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS).build();
	static final DateTimeFormatter JDE_DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
	static final DateTimeFormatter UTC_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter QUERY_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
	static final Set<String> OPERATORS = Set.of("EQUAL", "NOT_EQUAL", "GREATER", "GREATER_EQUAL", "LESS", "LESS_EQUAL",
		"LIST", "STR_START_WITH", "STR_END_WITH", "STR_CONTAIN");
	static final DateTimeFormatter QUERY_TIME = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss 'UTC'XXX");

	/** An AIS error answer: HTTP status plus the JSON body. */
	static final class StubError extends RuntimeException
	{
		final int status;
		final ObjectNode body = JSON.createObjectNode();

		StubError(int status, String code, String message)
		{
			super(message);
			this.status = status;
			body.put("message", message).put("errorCode", code);
		}

		/** A value error, reported in e1MessageList. */
		static StubError value(String message)
		{
			StubError e = new StubError(400, "", message);
			e.body.removeAll();
			e.body.putArray("e1MessageList").addObject().put("code", "0003").put("message", message);
			return e;
		}
	}

	static final class Col
	{
		String name, title;
		int type, index, dispDec;
		boolean qbe = true;
	}

	static final class Table
	{
		String name, title, prefix;
		final List<Col> cols = new ArrayList<>();
		final List<Object[]> rows = new ArrayList<>();

		Col col(String controlId)
		{
			for (Col c : cols)
				if (controlId.equals(prefix + "." + c.name))
					return c;
			throw new StubError(400, "AIS400", "Unknown control id " + controlId + " for " + name);
		}

		String internal(Col c)
		{
			return prefix + "_" + c.name;
		}
	}

	final Map<String, Table> tables = new LinkedHashMap<>();
	final Map<String, ArrayNode> functions = new LinkedHashMap<>();

	StubData()
	{
		Table list = load("F9860", null);
		for (Object[] r : list.rows)
			if ("TBLE".equals(r[2]) || "BSVW".equals(r[2]))
				tables.put((String)r[0], null);
		tables.put("F9860", list);
		// Two passes: a view (load gives it no name yet) is built after its base table.
		for (int pass = 0; pass < 2; pass++)
			for (String name : tables.keySet())
				if (tables.get(name) == null || tables.get(name).name == null)
					tables.put(name, load(name, pass == 0 ? null : tables));
		Table dd = tables.get("F9210");
		for (Table t : tables.values())
			for (Col c : t.cols)
				for (Object[] r : dd.rows)
					if (c.type == 9 && c.name.equals(r[0]))
						c.dispDec = ((BigDecimal)r[1]).intValue();
		read("bsfn").properties().forEach(e -> {
			if (e.getValue().isArray())
				functions.put(e.getKey(), (ArrayNode)e.getValue());
		});
	}

	private static JsonNode read(String name)
	{
		try (InputStream in = StubData.class.getResourceAsStream("data/" + name + ".json"))
		{
			return JSON.readTree(Objects.requireNonNull(in, "missing stub data file " + name));
		}
		catch (java.io.IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Loads a table file; a view file (with "base") is built once the base table is loaded. */
	private static Table load(String name, Map<String, Table> loaded)
	{
		JsonNode f = read(name);
		Table t = new Table();
		t.title = f.path("title").asText();
		if (f.has("base"))
		{
			if (loaded == null)
				return t;
			Table base = loaded.get(f.path("base").asText());
			t.prefix = base.name;
			for (JsonNode n : f.path("columns"))
				t.cols.add(base.col(base.prefix + "." + n.asText()));
			for (Object[] r : base.rows)
				t.rows.add(r);
		}
		else
		{
			t.prefix = name;
			for (JsonNode n : f.path("columns"))
			{
				Col c = new Col();
				c.name = n.get(0).asText();
				c.type = n.get(1).asInt();
				c.title = n.get(2).asText();
				c.qbe = n.path(3).asBoolean(true);
				c.index = t.cols.size();
				t.cols.add(c);
			}
			for (JsonNode r : f.path("rows"))
			{
				Object[] row = new Object[t.cols.size()];
				for (Col c : t.cols)
					row[c.index] = stored(c, r.get(c.index));
				t.rows.add(row);
			}
		}
		t.name = name;
		return t;
	}

	private static Object stored(Col c, JsonNode v)
	{
		if (v == null || v.isNull())
			return null;
		switch (c.type)
		{
			case 9: return v.decimalValue();
			case 11: return LocalDate.parse(v.asText(), JDE_DATE);
			case 55: return LocalDateTime.parse(v.asText(), UTC_TIME).toInstant(ZoneOffset.UTC);
			default: return v.asText();
		}
	}

	static void put(ObjectNode o, String key, Object v)
	{
		if (v == null)
			o.putNull(key);
		else if (v instanceof BigDecimal)
			o.put(key, (BigDecimal)v);
		else if (v instanceof Long)
			o.put(key, (Long)v);
		else if (v instanceof LocalDate)
			o.put(key, ((LocalDate)v).format(JDE_DATE));
		else if (v instanceof Instant)
			o.put(key, UTC_TIME.format(((Instant)v).atOffset(ZoneOffset.UTC)));
		else
			o.put(key, v.toString());
	}

	/** Parses a condition value in the format the data service takes for the column type. */
	static Comparable<?> parse(Col c, String s)
	{
		try
		{
			switch (c.type)
			{
				case 9: return new BigDecimal(s.trim());
				case 11: return LocalDate.parse(s.trim(), QUERY_DATE);
				case 55: return OffsetDateTime.parse(s.trim(), QUERY_TIME).toInstant();
				default: return s;
			}
		}
		catch (RuntimeException e)
		{
			throw StubError.value("Invalid value '" + s + "' for " + c.name);
		}
	}

	Table table(String name)
	{
		Table t = tables.get(name);
		if (t == null)
			throw new StubError(400, "AIS400", "Target " + name + " is not a table or view");
		return t;
	}

	/* Filtering */

	static boolean matches(JsonNode q, Table t, Object[] row)
	{
		Boolean r = null;
		boolean any = "MATCH_ANY".equals(q.path("matchType").asText());
		for (JsonNode c : q.path("condition"))
		{
			boolean m = condition(c, t, row);
			r = r == null ? m : any ? r || m : r && m;
		}
		for (JsonNode part : q.path("complexQuery"))
		{
			boolean m = matches(part.path("query"), t, row);
			r = r == null ? m : "OR".equals(part.path("andOr").asText()) ? r || m : r && m;
		}
		return r == null || r;
	}

	static List<String> values(JsonNode c)
	{
		List<String> vals = new ArrayList<>();
		for (JsonNode v : c.path("value"))
		{
			String special = v.path("specialValueId").asText("LITERAL");
			if (!"LITERAL".equals(special))
				throw new StubError(400, "AIS400", "Unsupported specialValueId " + special);
			vals.add(v.path("content").asText());
		}
		if (vals.isEmpty())
			throw new StubError(400, "AIS400", "Condition on " + c.path("controlId").asText() + " has no value");
		return vals;
	}

	private static boolean condition(JsonNode c, Table t, Object[] row)
	{
		Col col = t.col(c.path("controlId").asText());
		String op = c.path("operator").asText();
		if (!OPERATORS.contains(op))
			throw new StubError(400, "AIS400", "Unknown operator " + op);
		List<String> vals = values(c);
		Object v = row[col.index];
		String s = vals.get(0);
		if (s.isEmpty() && ("EQUAL".equals(op) || "NOT_EQUAL".equals(op)))
			return ("EQUAL".equals(op)) == (v == null || "".equals(v));
		if (op.startsWith("STR_"))
		{
			if (col.type != 1 && col.type != 2)
				throw StubError.value(op + " needs a string column, not " + col.name);
			if (v == null)
				return false;
			switch (op)
			{
				case "STR_START_WITH": return ((String)v).startsWith(s);
				case "STR_END_WITH": return ((String)v).endsWith(s);
				case "STR_CONTAIN": return ((String)v).contains(s);
				default: throw new StubError(400, "AIS400", "Unknown operator " + op);
			}
		}
		List<Comparable<?>> targets = new ArrayList<>();
		for (String x : vals)
			targets.add(parse(col, x));
		return compare(op, v, targets);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	static boolean compare(String op, Object v, List<Comparable<?>> targets)
	{
		if ("LIST".equals(op))
		{
			for (Comparable x : targets)
				if (v != null && x.compareTo(v) == 0)
					return true;
			return false;
		}
		if (v == null)
			return false;
		int r = ((Comparable)v).compareTo(targets.get(0));
		switch (op)
		{
			case "EQUAL": return r == 0;
			case "NOT_EQUAL": return r != 0;
			case "GREATER": return r > 0;
			case "GREATER_EQUAL": return r >= 0;
			case "LESS": return r < 0;
			case "LESS_EQUAL": return r <= 0;
			default: throw new StubError(400, "AIS400", "Unknown operator " + op);
		}
	}

	/** The rows of the target matching the query, ordered by aggregation.orderBy when no groupBy is given. */
	List<Object[]> select(Table t, JsonNode req)
	{
		List<Object[]> rows = new ArrayList<>();
		for (Object[] r : t.rows)
			if (matches(req.path("query"), t, r))
				rows.add(r);
		if (req.path("aggregation").path("groupBy").isEmpty())
			rows.sort(order(t, req, null));
		return rows;
	}

	/** Orders rows (or groups, whose key lists hold the groupBy columns' values in order). */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Comparator<Object[]> order(Table t, JsonNode req, List<String> groupIds)
	{
		Comparator<Object[]> cmp = (a, b) -> 0;
		for (JsonNode o : req.path("aggregation").path("orderBy"))
		{
			String id = o.path("column").asText();
			int i = groupIds == null ? t.col(id).index : groupIds.indexOf(id);
			if (i < 0)
				throw new StubError(400, "AIS400", "orderBy column " + id + " is not in groupBy");
			Comparator<Object[]> one = Comparator.comparing(r -> (Comparable)r[i], Comparator.nullsFirst(Comparator.naturalOrder()));
			cmp = cmp.thenComparing("DESC".equalsIgnoreCase(o.path("direction").asText()) ? one.reversed() : one);
		}
		return cmp;
	}

	/* Aggregation */

	ArrayNode aggregate(Table t, JsonNode req)
	{
		List<Object[]> rows = select(t, req);
		JsonNode agg = req.path("aggregation");
		List<String> groupIds = new ArrayList<>();
		List<Col> groupCols = new ArrayList<>();
		for (JsonNode g : agg.path("groupBy"))
		{
			groupIds.add(g.path("column").asText());
			groupCols.add(t.col(g.path("column").asText()));
		}
		Map<List<Object>, List<Object[]>> groups = new LinkedHashMap<>();
		if (groupCols.isEmpty())
			groups.put(new ArrayList<>(), rows);
		for (Object[] r : groupCols.isEmpty() ? List.<Object[]>of() : rows)
		{
			List<Object> key = new ArrayList<>();
			for (Col c : groupCols)
				key.add(r[c.index]);
			groups.computeIfAbsent(key, k -> new ArrayList<>()).add(r);
		}
		List<Object[]> keys = new ArrayList<>();
		for (List<Object> k : groups.keySet())
			keys.add(k.toArray());
		if (!groupIds.isEmpty())
			keys.sort(order(t, req, groupIds));
		ArrayNode out = JSON.createArrayNode();
		for (Object[] key : keys)
		{
			List<Object[]> g = groups.get(Arrays.asList(key));
			if (!having(t, req.path("having"), g))
				continue;
			ObjectNode row = out.addObject();
			if (!groupCols.isEmpty())
			{
				ObjectNode gb = row.putObject("groupBy");
				for (int i = 0; i < key.length; i++)
					put(gb, groupIds.get(i), key[i]);
			}
			for (JsonNode a : agg.path("aggregations"))
			{
				String column = a.path("column").asText(), fn = a.path("aggregation").asText();
				String alias = "COUNT".equals(fn) && "*".equals(column) ? "COUNT" : column.replace('.', '_') + "_" + fn;
				put(row, alias, compute(t, column, fn, g));
			}
		}
		return out;
	}

	private boolean having(Table t, JsonNode having, List<Object[]> g)
	{
		for (JsonNode c : having.path("condition"))
		{
			String column = c.path("controlId").asText(), fn = c.path("aggregation").asText();
			Object v = compute(t, column, fn, g);
			List<Comparable<?>> targets = new ArrayList<>();
			boolean numeric = v instanceof Long || fn.startsWith("COUNT") || fn.startsWith("SUM") || fn.startsWith("AVG");
			for (String s : values(c))
				targets.add(numeric ? parse(numberCol(), s) : parse(t.col(column), s));
			if (!compare(c.path("operator").asText(), v instanceof Long ? BigDecimal.valueOf((Long)v) : v, targets))
				return false;
		}
		return true;
	}

	private static Col numberCol()
	{
		Col c = new Col();
		c.name = "aggregate";
		c.type = 9;
		return c;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object compute(Table t, String column, String fn, List<Object[]> rows)
	{
		boolean distinct = fn.endsWith("_DISTINCT");
		String base = distinct ? fn.substring(0, fn.length() - 9) : fn;
		if ("*".equals(column))
		{
			if (!"COUNT".equals(fn))
				throw new StubError(400, "AIS400", fn + " cannot be computed over *");
			return (long)rows.size();
		}
		Col c = t.col(column);
		Collection<Comparable> vals = distinct ? new TreeSet<>() : new ArrayList<>();
		for (Object[] r : rows)
			if (r[c.index] != null)
				vals.add((Comparable)r[c.index]);
		if ((base.equals("SUM") || base.equals("AVG")) && c.type != 9)
			throw new StubError(400, "AIS400", fn + " needs a numeric column, not " + column);
		switch (base)
		{
			case "COUNT": return (long)vals.size();
			case "MIN": return vals.isEmpty() ? null : Collections.min(vals);
			case "MAX": return vals.isEmpty() ? null : Collections.max(vals);
			case "SUM":
			case "AVG":
				if (vals.isEmpty())
					return null;
				BigDecimal sum = BigDecimal.ZERO;
				for (Comparable v : vals)
					sum = sum.add((BigDecimal)v);
				return base.equals("SUM") ? sum : sum.divide(BigDecimal.valueOf(vals.size()), MathContext.DECIMAL64).stripTrailingZeros();
			default: throw new StubError(400, "AIS400", "Unknown aggregation " + fn);
		}
	}
}
