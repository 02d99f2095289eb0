package RalbeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.*;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.select.PlainSelect;
import RalbeNor.stub.AisStubServer;

/** The client-side engine through the driver against the stand-in AIS server (F0101: 12 rows, F4211: 14 rows). */
class EngineQueryTest
{
	static AisStubServer server;
	static Connection con;

	@BeforeAll
	static void start() throws Exception
	{
		server = AisStubServer.start(0);
		con = DriverManager.getConnection("jdbc:jdedwards:URL=" + server.baseUrl() + ";User=" + AisStubServer.USER
			+ ";Password=" + AisStubServer.PASSWORD);
	}

	@AfterAll
	static void stop() throws Exception
	{
		con.close();
		server.stop();
	}

	/** Each row as its values joined by '|' (sql null: the prepared statement's). */
	static List<String> rows(Statement st, String sql) throws SQLException
	{
		ResultSet rs = sql == null ? ((PreparedStatement) st).executeQuery() : st.executeQuery(sql);
		List<String> out = new ArrayList<>();
		while (rs.next())
		{
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				sb.append(i > 1 ? "|" : "").append(rs.getString(i));
			out.add(sb.toString());
		}
		return out;
	}

	static List<String> rows(String sql) throws SQLException
	{
		try (Statement st = con.createStatement())
		{
			return rows(st, sql);
		}
	}

	@Test
	void limitOffsetAndMaxRowsBoundTheRows() throws Exception
	{
		String sql = "SELECT AddressNumber FROM F0101 ORDER BY AddressNumber";
		assertEquals(List.of("1001", "1002", "1003"), rows(sql + " LIMIT 3"));
		assertEquals(List.of("1003", "1004", "1005"), rows(sql + " LIMIT 3 OFFSET 2"));
		try (Statement st = con.createStatement())
		{
			st.setMaxRows(2);
			assertEquals(List.of("1001", "1002"), rows(st, sql));
			// MaxRows counts the rows after the offset.
			assertEquals(List.of("1003", "1004"), rows(st, sql + " LIMIT 3 OFFSET 2"));
			assertEquals(List.of("1001", "1002"), rows(st, "SELECT AddressNumber FROM F0101 INTERSECT SELECT AddressNumber FROM F4211"));
			st.setMaxRows(0);
			st.setFetchSize(2);
			assertEquals(12, rows(st, sql).size(), "all rows arrive over several batches");
		}
		try (Connection limited = DriverManager.getConnection("jdbc:jdedwards:URL=" + server.baseUrl() + ";User=" + AisStubServer.USER
			+ ";Password=" + AisStubServer.PASSWORD + ";MaxRows=3"); Statement st = limited.createStatement())
		{
			// The MaxRows property bounds the engine's result, not the rows it reads: NTILE still numbers all twelve.
			assertEquals(List.of("1001|1", "1002|1", "1003|1"), rows(st, "SELECT AddressNumber, NTILE(2) OVER (ORDER BY AddressNumber) FROM F0101"));
		}
	}

	@Test
	void intersectReturnsTheCommonValues() throws Exception
	{
		assertEquals(List.of("1001", "1002", "1007", "1009", "1012"),
			rows("SELECT AddressNumber FROM F0101 INTERSECT SELECT AddressNumber FROM F4211"));
		// F4211 holds several lines per address: INTERSECT returns each common value once.
		assertEquals(List.of("1001", "1002", "1007", "1009", "1012"),
			rows("SELECT AddressNumber FROM F4211 INTERSECT SELECT AddressNumber FROM F0101"));
		// A prepared statement hands each side its own parameters.
		try (PreparedStatement ps = con.prepareStatement("SELECT AddressNumber FROM F0101 WHERE AddressNumber < ?"
			+ " INTERSECT SELECT AddressNumber FROM F4211 WHERE AddressNumber > ?"))
		{
			ps.setInt(1, 1008);
			ps.setInt(2, 1001);
			assertEquals(List.of("1002", "1007"), rows(ps, null));
		}
	}

