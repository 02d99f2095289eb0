/*
 * Runs SQL through the JDBC driver against an AisStubServer that serves the sample table F0101,
 * and checks the rows, types, metadata and errors that come back. The server and one shared
 * connection are opened once in start() and closed in stop(), so every test uses the same session,
 * with a page size of 5. The helpers column, query and pairs turn a result into lists of strings.
 * lastRequest reads the newest data-service body the server recorded, so a test can check what the
 * driver pushed to the server rather than filtering itself.
 */
package RalbeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.*;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import RalbeNor.stub.AisStubServer;

/** SELECT through the driver against the stand-in AIS server (sample table F0101, 12 rows). */
class SelectQueryTest
{
	/**
	 * Shared by all tests, and set only in start(); connect() reads its base URL, so it must be
	 * running before any connection is made.
	 */
	static AisStubServer server;
	/**
	 * One connection opened with Pagesize=5, reused by every test except the one that opens its
	 * own MaxRows connection.
	 */
	static Connection con;

	@BeforeAll
	static void start() throws Exception
	{
		// Port 0 lets the operating system pick a free port, which baseUrl() then reports.
		server = AisStubServer.start(0);
		// A page size of 5 makes the 12-row F0101 table arrive in three pages, which
		// selectStarReadsAllPagesWithTypedColumns depends on.
		con = connect(";Pagesize=5");
	}

	@AfterAll
	static void stop() throws Exception
	{
		// The connection is closed before the server stops, while the server can still answer.
		con.close();
		server.stop();
	}

	static Connection connect(String extra) throws SQLException
	{
		// The properties are joined with semicolons after the URL prefix, so extra must begin with
		// ";" (for example ";MaxRows=4").
		return DriverManager.getConnection("jdbc:jdedwards:URL=" + server.baseUrl() + ";User=" + AisStubServer.USER
			+ ";Password=" + AisStubServer.PASSWORD + extra);
	}

	/** The first column of every row, as text. */
	static List<String> column(ResultSet rs) throws SQLException
	{
		// Reads the result set to its end but does not close it; query() and the callers' try
		// blocks close it.
		List<String> values = new ArrayList<>();
		while (rs.next())
			values.add(rs.getString(1));
		return values;
	}

	static String lastRequest()
	{
		// Gives the body of the latest v2/dataservice request; it throws IndexOutOfBoundsException
		// if no query has reached the data service yet.
		return server.dataRequests.get(server.dataRequests.size() - 1);
	}

	static List<String> query(String sql) throws SQLException
	{
		// Closing the statement also closes the result set it produced, so column() can return a
		// plain list.
		try (Statement st = con.createStatement())
		{
			return column(st.executeQuery(sql));
		}
	}

	@Test
	void selectStarReadsAllPagesWithTypedColumns() throws Exception
	{
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM F0101"))
		{
			ResultSetMetaData md = rs.getMetaData();
			// Ten columns come back for SELECT *, and column 8 is mapped to java.sql.Date.
			assertEquals(10, md.getColumnCount());
			assertEquals("AddressNumber", md.getColumnLabel(1));
			assertEquals(Types.DATE, md.getColumnType(8));
			// Every row is counted, but typed values are checked only on the first row
			// (AddressNumber 1001).
			int n = 0;
			while (rs.next())
				if (++n == 1)
				{
					assertEquals(1001, rs.getInt("AddressNumber"));
					assertEquals(Date.valueOf("2019-01-15"), rs.getObject("BeginningEffectiveDate"));
					assertEquals(new java.math.BigDecimal("1500.25"), rs.getBigDecimal("UserReservedAmount"));
				}
			// Pagesize=5: three pages followed through the next links.
			assertEquals(12, n);
			// The Pagesize property is sent as the string "5" in maxPageSize, which shows that the
			// three pages came from server paging.
			assertTrue(lastRequest().contains("\"maxPageSize\":\"5\""), lastRequest());
		}
	}

