package RalbeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class DriverConnectTest {

    @Test
    void acceptsOnlyTheDriverPrefixInAnyCase() throws Exception {
        JdEdwardsDriver d = new JdEdwardsDriver();
        assertTrue(d.acceptsURL("jdbc:jdedwards:URL=http://127.0.0.1:1/"));
        // The prefix is matched without regard to case.
        assertTrue(d.acceptsURL("JDBC:JdEdwards:"));
        assertFalse(d.acceptsURL("jdbc:mysql://localhost/db"));
        assertFalse(d.acceptsURL("jdedwards:"));
        assertFalse(d.acceptsURL(""));
        // Empty and null URLs return false instead of throwing.
        assertFalse(d.acceptsURL(null));
        assertThrows(java.sql.SQLFeatureNotSupportedException.class, d::getParentLogger);
        // DriverManager finds the driver without an explicit registration call.
        assertTrue(DriverManager.getDriver("jdbc:jdedwards:") instanceof JdEdwardsDriver, "registered as a service");
    }

    @Test
    void propertyInfoListsTheDocumentedPropertiesAndReportsUrlValues() throws Exception {
        DriverPropertyInfo[] info = new JdEdwardsDriver().getPropertyInfo(
                "jdbc:jdedwards:URL=http://127.0.0.1:9/;Timeout=' 5 ';page size=7", null);
        // 58 is the number of properties the driver describes, so adding or removing one changes
        // this count.
        assertEquals(58, info.length);
        assertEquals("URL", info[0].name);
        assertTrue(info[0].required);
        assertEquals("http://127.0.0.1:9/", find(info, "URL").value);
        assertEquals("5", find(info, "Timeout").value);
        assertEquals("7", find(info, "Pagesize").value, "a name written with spaces is found");
        assertEquals("False", find(info, "ConnectOnOpen").value);
        assertNotNull(find(info, "User "), "User is reported with its trailing space");
        assertArrayEquals(new String[]{"NONE", "TUNNEL", "SOCKS4", "SOCKS5"}, find(info, "FirewallType").choices);
    }

    /**
     * Matches the reported name exactly and returns null when it is absent, which assertNotNull
     * relies on.
     */
    private static DriverPropertyInfo find(DriverPropertyInfo[] info, String name) {
        for (DriverPropertyInfo p : info) {
            if (p.name.equals(name)) {
                return p;
            }
        }
        return null;
    }

    @Test
    void connectNormalisesNamesFillsDefaultsAndLetsTheUrlWin() throws Exception {
        Properties p = new Properties();
        // Underscores, spaces and case are dropped when matching names, so Page_Size maps to
        // PageSize and TIME OUT to Timeout.
        p.put("Page_Size", "500");
        p.put("TIME OUT", "9");
        p.put("User_Agent", "x");
        try (Connection c = DriverManager.getConnection("jdbc:jdedwards:URL=http://127.0.0.1:9/;Timeout=5", p)) {
            ServerConnection sc = c.unwrap(ServerConnection.class);
            assertEquals("500", sc.getProperty("PageSize"));
            // A read by a variant spelling finds the same value, so lookup normalises names too.
            assertEquals("500", sc.getProperty("page_size"));
            assertEquals("5", sc.getProperty("Timeout"), "the URL value wins over the caller's");
            assertEquals("FinancialManagement", sc.getProperty("DataModel"), "definition default");
            assertEquals("http://127.0.0.1:9/", sc.getProperty("url"));
            assertEquals("x", sc.getProperty("UserAgent"), "a connection-only name is copied too");
            assertEquals(JDEdwardsConnection.DEFAULT_CATALOG, c.getCatalog());
        }
    }

    @Test
    void unknownPropertyFailsUnlessNovalidation() throws Exception {
        Properties p = new Properties();
        p.put("Bogus_Name", "1");
        SQLException e = assertThrows(SQLException.class,
                () -> DriverManager.getConnection("jdbc:jdedwards:URL=http://127.0.0.1:9/", p));
        // The message carries the name lowercased with its underscore removed, which is the form
        // used for matching.
        assertTrue(e.getMessage().contains("bogusname"), e.getMessage());
        SQLException u = assertThrows(SQLException.class,
                () -> DriverManager.getConnection("jdbc:jdedwards:URL=http://127.0.0.1:9/;No Such=1", new Properties()));
        assertTrue(u.getMessage().contains("nosuch"), u.getMessage());
        // A novalidation segment after the prefix accepts unknown names and keeps them. They
        // remain readable through the same normalised lookup.
        try (Connection c = DriverManager.getConnection("jdbc:jdedwards:novalidation:URL=http://127.0.0.1:9/;No Such=1", p)) {
            assertEquals("1", c.unwrap(ServerConnection.class).getProperty("No_Such"));
        }
    }

    @Test
    void reportedWarningsChainAndKeepTheirQuotedArguments() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:jdedwards:URL=http://127.0.0.1:9/;CustomizedDefaultCatalogName=CAT", new Properties())) {
            ServerConnection sc = c.unwrap(ServerConnection.class);
            assertEquals("CAT", c.getCatalog());
            // The single quotes around {0} stay in the text, and only the placeholder is replaced,
            // by NDTP.
            sc.report(2, MessageCode.DECIMALS_NOT_FOUND, "Data item(s) '{0}' not found", "NDTP");
            sc.report(2, MessageCode.DECIMALS_NOT_FOUND, "second");
            assertEquals("Data item(s) 'NDTP' not found", c.getWarnings().getMessage());
            // Warnings are chained in report order: the first stays at the head, and later ones
            // follow through getNextWarning.
            assertEquals("second", c.getWarnings().getNextWarning().getMessage());
            c.clearWarnings();
            // clearWarnings drops the whole chain.
            assertNull(c.getWarnings());
        }
    }
}
