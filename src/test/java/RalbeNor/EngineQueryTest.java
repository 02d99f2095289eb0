package RalbeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.*;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import RalbeNor.stub.AisStubServer;

/** The client-side engine through the driver against the stand-in AIS server. */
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

	static List<String> rows(String sql) throws SQLException
	{
		try (Statement st = con.createStatement())
		{
			return rows(st.executeQuery(sql));
		}
	}

	static List<String> rows(ResultSet rs) throws SQLException
	{
		List<String> out = new ArrayList<>();
		int n = rs.getMetaData().getColumnCount();
		while (rs.next())
		{
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i <= n; i++)
				sb.append(i > 1 ? "|" : "").append(rs.getString(i));
			out.add(sb.toString());
		}
		return out;
	}

	@Test
	void explore() throws Exception
	{
		for (String sql : new String[] {
			"SELECT AN8 FROM F0101 ORDER BY AN8",
			"SELECT AN8 FROM F0101 ORDER BY AN8 LIMIT 3",
			"SELECT AN8 FROM F0101 ORDER BY AN8 LIMIT 3 OFFSET 2",
			"SELECT AN8 FROM F0101 INTERSECT SELECT AN8 FROM F4211",
			"SELECT AN8, AT1, NTILE(2) OVER (ORDER BY AN8) FROM F0101",
			"SELECT AN8, AT1, NTILE(2) OVER (PARTITION BY AT1 ORDER BY AN8) AS t FROM F0101 ORDER BY AT1, AN8",
			"SELECT a.AN8, a.ALPH, o.DOCO FROM F0101 a INNER JOIN F4211 o ON a.AN8 = o.AN8 ORDER BY o.DOCO",
			"SELECT a.AN8, o.DOCO FROM F0101 a LEFT JOIN F4211 o ON a.AN8 = o.AN8 ORDER BY a.AN8",
			"SELECT a.AN8, o.DOCO FROM F0101 a LEFT JOIN F4211 o ON a.AN8 = o.AN8 WHERE o.DOCO > 0 ORDER BY o.DOCO",
			"SELECT MAX(URAB) FROM F0101 ORDER BY URAB",
			"SELECT MIN(EFTB) FROM F0101 ORDER BY EFTB",
			"SELECT AN8 FROM F0101 WHERE AN8 = 1001 AND AN8 = 1002",
			"SELECT AN8 FROM F0101 WHERE 1 = 0",
			"SELECT AN8, NTILE(n) OVER (ORDER BY AN8) FROM F0101",
			"SELECT AN8, NTILE(0) OVER (ORDER BY AN8) FROM F0101",
		})
		{
			try
			{
				System.out.println(sql + "\n   -> " + rows(sql));
			}
			catch (SQLException e)
			{
				System.out.println(sql + "\n   !! " + e);
				e.printStackTrace(System.out);
			}
		}
		System.out.println("warnings: " + con.getWarnings());
	}
}
