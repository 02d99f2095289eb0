/*
 * Drives the driver end to end over HTTP against an AisStubServer that is started once for the
 * class, and starts a separate server where a test needs one of its own. Each test opens a
 * connection through DriverManager with URL-style property strings and unwraps the
 * ServerConnection. It then either runs data requests through DataServiceQueryBuilder and
 * PagedResult, or checks how login, errors, timeouts and logging reach the caller. The last test
 * builds and reads JSON paths with no server at all.
 */
package RalbeNor;

import static org.junit.jupiter.api.Assertions.*;

import RalbeNor.stub.AisStubServer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AisTransportTest {

    /**
     * Every test shares this server, so no test may stop it.
     */
    static AisStubServer server;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl() reports it; url() therefore reads
        // it at call time.
        server = AisStubServer.start(0);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static String url(String extra) {
        // Password is left to extra, so a test can give a wrong one or none.
        return "jdbc:jdedwards:URL=" + server.baseUrl() + ";User=" + AisStubServer.USER + ";" + extra;
    }

    @Test
    void connectOnOpenLogsInAtOnceAndLogsThroughJavaLogging() throws Exception {
        List<String> logged = new ArrayList<>();
        Logger logger = Logger.getLogger("coretransport");
        logger.setLevel(Level.ALL);
        Handler h = new Handler() {
            public void publish(LogRecord r) { logged.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        logger.addHandler(h);
        // This server is separate because the test stops it while the connection is still open,
        // and the shared server must keep serving the other tests.
        AisStubServer own = AisStubServer.start(0);
        String u = "jdbc:jdedwards:URL=" + own.baseUrl() + ";User=JDE;Password=jde;Environment=JDV920;ConnectOnOpen=true;"
                + "Logfile=JAVASYNCLOG://coretransport;Verbosity=3";
        try (Connection c = DriverManager.getConnection(u, new Properties())) {
            own.stop();
            // The token was fetched at connect: the server is gone now.
            assertFalse(StringUtil.isEmpty(c.unwrap(ServerConnection.class).getProperty("AISToken")));
        } finally {
            // Removing the handler in finally means a failed assertion does not leave it
            // collecting other tests' records.
            logger.removeHandler(h);
        }
        // The token request is logged with its method and full URL, so the message starts with
        // POST, the server base and the token path.
        assertTrue(logged.stream().anyMatch(m -> m.startsWith("POST " + own.baseUrl() + "jderest/v2/tokenrequest")), logged.toString());
    }

    @Test
    void firstRequestLogsInAndPagesFollowTheNextLink() throws Exception {
        try (Connection c = DriverManager.getConnection(url("Password=jde;PageSize=5"), new Properties())) {
            ServerConnection sc = c.unwrap(ServerConnection.class);
            // PageSize=5 reaches the query through AisHelper.getPageSize, so each request asks for
            // at most five rows.
            DataServiceQueryBuilder q = new DataServiceQueryBuilder(sc, "F0101", "table", "VERSION2",
                    String.valueOf(AisHelper.getPageSize(sc)), true);
            q.addControlId("F0101.AN8").addControlId("F0101.ALPH");
            List<String> names = new ArrayList<>();
            // The control id F0101.ALPH comes back as the column F0101_ALPH.
            q.streamAllRows(new DataSource(), s -> names.add(s.getRow().getValue("F0101_ALPH")));
            // The 12 rows arrive as pages of 5, 5 and 2, so any count below 12 means a next link
            // was not followed.
            assertEquals(12, names.size(), "three pages of at most 5 rows");
            assertEquals("Acme Supply", names.get(0));
        }
    }

    @Test
    void loginFailuresReachTheCallerAsSqlExceptions() throws Exception {
        SQLException wrong = assertThrows(SQLException.class,
                () -> DriverManager.getConnection(url("Password=nope;ConnectOnOpen=true"), new Properties()));
        // ConnectOnOpen=true logs in during getConnection, so the wrong password fails right
        // there. The server's failure is kept as the cause, and a 403 is marked as retryable
        // rather than fatal.
        ServiceException se = (ServiceException) wrong.getCause();
        assertEquals("403", se.getProperty("http.status_code"));
        assertFalse(se.isFatal(), "403 is retryable");
        assertFalse(StringUtil.isEmpty(wrong.getMessage()));

        SQLException noUser = assertThrows(SQLException.class, () -> DriverManager.getConnection(
                "jdbc:jdedwards:URL=" + server.baseUrl() + ";Password=jde;ConnectOnOpen=true", new Properties()));
        // A missing User or URL is rejected with a message that names the property.
        assertTrue(noUser.getMessage().startsWith("The User connection property is required."), noUser.getMessage());

        SQLException noUrl = assertThrows(SQLException.class, () -> DriverManager.getConnection(
                "jdbc:jdedwards:User=JDE;Password=jde;ConnectOnOpen=true", new Properties()));
        assertTrue(noUrl.getMessage().startsWith("The URL connection property is required."), noUrl.getMessage());

        // Without ConnectOnOpen the login runs before the first request and its error surfaces there.
        try (Connection c = DriverManager.getConnection(url("Password=nope"), new Properties())) {
            ServerConnection sc = c.unwrap(ServerConnection.class);
            DataServiceQueryBuilder q = new DataServiceQueryBuilder(sc, "F0101", "table", "VERSION2", "5", false);
            // fetchPage runs the deferred login. Its failure comes back as an ApiException
            // carrying the same text the eager login gave.
            ApiException e = assertThrows(ApiException.class, () -> q.fetchPage(new PagedResult(new DataSource())));
            assertEquals(wrong.getMessage(), e.getMessage());
        }
    }

    @Test
    void serverErrorBodyBecomesServiceExceptionWithStatus() throws Exception {
        try (Connection c = DriverManager.getConnection(url("Password=jde"), new Properties())) {
            ServerConnection sc = c.unwrap(ServerConnection.class);
            // The server answers an unknown table with status 400. Unlike the 403 login failure,
            // this one is fatal, and its message names the table.
            DataServiceQueryBuilder q = new DataServiceQueryBuilder(sc, "NOSUCH", "table", "VERSION2", "5", false);
            ServiceException e = assertThrows(ServiceException.class, () -> q.fetchPage(new PagedResult(new DataSource())));
            assertEquals("400", e.getProperty("http.status_code"));
            assertTrue(e.isFatal());
            assertTrue(e.getMessage().contains("NOSUCH"), e.getMessage());
        }
    }

    @Test
    void timeoutPropertyBoundsEachRequest() throws Exception {
        // This server sleeps three seconds before answering, so only the client's own timeout can
        // end the request sooner.
        com.sun.net.httpserver.HttpServer slow = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", x -> {
            // An interrupt is ignored, and the handler then answers 500 with no body.
            try { Thread.sleep(3000); } catch (InterruptedException e) { }
            x.sendResponseHeaders(500, -1);
            x.close();
        });
        slow.start();
        try {
            long t0 = System.nanoTime();
            SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:jdedwards:URL=http://127.0.0.1:"
                    + slow.getAddress().getPort() + "/;User=JDE;Password=jde;ConnectOnOpen=true;Timeout=1", new Properties()));
            assertTrue(e.getMessage().contains("timed out after 1 seconds"), e.getMessage());
            // 2.5 seconds is under the server's 3-second delay, so the call must have been cut
            // short by Timeout=1 rather than ended by the response.
            assertTrue(System.nanoTime() - t0 < 2_500_000_000L);
        } finally {
            // stop(0) closes at once without waiting for the exchange that is still sleeping.
            slow.stop(0);
        }
    }

    @Test
    void jsonPathsBuildAndReadNestedArraysMembersAndAliases() throws Exception {
        JsonRequestBuilder b = new JsonRequestBuilder();
        // An index in a path creates an array slot. Index 1 is written before index 0, yet the
        // output lists A1 first, so slots are ordered by index, not by write order.
        b.put("/json/inParams[1]/id", "12", ValueType.ID);
        b.put("/json/inParams[0]/id", "A1", ValueType.ID);
        b.put("/json/inParams[1]/value", "x", ValueType.STRING);
        b.put("/json/q/on", "true", ValueType.BOOLEAN);
        // ValueType.ID writes 12 as a JSON number but A1 as a string, and BOOLEAN writes true
        // unquoted.
        assertEquals("{\"inParams\":[{\"id\":\"A1\"},{\"id\":12,\"value\":\"x\"}],\"q\":{\"on\":true}}", b.toString());

        String doc = "{\"resultA\":{\"cols\":{\"C1\":{\"t\":\"one\",\"g\":{\"k\":1}},\"C2\":{\"t\":\"two\",\"n\":null}}},"
                + "\"links\":[{\"rel\":\"next\",\"href\":\"http://h/next\"}],\"list\":[{\"m\":\"a\"},{\"m\":\"b\"}]}";
        DataSource ds = new DataSource();
        PagedResult r = new PagedResult(ds);
        Hashtable<String, String> map = new Hashtable<>();
        // % matches any member name: result% matches resultA, and cols/% matches each column
        // object. The path map turns the matched name into the value of the column col.
        map.put("/json/result%/cols/%", "col");
        r.setPathMap(map);
        // Each object the row path matches becomes one row, here C1 and C2.
        r.setRowPath("/json/result%/cols/%");
        Hashtable<String, String> aliases = new Hashtable<>();
        aliases.put("/json/result%/cols/%/t", "TITLE");
        r.setColumnAliases(aliases);
        // The path steps through the links array to the href of its element.
        r.setNextLinkPath("/json/links/href");
        r.read(JsonRequestBuilder.MAPPER.readTree(doc));
        assertEquals("http://h/next", r.getNextLink());
        assertEquals(2, ds.getRows().size());
        ResultRow first = ds.getRows().get(0);
        assertEquals("C1", first.getValue("col"));
        assertEquals("one", first.getValue("TITLE"));
        // Nested members are flattened into dotted names: g with member k becomes column g.k, and
        // the number 1 is read back as text.
        assertEquals("1", first.getValue("g.k"));
        assertFalse(ds.getRows().get(1).containsKey("n"), "JSON null leaves the value unset");
        // firstText tries each path in turn. /json/none finds nothing, so the second path is used,
        // where [] takes every element of list and joins their m texts with a space.
        assertEquals("a b", PagedResult.firstText(JsonRequestBuilder.MAPPER.readTree(doc), new String[]{"/json/none", "/json/list/[]/m"}));
    }
}
