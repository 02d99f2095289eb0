/*
 * Runs SQL through a JDBC connection to a locally started test server and checks what comes back:
 * scalar functions, CASE and CAST, the @@ROWCOUNT and SCOPE_IDENTITY session values, aggregates,
 * and a WHERE clause mixing NULL and non-NULL comparisons. One server and one connection are
 * opened before any test and closed after all of them, so every test shares the same session
 * state. The rows helper copies each result into plain arrays so assertions work on values after
 * the statement is closed.
 */
package RalbeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.*;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import RalbeNor.stub.AisStubServer;

/** SQL functions evaluated on the client through FunctionRegistry, against the stand-in AIS server (F0101). */
class FunctionEvaluationTest
{
	static AisStubServer server;
	static Connection con;

	@BeforeAll
	static void start() throws Exception
	{
		// The URL is built from the address the started server reports, so no port is fixed in the
		// test.
		server = AisStubServer.start(0);
		con = new JdEdwardsDriver().connect("jdbc:jdedwards:URL=" + server.baseUrl() + ";User=" + AisStubServer.USER
			+ ";Password=" + AisStubServer.PASSWORD, new java.util.Properties());
	}

	@AfterAll
	static void stop() throws Exception
	{
		con.close();
		server.stop();
	}

	static List<Object[]> rows(String sql) throws SQLException
	{
		// Try-with-resources closes the result set and statement before returning; the values were
		// already copied into arrays.
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			List<Object[]> out = new ArrayList<>();
			while (rs.next())
			{
				Object[] r = new Object[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < r.length; i++)
					r[i] = rs.getObject(i + 1);
				out.add(r);
			}
			return out;
		}
	}

	@Test
	void scalarFunctionsAreComputedOnFetchedRows() throws Exception
	{
		List<Object[]> r = rows("SELECT ABS(AddressNumber), ATAN(AddressNumber), BASE64_ENCODE(AlphaName),"
			+ " BASE64_DECODE(BASE64_ENCODE(AlphaName)), ISNULL(LongAddressNumber, 'x'),"
			+ " CASE WHEN UserReservedAmount > 1 THEN 'big' ELSE 'small' END, CAST(UserReservedAmount AS VARCHAR(10)),"
			+ " CAST(UserReservedAmount AS INTEGER) FROM F0101 WHERE AddressNumber <= 1003");
		assertEquals(3, r.size());
		assertEquals(1001, ((Number) r.get(0)[0]).intValue());
		assertEquals(Math.atan(1001), ((Number) r.get(0)[1]).doubleValue(), 1e-12);
		assertEquals("QWNtZSBTdXBwbHk=", r.get(0)[2]);
		// BASE64_DECODE yields a byte array rather than a String, so it is compared with the
		// name's bytes.
		assertArrayEquals("Acme Supply".getBytes(), (byte[]) r.get(0)[3]);
		assertEquals("ACME-01", r.get(0)[4]);
		// ISNULL returns the column on the first row and the 'x' fallback on the third, where
		// LongAddressNumber is null.
		assertEquals("x", r.get(2)[4]);
		assertEquals("big", r.get(0)[5]);
		// The first row's amount of 1500.25 is above 1, which gives 'big'; the second row's is
		// not.
		assertEquals("small", r.get(1)[5]);
		assertEquals("1500.25", r.get(0)[6]);
		// The expected value is boxed as Integer, so the CAST must yield an Integer holding 1500,
		// not a Long or a decimal.
		assertEquals(1500, r.get(0)[7], "the fraction is dropped");
	}

	@Test
	void rowCountAndScopeIdentityReadTheLastResult() throws Exception
	{
		assertEquals(4, rows("SELECT AlphaName FROM F0101 WHERE SearchType = 'V'").size());
		// Both values come from the previous four-row query.
		Object[] r = rows("SELECT @@ROWCOUNT, SCOPE_IDENTITY()").get(0);
		assertEquals(4, ((Number) r[0]).intValue());
		assertNull(r[1], "no identity column in the last result");
		// The previous SELECT @@ROWCOUNT returned one row, so the count now reads 1.
		assertEquals(1, ((Number) rows("SELECT @@ROWCOUNT").get(0)[0]).intValue());
		// A query the engine runs over several reads counts its own rows, not those of its last read.
		assertEquals(5, rows("SELECT AddressNumber FROM F0101 INTERSECT SELECT AddressNumber FROM F4211").size());
		assertEquals(5, ((Number) rows("SELECT @@ROWCOUNT").get(0)[0]).intValue());
	}

	@Test
	void wrongArgumentsFailWithTheFunctionsMessages()
	{
		SQLException e = assertThrows(SQLException.class, () -> rows("SELECT ATAN(AddressNumber, 1) FROM F0101"));
		assertEquals("The function ATAN requires 1 argument(s), but 2 were given.", e.getMessage());
		e = assertThrows(SQLException.class, () -> rows("SELECT BASE64_DECODE(5)"));
		assertEquals("BASE64_DECODE requires a byte array or String as input.", e.getMessage());
		e = assertThrows(SQLException.class, () -> rows("SELECT CAST('abc' AS INTEGER) FROM F0101"));
		// Type 4 is java.sql.Types.INTEGER, the CAST target.
		assertEquals("Cannot convert 'abc' to type 4.", e.getMessage());
	}

	@Test
	void aggregatesTheServiceRefusesAreComputedHere() throws Exception
	{
		String sql = "SELECT COUNT_BIG(AddressNumber), COUNT(*), SUM(UserReservedAmount), AVG(UserReservedAmount),"
			+ " MIN(AlphaName), MAX(UserReservedAmount) FROM F0101";
		// F0101 holds 12 rows.
		Object[] r = rows(sql).get(0);
		// Both counts are BIGINT with Long values, as the data service's counts are.
		assertEquals(12L, r[0]);
		assertEquals(12L, r[1]);
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			assertEquals(Types.BIGINT, rs.getMetaData().getColumnType(1));
			assertEquals(Types.BIGINT, rs.getMetaData().getColumnType(2));
		}
		// compareTo ignores scale, and going through toString accepts any Number type. SUM 6909.4
		// divided by AVG 690.94 is 10, not the 12 rows counted, so the average uses fewer values
		// than COUNT(*) does.
		assertEquals(0, new BigDecimal("6909.4").compareTo(new BigDecimal(r[2].toString())));
		assertEquals(0, new BigDecimal("690.94").compareTo(new BigDecimal(r[3].toString())));
		// MIN on a text column compares the strings.
		assertEquals("Acme Supply", r[4]);
		assertEquals(0, new BigDecimal("2200").compareTo(new BigDecimal(r[5].toString())));
	}

	@Test
	void clientWhereUsesThreeValuedOr() throws Exception
	{
		// ParentAddressNumber is NULL for 1001 and 1003: NULL OR TRUE keeps 1001, NULL OR FALSE drops 1003.
		List<Object[]> r = rows("SELECT AddressNumber FROM F0101 WHERE ParentAddressNumber > 1005 OR ABS(AddressNumber) = 1001");
		// 1009 and 1012 pass on the ParentAddressNumber comparison alone.
		assertEquals("[1001, 1009, 1012]", r.stream().map(x -> x[0].toString()).toList().toString());
	}
}