	@Test
	void whereConditionsPushedOrAppliedOnTheClient() throws Exception
	{
		String q = "SELECT AddressNumber FROM F0101 WHERE ";
		assertEquals(List.of("1004", "1005", "1010", "1012"), query(q + "SearchType = 'V'"));
		assertEquals(List.of("1001", "1002", "1004", "1005", "1007", "1009", "1010", "1012"), query(q + "SearchType <> 'E'"));
		assertEquals(List.of("1001", "1002"), query(q + "AddressNumber < 1003"));
		assertEquals(List.of("1011", "1012"), query(q + "AddressNumber >= 1011"));
		assertEquals(List.of("1002", "1007"), query(q + "AddressNumber IN (1002, 1007, 1099)"));
		assertEquals(List.of("1001"), query(q + "AlphaName LIKE 'A%'"));
		assertEquals(List.of("1002", "1004", "1005", "1006", "1009", "1012"), query(q + "AlphaName LIKE '%s'"));
		assertEquals(List.of("1003", "1008"), query(q + "AlphaName LIKE '%an%'"));
		assertEquals(List.of("1005", "1006", "1011", "1012"), query(q + "BeginningEffectiveDate >= DATE '2022-01-01'"));
		// A date inequality the translator only warns about, and a pattern it cannot push: both hold on the client.
		assertEquals(List.of("1010"), query(q + "BeginningEffectiveDate < '2018-01-01'"));
		assertEquals(List.of("1003"), query(q + "AlphaName LIKE 'C_rter%'"));
		// Row 1001 has the date 2019-01-15 (checked in the first test), so excluding that one date
		// leaves 12 - 1 = 11 rows.
		assertEquals(11, query(q + "NOT (BeginningEffectiveDate = '20190115')").size());
		assertEquals(List.of("1001", "1002", "1007"), query(q + "SearchType = 'C' AND BusinessUnit = 'M30'"));
		assertEquals(List.of("1001", "1004", "1005", "1010", "1012"), query(q + "SearchType = 'V' OR AddressNumber = 1001"));
		assertEquals(List.of("1001", "1002", "1007", "1009"), query(q + "NOT (SearchType = 'E' OR SearchType = 'V')"));
		// A pushed factor and an unsupported one: the AND keeps both.
		assertEquals(List.of("1002", "1007"), query(q + "BusinessUnit = 'M30' AND NOT (AlphaName LIKE 'A%')"));
		// The pushed equality reaches the server as a condition on F0101.MCU, while the NOT LIKE
		// factor is applied to the returned rows.
		assertTrue(lastRequest().contains("\"query\":{\"autoFind\":true,\"condition\":[{\"controlId\":\"F0101.MCU\""), lastRequest());
		// The column without QBE support is filtered on the client.
		assertEquals(List.of("1004"), query(q + "UserReservedReference = 'R2'"));
	}

	@Test
	void orderByAscAndDesc() throws Exception
	{
		// Descending order puts the largest number, 1012, first.
		assertEquals("1012", query("SELECT AddressNumber FROM F0101 ORDER BY AddressNumber DESC").get(0));
		assertEquals(List.of("Acme Supply", "Blue Harbor Foods"), query("SELECT AlphaName FROM F0101 ORDER BY AlphaName ASC").subList(0, 2));
		// The ORDER BY names the select alias n rather than the column.
		assertEquals(List.of("Zenith Logistics"), query("SELECT AlphaName n FROM F0101 WHERE SearchType = 'V' ORDER BY n DESC").subList(0, 1));
	}