	@Test
	void ntileNumbersTheRowsOfEachPartition() throws Exception
	{
		assertEquals(List.of("1001|1", "1002|1", "1003|1", "1004|1", "1005|1", "1006|1", "1007|2", "1008|2", "1009|2", "1010|2", "1011|2", "1012|2"),
			rows("SELECT AddressNumber, NTILE(2) OVER (ORDER BY AddressNumber) FROM F0101"));
		// Four rows per search type in three buckets: the first bucket takes the extra row.
		assertEquals(List.of("C|1007|1", "C|1009|1", "C|1002|2", "C|1001|3", "E|1008|1", "E|1011|1", "E|1006|2", "E|1003|3",
				"V|1010|1", "V|1012|1", "V|1005|2", "V|1004|3"),
			rows("SELECT SearchType, AddressNumber, NTILE(3) OVER (PARTITION BY SearchType ORDER BY AddressNumber DESC) AS t"
				+ " FROM F0101 ORDER BY SearchType, t, AddressNumber"));
	}

	@Test
	void ntileRejectsABadArgumentWithItsMessage()
	{
		String[][] cases = {
			{"AddressNumber", "Only an outer scope or standalone expressions and sub-queries are allowed in the function 'NTILE'"},
			{"0", "Function 'NTILE' takes only positive integer values"},
			{"'x'", "Only constant integer value is allowed in the 'NTILE' argument."}};
		for (String[] c : cases)
		{
			SQLException e = assertThrows(SQLException.class,
				() -> rows("SELECT NTILE(" + c[0] + ") OVER (ORDER BY AddressNumber) FROM F0101"));
			assertEquals(c[1], e.getMessage());
		}
		SQLException e = assertThrows(SQLException.class, () -> rows("SELECT NTILE(3) FROM F0101"));
		assertEquals("The function 'NTILE' requires an OVER clause.", e.getMessage());
	}

	@Test
	void joinsRunOverOneFetchPerTable() throws Exception
	{
		String from = "SELECT a.AddressNumber, o.OrderNumber, o.LineNumber FROM F0101 a ";
		String on = " F4211 o ON a.AddressNumber = o.AddressNumber";
		List<String> inner = rows(from + "INNER JOIN" + on + " ORDER BY o.OrderNumber, o.LineNumber");
		assertEquals(14, inner.size());
		assertTrue(inner.contains("1009|5005|2"), inner.toString());
		List<String> left = rows(from + "LEFT JOIN" + on + " ORDER BY a.AddressNumber, o.OrderNumber, o.LineNumber");
		assertEquals(21, left.size());
		assertTrue(left.contains("1003|null|null") && left.containsAll(inner), left.toString());
		int before = server.dataRequests.size();
		assertEquals(inner, rows(from + "LEFT JOIN" + on + " WHERE o.OrderNumber > 0 ORDER BY o.OrderNumber, o.LineNumber"));
		assertEquals(2, server.dataRequests.size() - before, "the rows of each table; the columns are cached");
		for (String sql : new String[] {from + "JOIN F4211 o ON a.AddressNumber = o.NoSuchColumn",
			"SELECT a.AddressNumber, o.NoSuchColumn FROM F0101 a JOIN" + on, from + "JOIN" + on + " WHERE NoSuchColumn = 1"})
		{
			SQLException e = assertThrows(SQLException.class, () -> rows(sql), sql);
			assertEquals(sql.contains("o.NoSuchColumn") ? "Column 'NoSuchColumn' not found in table 'F4211'."
				: "Column 'NoSuchColumn' not found in table 'F0101'.", e.getMessage(), sql);
		}
	}

	/** The join type after planning, for a FROM clause of a LEFT or RIGHT join and a WHERE. */
	static JoinType planned(String join, String where) throws Exception
	{
		PlainSelect ps = (PlainSelect) CCJSqlParserUtil.parse("SELECT * FROM F0101 a " + join
			+ " JOIN F4211 o ON a.AddressNumber = o.AddressNumber WHERE " + where);
		ColumnDescriptor tree = QueryEngine.planJoin(ps, null).tree;
		return tree.getJoin().getJoinType();
	}

	@Test
	void outerJoinBecomesInnerOnlyWhenTheWhereRejectsNullsOfItsNullSide() throws Exception
	{
		assertEquals(JoinType.INNER, planned("LEFT", "o.OrderNumber > 0 AND a.SearchType = 'C'"));
		assertEquals(JoinType.LEFT, planned("LEFT", "a.SearchType = 'C'"));
		assertEquals(JoinType.LEFT, planned("LEFT", "o.OrderNumber > 0 OR a.SearchType = 'C'"));
		// A RIGHT join keeps the right side: its NULL side is the left one.
		assertEquals(JoinType.INNER, planned("RIGHT", "a.SearchType = 'C'"));
		assertEquals(JoinType.LEFT, planned("RIGHT", "o.OrderNumber > 0"));
	}

