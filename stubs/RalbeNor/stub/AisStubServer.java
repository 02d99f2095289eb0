/*
 * Stand-in for the JD Edwards AIS server, for tests and trying the driver (not the real server).
 * Serves jderest/v2/tokenrequest, dataservice (with next-page links), bsfnservice and bsfnmetadata on
 * 127.0.0.1, computing every answer from the sample data in data/*.json. See StubData for the tables.
 */
package RalbeNor.stub;

import RalbeNor.stub.StubData.Col;
import RalbeNor.stub.StubData.StubError;
import RalbeNor.stub.StubData.Table;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AisStubServer implements AutoCloseable
{
	public static final String USER = "JDE";
	public static final String PASSWORD = "jde";
	public static final String ENVIRONMENT = "JDV920";

	private static final StubData DATA = new StubData();

	/** A BROWSE result whose later pages are served from a next-page link. */
	private static final class Cursor
	{
		String token, id;
		Table table;
		List<Col> cols;
		List<Object[]> rows;
		int pageSize;
	}

	private final HttpServer server;
	private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
		Thread t = new Thread(r, "ais-stub");
		t.setDaemon(true);
		return t;
	});
	private final String user, password, environment;
	/**
	 * Tokens are added at login and never removed, so they stay valid until the server stops,
	 * unlike the real AIS server, which ends idle sessions after a timeout.
	 */
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final Map<String, Cursor> cursors = new ConcurrentHashMap<>();

	private AisStubServer(int port, String user, String password, String environment) throws IOException
	{
		this.user = user;
		this.password = password;
		this.environment = environment;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	/** Starts the stand-in on 127.0.0.1 with the default account; port 0 picks a free port. */
	public static AisStubServer start(int port) throws IOException
	{
		return new AisStubServer(port, USER, PASSWORD, ENVIRONMENT);
	}

	public static AisStubServer start(int port, String user, String password, String environment) throws IOException
	{
		return new AisStubServer(port, user, password, environment);
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	/** The base URL for the driver's URL property, e.g. http://127.0.0.1:8099/ */
	public String baseUrl()
	{
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop()
	{
		server.stop(0);
		executor.shutdownNow();
	}

	@Override
	public void close()
	{
		stop();
	}

	/** Command line: --port N (default 8099), --user, --password, --environment. */
	public static void main(String[] args) throws Exception
	{
		Map<String, String> opt = new HashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2)
			opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
		AisStubServer s = start(Integer.parseInt(opt.getOrDefault("port", "8099")), opt.getOrDefault("user", USER),
			opt.getOrDefault("password", PASSWORD), opt.getOrDefault("environment", ENVIRONMENT));
		System.out.println("Stand-in AIS server at " + s.baseUrl() + " (user " + s.user + ", environment "
			+ s.environment + "); Ctrl+C stops it");
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException
	{
		int status = 200;
		JsonNode answer;
		try
		{
			byte[] in = ex.getRequestBody().readAllBytes();
			JsonNode body = in.length == 0 ? StubData.JSON.createObjectNode() : StubData.JSON.readTree(in);
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			if (path.equals("/jderest/v2/dataservice") && query != null && query.startsWith("cursor="))
				answer = nextPage(ex, query);
			else if (!"POST".equals(ex.getRequestMethod()))
				throw new StubError(405, "AIS405", "Use POST for " + path);
			else if (path.equals("/jderest/v2/tokenrequest"))
				answer = login(ex, body);
			else
			{
				if (!tokens.contains(body.path("token").asText()))
					throw new StubError(444, "AIS444", "Invalid token: log in with v2/tokenrequest first");
				switch (path)
				{
					case "/jderest/v2/dataservice": answer = dataService(ex, body); break;
					case "/jderest/v2/bsfnservice": answer = bsfnService(body); break;
					case "/jderest/v2/bsfnmetadata": answer = bsfnMetadata(body); break;
					// Other AIS endpoints, such as v2/formservice, get a 404 here, unlike the real
					// AIS server, which serves them.
					default: throw new StubError(404, "AIS404", "No AIS service at " + path);
				}
			}
		}
		catch (StubError e)
		{
			status = e.status;
			answer = e.body;
		}
		catch (com.fasterxml.jackson.core.JacksonException e)
		{
			status = 400;
			answer = new StubError(400, "AIS400", "Malformed JSON request: " + e.getOriginalMessage()).body;
		}
		catch (RuntimeException e)
		{
			status = 500;
			answer = new StubError(500, "AIS500", "Stand-in failure: " + e).body;
		}
		byte[] out = StubData.JSON.writeValueAsBytes(answer);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(out);
		}
	}

	private JsonNode login(HttpExchange ex, JsonNode body)
	{
		String u = body.path("username").asText(""), p = body.path("password").asText("");
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (u.isEmpty() && auth != null && auth.startsWith("Basic "))
		{
			String[] up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
			u = up[0];
			p = up.length > 1 ? up[1] : "";
		}
		String env = body.path("environment").asText("");
		if (!user.equalsIgnoreCase(u) || !password.equals(p) || !(env.isEmpty() || environment.equalsIgnoreCase(env)))
			throw new StubError(403, "AIS403", "Authorization failure: wrong user name, password or environment");
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		ObjectNode o = StubData.JSON.createObjectNode();
		o.put("username", user).put("environment", environment).put("role", body.path("role").asText("*ALL"));
		o.putObject("userInfo").put("token", token).put("alphaName", user).put("addressNumber", 1);
		return o;
	}

	/** The bodies of the v2/dataservice requests, in arrival order (tests read what was asked). */
	public final List<String> dataRequests = java.util.Collections.synchronizedList(new ArrayList<>());

	private JsonNode dataService(HttpExchange ex, JsonNode req)
	{
		dataRequests.add(req.toString());
		Table t = DATA.table(req.path("targetName").asText());
		String type = req.path("dataServiceType").asText("BROWSE");
		if ("AGGREGATION".equals(type))
		{
			ObjectNode o = StubData.JSON.createObjectNode();
			o.putObject("ds_" + t.name).set("output", DATA.aggregate(t, req));
			return o;
		}
		if (!"BROWSE".equals(type))
			throw new StubError(400, "AIS400", "Unknown dataServiceType " + type);
		Cursor c = new Cursor();
		c.token = req.path("token").asText();
		c.table = t;
		c.cols = new ArrayList<>();
		for (String id : req.path("returnControlIDs").asText("").split("\\|"))
			if (!id.isEmpty())
				c.cols.add(t.col(id));
		if (c.cols.isEmpty())
			c.cols.addAll(t.cols);
		c.rows = DATA.select(t, req);
		String max = req.path("maxPageSize").asText("");
		c.pageSize = max.matches("\\d+") && !max.equals("0") ? Integer.parseInt(max) : Integer.MAX_VALUE;
		return page(ex, c, 0, req.path("enableNextPageProcessing").asBoolean(false));
	}

	private JsonNode nextPage(HttpExchange ex, String query)
	{
		Map<String, String> q = new HashMap<>();
		for (String kv : query.split("&"))
			q.put(kv.substring(0, Math.max(kv.indexOf('='), 0)), kv.substring(kv.indexOf('=') + 1));
		Cursor c = cursors.get(q.getOrDefault("cursor", ""));
		if (c == null || !tokens.contains(c.token))
			throw new StubError(444, "AIS444", "Invalid or expired next-page link");
		try
		{
			return page(ex, c, Integer.parseInt(q.getOrDefault("offset", "")), true);
		}
		catch (NumberFormatException e)
		{
			throw new StubError(400, "AIS400", "Bad offset in next-page link");
		}
	}

	private JsonNode page(HttpExchange ex, Cursor c, int offset, boolean paging)
	{
		int end = (int)Math.min((long)offset + c.pageSize, c.rows.size());
		ObjectNode o = StubData.JSON.createObjectNode();
		ObjectNode fs = o.putObject("fs_DATABROWSE_" + c.table.name);
		fs.put("title", c.table.title);
		ObjectNode grid = fs.putObject("data").putObject("gridData");
		ObjectNode info = grid.putObject("columnInfo");
		for (Col col : c.table.cols)
			info.putObject(c.table.internal(col)).put("id", c.table.internal(col)).put("title", col.title)
				.put("dataType", col.type).put("visible", true).put("qbeEnabled", col.qbe).put("dispDec", col.dispDec);
		ArrayNode rowset = grid.putArray("rowset");
		for (Object[] r : c.rows.subList(Math.min(offset, end), end))
		{
			ObjectNode row = rowset.addObject();
			for (Col col : c.cols)
				StubData.put(row, c.table.internal(col), r[col.index]);
		}
		boolean more = end < c.rows.size();
		grid.putObject("summary").put("records", rowset.size()).put("moreRecords", more);
		if (more && paging && c.pageSize != Integer.MAX_VALUE)
		{
			if (c.id == null)
				cursors.put(c.id = UUID.randomUUID().toString(), c);
			String host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1:" + port());
			o.putObject("links").put("rel", "next")
				.put("href", "http://" + host + "/jderest/v2/dataservice?cursor=" + c.id + "&offset=" + end);
		}
		return o;
	}

	private static JsonNode bsfnMetadata(JsonNode req)
	{
		String name = req.path("name").asText();
		ArrayNode params = DATA.functions.get(name);
		if (params == null)
			throw new StubError(400, "AIS400", "Business function " + name + " not found");
		ObjectNode o = StubData.JSON.createObjectNode();
		o.putObject("functions").put("name", name).set("dataStructureDetail", params);
		return o;
	}

	/** A business-function rejection, answered in the result's errors. */
	private static final class Rejected extends RuntimeException
	{
		final String code;

		Rejected(String code, String message)
		{
			super(message);
			this.code = code;
		}
	}

	private static JsonNode bsfnService(JsonNode req)
	{
		String name = req.path("name").asText();
		if (!DATA.functions.containsKey(name))
			throw new StubError(400, "AIS400", "Business function " + name + " not found");
		Map<String, String> in = new HashMap<>();
		for (JsonNode p : req.path("inParams"))
			in.put(p.path("id").asText(), p.path("value").asText(""));
		ObjectNode o = StubData.JSON.createObjectNode();
		ObjectNode result = o.putObject("result");
		Map<String, String> out = new LinkedHashMap<>();
		try
		{
			if (name.equals("GetAddressBookName"))
				addressBookName(in, out);
			else
				dueDate(in, out);
		}
		catch (Rejected e)
		{
			result.putObject("errors").put("szerror", e.code).put("glossaryText", e.getMessage());
			return o;
		}
		List<String> wanted = new ArrayList<>();
		req.path("outputIds").forEach(id -> wanted.add(id.asText()));
		ArrayNode output = result.putArray("output");
		for (Map.Entry<String, String> e : out.entrySet())
			if (wanted.isEmpty() || wanted.contains(e.getKey()))
				output.addObject().put("id", Integer.parseInt(e.getKey())).put("value", e.getValue());
		return o;
	}

	private static BigDecimal number(Map<String, String> in, String id, String param, BigDecimal dflt)
	{
		String s = in.getOrDefault(id, "").trim();
		if (s.isEmpty() && dflt == null)
			throw new Rejected("4363", "Required parameter " + param + " is missing.");
		try
		{
			return s.isEmpty() ? dflt : new BigDecimal(s);
		}
		catch (NumberFormatException e)
		{
			throw new Rejected("0003", "Invalid value '" + s + "' for " + param + ".");
		}
	}

	/** GetAddressBookName: 1 mnAddressNumber in; 2 szNameAlpha, 3 szSearchType out (from F0101). */
	private static void addressBookName(Map<String, String> in, Map<String, String> out)
	{
		BigDecimal an8 = number(in, "1", "mnAddressNumber", null);
		Table ab = DATA.table("F0101");
		Col key = ab.col("F0101.AN8"), alph = ab.col("F0101.ALPH"), at1 = ab.col("F0101.AT1");
		for (Object[] r : ab.rows)
			if (an8.compareTo((BigDecimal)r[key.index]) == 0)
			{
				out.put("2", Objects.toString(r[alph.index], ""));
				out.put("3", Objects.toString(r[at1.index], ""));
				return;
			}
		throw new Rejected("0002", "Address Number " + an8.toPlainString() + " is not valid.");
	}

	/** CalculateDueDate: due date = invoice date + net days (default 30); discount = gross * percent / 100. */
	private static void dueDate(Map<String, String> in, Map<String, String> out)
	{
		String d = in.getOrDefault("1", "").trim();
		if (d.isEmpty())
			throw new Rejected("4363", "Required parameter jdInvoiceDate is missing.");
		LocalDate invoice;
		try
		{
			invoice = LocalDate.parse(d, StubData.JDE_DATE);
		}
		catch (RuntimeException e)
		{
			throw new Rejected("0003", "Invalid date '" + d + "' for jdInvoiceDate.");
		}
		BigDecimal days = number(in, "2", "mnNetDays", BigDecimal.valueOf(30));
		if (days.signum() < 0 || days.stripTrailingZeros().scale() > 0)
			throw new Rejected("0750", "Net days must be a whole number, not negative.");
		BigDecimal gross = number(in, "3", "mnGrossAmount", BigDecimal.ZERO);
		BigDecimal pct = number(in, "4", "mnDiscountPercent", BigDecimal.ZERO);
		int scale = 0;
		for (Object[] r : DATA.table("F9210").rows)
			if ("ADSC".equals(r[0]))
				scale = ((BigDecimal)r[1]).intValue();
		out.put("2", days.toPlainString());
		out.put("5", invoice.plusDays(days.longValueExact()).format(StubData.JDE_DATE));
		out.put("6", gross.multiply(pct).divide(BigDecimal.valueOf(100)).setScale(scale, RoundingMode.HALF_UP).toPlainString());
	}
}