	@Test
	void aggregatesWithAndWithoutGroupBy() throws Exception
	{
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT COUNT(*), COUNT(DISTINCT SearchType) AS types,"
			+ " SUM(UserReservedAmount), AVG(UserReservedAmount), MIN(AddressNumber), MAX(BeginningEffectiveDate) FROM F0101"))
		{
			assertTrue(rs.next());
			// COUNT(*) counts rows: all 12, as in the first test.
			assertEquals(12, rs.getInt(1));
			assertEquals(3, rs.getInt("types"));
			// compareTo is used because BigDecimal.equals also compares scale, and 6909.4 and
			// 6909.40 would differ.
			assertEquals(0, new java.math.BigDecimal("6909.4").compareTo(rs.getBigDecimal(3)));
			// 6909.4 / 690.94 = 10 while COUNT(*) is 12, so the average is taken over ten amounts
			// rather than all twelve rows.
			assertEquals(0, new java.math.BigDecimal("690.94").compareTo(rs.getBigDecimal(4)));
			assertEquals(1001, rs.getLong(5));
			assertEquals(Date.valueOf("2024-01-02"), rs.getObject(6));
			// An aggregate without an alias is labelled with its own expression text.
			assertEquals("COUNT(*)", rs.getMetaData().getColumnLabel(1));
			assertFalse(rs.next());
		}
		// The group sums add up to the overall SUM: 4000.25 + 88.75 + 2820.4 = 6909.4.
		assertEquals(List.of("C 4000.25", "E 88.75", "V 2820.4"),
			pairs("SELECT SearchType, SUM(UserReservedAmount) FROM F0101 GROUP BY SearchType ORDER BY SearchType"));
		assertEquals(List.of("M30 3", "M40 3"),
			pairs("SELECT BusinessUnit, COUNT(*) FROM F0101 GROUP BY BusinessUnit HAVING COUNT(*) > 2 ORDER BY BusinessUnit"));
		// The WHERE can't be pushed whole, so the rows are fetched and grouped on the client.
		assertEquals(List.of("C 1", "E 4", "V 4"),
			pairs("SELECT SearchType, COUNT(*) FROM F0101 WHERE NOT (BusinessUnit = 'M30') GROUP BY SearchType ORDER BY SearchType"));
		// A HAVING the data service can't take (an alias, an OR) and an ORDER BY over an alias.
		assertEquals(List.of("M30 3", "M40 3", "D10 2"),
			pairs("SELECT BusinessUnit, COUNT(*) c FROM F0101 GROUP BY BusinessUnit HAVING c > 2 OR BusinessUnit = 'D10' ORDER BY c DESC, BusinessUnit"));
	}

	/**
	 * Formats each row as "first second"; stripTrailingZeros makes 2820.40 print as 2820.4 and a
	 * count print as 3, and a null in column 2 would throw NullPointerException.
	 */
	static List<String> pairs(String sql) throws SQLException
	{
		List<String> values = new ArrayList<>();
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			while (rs.next())
				values.add(rs.getString(1) + " " + rs.getBigDecimal(2).stripTrailingZeros().toPlainString());
		}
		return values;
	}

	@Test
	void preparedStatementBindsParametersAndMaxRowsLimits() throws Exception
	{
		// The bound parameters take part in the same WHERE handling as literals.
		try (PreparedStatement ps = con.prepareStatement("SELECT AddressNumber FROM F0101 WHERE SearchType = ? AND AddressNumber > ? ORDER BY AddressNumber"))
		{
			ps.setString(1, "V");
			ps.setInt(2, 1004);
			assertEquals(List.of("1005", "1010", "1012"), column(ps.executeQuery()));
			ps.setString(1, "C");
			// The C rows above 1004 are 1007 and 1009 in that order, so a limit of one row keeps
			// only 1007.
			ps.setMaxRows(1);
			assertEquals(List.of("1007"), column(ps.executeQuery()));
			ps.clearParameters();
			// After clearParameters the placeholders have no values, so executing must fail rather
			// than run with nulls.
			assertThrows(SQLException.class, ps::executeQuery);
		}
		try (PreparedStatement ps = con.prepareStatement("SELECT AddressNumber FROM F0101 WHERE BeginningEffectiveDate BETWEEN ? AND ?"))
		{
			ps.setDate(1, Date.valueOf("2020-01-01"));
			ps.setDate(2, Date.valueOf("2020-12-31"));
			// BETWEEN covers both ends of the 2020 range, giving the rows 1002 and 1007.
			assertEquals(List.of("1002", "1007"), column(ps.executeQuery()));
		}
		try (Connection limited = connect(";MaxRows=4"); Statement st = limited.createStatement())
		{
			// The connection-level MaxRows caps the 12 rows at 4.
			assertEquals(4, column(st.executeQuery("SELECT AddressNumber FROM F0101")).size());
			// The cap limits the result rows, not the rows the aggregate counts, so COUNT(*) still
			// sees all 12.
			assertEquals(List.of("12"), column(st.executeQuery("SELECT COUNT(*) FROM F0101")));
		}
	}

	@Test
	void unknownNamesFailNamingThem() throws Exception
	{
		try (Statement st = con.createStatement())
		{
			// Each message must contain the unknown table or column name; the misspelled keyword
			// only has to raise SQLException.
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM F9999"));
			assertTrue(e.getMessage().contains("F9999"), e.getMessage());
			e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT Nope FROM F0101"));
			assertTrue(e.getMessage().contains("Nope"), e.getMessage());
			e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT AddressNumber FROM F0101 WHERE Missing = 1"));
			assertTrue(e.getMessage().contains("Missing"), e.getMessage());
			assertThrows(SQLException.class, () -> st.executeQuery("SELEC * FROM F0101"));
		}
	}
}
