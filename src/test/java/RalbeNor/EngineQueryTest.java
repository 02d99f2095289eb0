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
			"SELECT AddressNumber FROM F0101 ORDER BY AddressNumber",
			"SELECT AddressNumber FROM F0101 ORDER BY AddressNumber LIMIT 3",
			"SELECT AddressNumber FROM F0101 ORDER BY AddressNumber LIMIT 3 OFFSET 2",
			"SELECT AddressNumber FROM F0101 INTERSECT SELECT AddressNumber FROM F4211",
			"SELECT AddressNumber, SearchType, NTILE(2) OVER (ORDER BY AddressNumber) FROM F0101",
			"SELECT AddressNumber, SearchType, NTILE(2) OVER (PARTITION BY SearchType ORDER BY AddressNumber) AS t FROM F0101 ORDER BY SearchType, AddressNumber",
			"SELECT a.AddressNumber, a.AlphaName, o.OrderNumber FROM F0101 a INNER JOIN F4211 o ON a.AddressNumber = o.AddressNumber ORDER BY o.OrderNumber",
			"SELECT a.AddressNumber, o.OrderNumber FROM F0101 a LEFT JOIN F4211 o ON a.AddressNumber = o.AddressNumber ORDER BY a.AddressNumber",
			"SELECT a.AddressNumber, o.OrderNumber FROM F0101 a LEFT JOIN F4211 o ON a.AddressNumber = o.AddressNumber WHERE o.OrderNumber > 0 ORDER BY o.OrderNumber",
			"SELECT MAX(UserReservedAmount) FROM F0101 ORDER BY UserReservedAmount",
			"SELECT MIN(BeginningEffectiveDate) FROM F0101 ORDER BY BeginningEffectiveDate",
			"SELECT AddressNumber FROM F0101 WHERE AddressNumber = 1001 AND AddressNumber = 1002",
			"SELECT AddressNumber FROM F0101 WHERE 1 = 0",
			"SELECT AddressNumber, NTILE(n) OVER (ORDER BY AddressNumber) FROM F0101",
			"SELECT AddressNumber, NTILE(0) OVER (ORDER BY AddressNumber) FROM F0101",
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