	@Test
	void minOrMaxWithOrderByGivesTheExtremeValue() throws Exception
	{
		assertEquals(List.of("2200"), rows("SELECT MAX(UserReservedAmount) FROM F0101 ORDER BY UserReservedAmount"));
		// The data service refuses MIN over a DATE column: the rule reads one row sorted on it instead.
		int before = server.dataRequests.size();
		assertEquals(List.of("2017-07-25"), rows("SELECT MIN(BeginningEffectiveDate) AS first FROM F0101 ORDER BY BeginningEffectiveDate"));
		String last = server.dataRequests.get(server.dataRequests.size() - 1);
		assertTrue(server.dataRequests.size() > before && !last.contains("AGGREGATION") && last.contains("F0101.EFTB"), last);
		// MIN and MAX ignore NULLs: the sorted row read is the first with a value.
		assertEquals(List.of("2024-01-08"), rows("SELECT MIN(ScheduledPickDate) FROM F4211 ORDER BY ScheduledPickDate"));
	}

	@Test
	void aWhereThatMatchesNothingAnswersWithoutReadingRows() throws Exception
	{
		String sql = "SELECT AddressNumber FROM F0101 WHERE ";
		// One value written two ways is no contradiction; the table and its columns are then in the session cache.
		assertEquals(List.of("1001"), rows(sql + "AddressNumber = 1001.0 AND BeginningEffectiveDate = '20190115'"
			+ " AND AddressNumber IN (1001, 1002) AND BeginningEffectiveDate = DATE '2019-01-15'"));
		con.clearWarnings();
		for (String where : new String[] {"AddressNumber = 1001 AND AddressNumber = 1002", "1 = 0",
			"AddressNumber IN (1001, 1002) AND AlphaName = 'x' AND AddressNumber = 1003",
			"(AddressNumber = 1001 OR AddressNumber = 1002) AND AddressNumber = 1003",
			"NOT (AddressNumber = 1001) AND AddressNumber = 1001",
			"AddressNumber IN (1001, 1002) AND (AlphaName = 'x' AND SearchType = 'C') AND AlphaName = 'y'"})
		{
			int before = server.dataRequests.size();
			assertEquals(List.of(), rows(sql + where), where);
			assertEquals(before, server.dataRequests.size(), where);
		}
		assertEquals(MessageCode.CONTRADICTION.getText(), con.getWarnings().getMessage());
		// An aggregate without GROUP BY still gives its one row.
		int before = server.dataRequests.size();
		assertEquals(List.of("0"), rows("SELECT COUNT(*) FROM F0101 WHERE AddressNumber = 1001 AND AddressNumber = 1002"));
		assertEquals(before, server.dataRequests.size());
		assertEquals(List.of("1001"), rows(sql + "AddressNumber = 1001 AND AddressNumber IN (1001, 1002)"));
		assertEquals(List.of("1002"), rows(sql + "NOT (AddressNumber = 1001) AND AddressNumber IN (1001, 1002)"));
		// Two conditions without WHERE text: the false one decides the AND.
		List<FilterCondition> out = new ArrayList<>();
		new FilterCondition(false, null, null, false, null).intersectInto(new FilterCondition(false, null, false, false, false, null), out, null);
		assertTrue(out.get(0).isFalse());
	}

	@Test
	void boundedExecutorCombinesAsItsCommentSays() throws Exception
	{
		BoundedExecutor step = new BoundedExecutor(ExecutionMode.Sequential, null, null);
		step.setBound(10);
		// The first result is below the bound: the state keeps its own (empty) value, which then
		// counts as a value, so the next result is taken whatever it is.
		assertNull(step.execute(new StepNode("s"), 0, List.of(new StepResult(5))).getValue());
		assertEquals(3, step.execute(new StepNode("s"), 0, List.of(new StepResult(5), new StepResult(3))).getValue());
		assertEquals(12, step.execute(new StepNode("s"), 0, List.of(new StepResult(12))).getValue());
		assertTrue(step.isIntermediate());
	}
}
