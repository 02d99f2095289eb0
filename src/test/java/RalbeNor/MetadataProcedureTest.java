/*
 * Checks DatabaseMetaData and business-function calls through JDBC against a local test server
 * that all tests share. Each test opens its own connection, and options appended to the URL decide
 * the schemas, tables and views listed and whether procedures are exposed. Because procedure
 * metadata is cached in a static flag, the flag is cleared before each test. Errors from bad
 * option values and from failed or unknown procedures are checked for the exact messages the
 * caller sees.
 */
package RalbeNor;

import static org.junit.jupiter.api.Assertions.*;

import RalbeNor.stub.AisStubServer;
import java.math.BigDecimal;
import java.sql.*;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** DatabaseMetaData (issue 6) and business functions run as stored procedures (issue 7), against the stand-in. */
class MetadataProcedureTest {

    static AisStubServer server;

    @BeforeAll
    static void start() throws Exception {
        server = AisStubServer.start(0);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @BeforeEach
    void forgetProcedures() {
        // The flag is static and outlives connections; clearing it stops one test's procedure
        // metadata from carrying into the next test's connection.
        ProcedureMetadataProvider.initialized = false;
    }

    static Connection connect(String extra) throws SQLException {
        // Extra options follow the fixed user and password, which end with a semicolon.
        return new JdEdwardsDriver().connect("jdbc:jdedwards:URL=" + server.baseUrl() + ";User=JDE;Password=jde;" + extra, new Properties());
    }

    static List<String> column(ResultSet rs, String name) throws SQLException {
        List<String> values = new ArrayList<>();
        while (rs.next()) {
            values.add(rs.getString(name));
        }
        return values;
    }

    @Test
    void listsCatalogSchemasTablesColumnsAndKeys() throws Exception {
        try (Connection c = connect("DataModel=AddressBook,OrderManagement")) {
            DatabaseMetaData md = c.getMetaData();
            // There is a single catalog whatever the data model.
            assertEquals(List.of("JDEdwards"), column(md.getCatalogs(), "TABLE_CAT"));
            List<String> schemas = column(md.getSchemas(), "TABLE_SCHEM");
            // The listed schemas include names beyond the two data models given, while
            // TechnicalTools is left out.
            assertTrue(schemas.containsAll(List.of("AddressBook", "SalesManagement", "AdvancedPricing")), schemas.toString());
            assertFalse(schemas.contains("TechnicalTools"));
            // A null type filter returns tables and views together, in name order.
            assertEquals(List.of("F0101:TABLE", "F4211:TABLE", "V0101A:VIEW"), tables(md.getTables(null, null, "%", null)));
            assertEquals(List.of("V0101A:VIEW"), tables(md.getTables(null, "AddressBook", "%", new String[] {"VIEW"})));

            ResultSet cols = md.getColumns(null, null, "F0101", "%");
            List<String> described = new ArrayList<>();
            while (cols.next()) {
                described.add(cols.getString("COLUMN_NAME") + ":" + cols.getInt("DATA_TYPE") + ":" + cols.getString("IS_NULLABLE"));
            }
            // The first column is the BIGINT key, reported as not nullable.
            assertEquals("AddressNumber:" + Types.BIGINT + ":NO", described.get(0));
            assertTrue(described.contains("UserReservedAmount:" + Types.DECIMAL + ":YES"), described.toString());
            assertTrue(described.contains("BeginningEffectiveDate:" + Types.DATE + ":YES"), described.toString());
            // Key columns come back in key order, not alphabetically.
            assertEquals(List.of("OrderNumber", "OrderType", "LineNumber"), column(md.getPrimaryKeys(null, null, "F4211"), "COLUMN_NAME"));
            // Without ExposeBusinessFunctions no procedures are listed.
            assertEquals(List.of(), column(md.getProcedures(null, null, "%"), "PROCEDURE_NAME"));
            assertEquals("JDE", md.getUserName());
            assertTrue(md.getURL().startsWith("jdbc:jdedwards:URL=" + server.baseUrl()), md.getURL());
            assertEquals("26.0", md.getDriverVersion());
        }
    }

    static List<String> tables(ResultSet rs) throws SQLException {
        List<String> names = new ArrayList<>();
        while (rs.next()) {
            names.add(rs.getString("TABLE_NAME") + ":" + rs.getString("TABLE_TYPE"));
        }
        return names;
    }

    @Test
    void schemaSettingsChangeTheList() throws Exception {
        try (Connection c = connect("DataModel=All")) {
            List<String> all = column(c.getMetaData().getSchemas(), "TABLE_SCHEM");
            // DataModel=All lists every schema in name order.
            assertEquals(List.of("AddressBook", "CustomReports", "FoundationEnvironment", "InteractiveEngineOL", "SalesOrderManagement", "TechnicalTools"), all);
        }
        try (Connection c = connect("DataModel=AddressBook;SystemCodes=55;BrowsableSchemas=CustomReports")) {
            // BrowsableSchemas limits the list to CustomReports even though a data model and a
            // system code are also given.
            assertEquals(List.of("CustomReports"), column(c.getMetaData().getSchemas(), "TABLE_SCHEM"));
        }
        try (Connection c = connect("DataModel=Standard;Tables=F0101;Views=NONE")) {
            // Tables keeps only F0101, and Views=NONE removes every view.
            assertEquals(List.of("F0101:TABLE"), tables(c.getMetaData().getTables(null, null, "%", null)));
        }
        try (Connection c = connect("DataModel=Bogus,AddressBook")) {
            // Connecting succeeds; the bad DataModel value is rejected only when metadata is first
            // read.
            SQLException e = assertThrows(SQLException.class, () -> c.getMetaData().getSchemas());
            assertTrue(e.getMessage().startsWith("'Bogus' is not a valid DataModel value"), e.getMessage());
        }
        try (Connection c = connect("DataModel=AddressBook;SystemCodes=77X")) {
            SQLException e = assertThrows(SQLException.class, () -> c.getMetaData().getSchemas());
            assertTrue(e.getMessage().startsWith("'77X' is not a valid JD Edwards system code."), e.getMessage());
        }
    }

    @Test
    void listsBusinessFunctionsAndParameters() throws Exception {
        try (Connection c = connect("DataModel=Standard;ExposeBusinessFunctions=true")) {
            DatabaseMetaData md = c.getMetaData();
            ResultSet procs = md.getProcedures(null, null, "%");
            List<String> names = new ArrayList<>();
            while (procs.next()) {
                names.add(procs.getString("PROCEDURE_SCHEM") + "." + procs.getString("PROCEDURE_NAME"));
            }
            // Each procedure is qualified by its schema, and the list is ordered by procedure
            // name.
            assertEquals(List.of("SalesManagement.CalculateDueDate", "AddressBook.GetAddressBookName"), names);

            // COLUMN_TYPE 1 and 2 match DatabaseMetaData.procedureColumnIn and
            // procedureColumnInOut; the output parameters here carry 3.
            ResultSet cols = md.getProcedureColumns(null, null, "CalculateDueDate", "%");
            List<String> params = new ArrayList<>();
            while (cols.next()) {
                params.add(cols.getInt("ORDINAL_POSITION") + ":" + cols.getString("COLUMN_NAME") + ":" + cols.getInt("COLUMN_TYPE") + ":" + cols.getString("TYPE_NAME"));
            }
            // An in-out parameter is one row.
            assertEquals(List.of("1:jdInvoiceDate:1:date", "2:mnNetDays:2:long", "3:mnGrossAmount:1:decimal",
                    "4:mnDiscountPercent:1:decimal", "5:jdDueDate:3:date", "6:mnDiscountAmount:3:decimal"), params);
            // Describing the parameters leaves a warning on the connection that names 'NDTP'.
            SQLWarning w = c.getWarnings();
            assertNotNull(w);
            assertTrue(w.getMessage().contains("'NDTP'"), w.getMessage());
        }
    }

    @Test
    void callsBusinessFunctionsWithInputOutputAndInOutParameters() throws Exception {
        try (Connection c = connect("DataModel=Standard;ExposeBusinessFunctions=true")) {
            CallableStatement cs = c.prepareCall("{call CalculateDueDate(?, ?, ?, ?, ?, ?)}");
            cs.setDate(1, Date.valueOf("2024-01-15"));
            // Parameter 2 is registered as an output and later set, which makes it in-out.
            cs.registerOutParameter(2, Types.BIGINT);
            cs.setBigDecimal(3, new BigDecimal("1000"));
            cs.setBigDecimal(4, new BigDecimal("2.5"));
            cs.registerOutParameter(5, Types.DATE);
            cs.registerOutParameter(6, Types.DECIMAL);
            // executeQuery also returns the outputs as a one-row result set, read after the
            // callable getters.
            ResultSet row = cs.executeQuery();
            // The due date is the invoice date plus the net days, 30 when parameter 2 is left
            // unset.
            assertEquals(Date.valueOf("2024-02-14"), cs.getDate(5));
            assertEquals(30, cs.getInt(2));
            // Outputs can be read by parameter name; 2.5 percent of 1000 is 25.
            assertEquals(0, new BigDecimal("25").compareTo(cs.getBigDecimal("mnDiscountAmount")));
            assertTrue(row.next());
            assertEquals(Date.valueOf("2024-02-14"), row.getDate("jdDueDate"));

            cs.setInt(2, 10);
            cs.execute();
            // Setting the net days to 10 moves the due date to 10 days after the invoice date.
            assertEquals(Date.valueOf("2024-01-25"), cs.getDate(5));
            assertEquals(10, cs.getInt(2));

            // EXEC accepts named parameters and returns the function's outputs as columns.
            ResultSet exec = c.createStatement().executeQuery("EXEC GetAddressBookName @mnAddressNumber = 1001");
            assertTrue(exec.next());
            assertEquals("Acme Supply", exec.getString("szNameAlpha"));
            assertEquals("C", exec.getString("szSearchType"));
        }
    }

    @Test
    void procedureErrorsReachTheCaller() throws Exception {
        try (Connection c = connect("DataModel=Standard;ExposeBusinessFunctions=true")) {
            Statement st = c.createStatement();
            // A positional argument works with EXECUTE, and the server's own error text follows
            // the fixed prefix.
            SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("EXECUTE GetAddressBookName 99999"));
            assertTrue(e.getMessage().startsWith("Failed to execute successfully the GetAddressBookName stored procedure: Address Number 99999 is not valid."), e.getMessage());
            e = assertThrows(SQLException.class, () -> st.executeQuery("EXEC NoSuchFunction"));
            assertEquals("The stored procedure 'NoSuchFunction' was not found.", e.getMessage());
        }
        try (Connection c = connect("DataModel=Standard")) {
            // Without ExposeBusinessFunctions the same function is reported as not found.
            SQLException e = assertThrows(SQLException.class, () -> c.prepareCall("{call GetAddressBookName(1001, ?, ?)}").execute());
            assertEquals("The stored procedure 'GetAddressBookName' was not found.", e.getMessage());
        }
    }
}
