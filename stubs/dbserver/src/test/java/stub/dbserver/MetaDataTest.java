/*
 * Tests of the driver's DatabaseMetaData, its catalog views and server information, against the
 * stand-in for the database server started as DriverTest starts it.
 */
package stub.dbserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MetaDataTest {

    static DatabaseMetaData md;

    @BeforeAll
    static void start() throws Exception {
        DriverTest.start();
        for (String sql : new String[] {"create schema app",
                "create table app.dept(id int primary key, name varchar(20) not null)",
                "create table app.ttt(id int, seq int, dept int references app.dept(id) on delete cascade,"
                        + " note varchar(40), stamp timestamp on update current_timestamp,"
                        + " primary key(id, seq))",
                "create index note_ix on app.ttt(note desc)",
                "create view app.staff as select t.id, d.name from app.ttt t join app.dept d on d.id = t.dept",
                "grant select on app.ttt to public",
                "create alias app.absolute for \"java.lang.Math.abs(int)\""})
            DriverTest.con.createStatement().executeUpdate(sql);
        md = DriverTest.con.getMetaData();
    }

    @AfterAll
    static void stop() throws Exception {
        DriverTest.stop();
    }

    /** The named columns of every row, blank-separated, the rows comma-separated. */
    static String rows(ResultSet rs, String... cols) throws SQLException {
        StringJoiner r = new StringJoiner(",");
        while (rs.next()) {
            StringJoiner c = new StringJoiner(" ");
            for (String col : cols)
                c.add(rs.getString(col));
            r.add(c.toString());
        }
        return r.toString();
    }

    /** A command line of the driver, with the stand-in's URL last. */
    static String run(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin"
                + File.separator + "java", "-cp", System.getProperty("java.class.path")));
        cmd.addAll(List.of(args));
        cmd.add("jdbc:sun:hadb:scott+tiger@127.0.0.1:" + DriverTest.server.getPort());
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        return out;
    }

    @Test
    void driverPrintsTheWholeDump() throws Exception {
        String out = run("com.sun.hadb.jdbc.Driver", "-metadata");
        assertTrue(out.startsWith("allProceduresAreCallable? true\n"), out);
        assertTrue(out.contains("\ngetDatabaseProductName: H2\n"), out);
        assertTrue(out.endsWith("\nusesLocalFiles? false\n"), out);
    }

    @Test
    void commandLinePrintsTableTtt() throws Exception {
        String out = run("com.sun.hadb.jdbc.DatabaseMetaDataImpl").replace("\n", "/");
        assertTrue(out.contains("getColumns(n,n,'ttt',0,t):/   <db"), out);
        assertTrue(out.contains("><app><ttt><note><12><CHARACTER VARYING><40><0><0><0><1><null><null><0><0><40><4>"));
        assertTrue(out.contains("getPrimaryKeys(n,n,'ttt'):/   <"));
        assertTrue(out.contains("<CHARACTER VARYING><12><1000000000><'><'><LENGTH><1><1><3><0><0><0>"));
        assertTrue(out.endsWith("closing connection/"), out);
    }

    @Test
    void tablesByPatternAndType() throws Exception {
        assertEquals("dept TABLE,ttt TABLE,staff VIEW",
                rows(md.getTables(null, "app", "%", null), "table_name", "table_type"));
        assertEquals("dept,ttt,staff",
                rows(md.getTables("", "a_p", "%t%", new String[] {"VIEW", null, "TABLE"}), "table_name"));
        assertEquals("staff", rows(md.getTables(null, null, "st%", new String[] {"VIEW"}), "table_name"));
        assertEquals("SYSTEM TABLE", rows(md.getTables(null, null, "tables", null), "table_type"));
        assertEquals("", rows(md.getTables(null, null, "nosuch", null), "table_name"));
    }

    @Test
    void columns() throws Exception {
        assertEquals("id 4 INTEGER 0 1,seq 4 INTEGER 0 2,dept 4 INTEGER 1 3,note 12 CHARACTER VARYING 1 4,"
                + "stamp 93 TIMESTAMP 1 5", rows(md.getColumns(null, "app", "ttt", "%"), "column_name", "data_type",
                        "type_name", "nullable", "ordinal_position"));
        assertEquals("20 NO", rows(md.getColumns(null, "%", "dept", "name"), "column_size", "is_nullable"));
        assertEquals("", rows(md.getColumns(null, null, "nosuch", null), "column_name"));
    }

    @Test
    void primaryKeys() throws Exception {
        assertEquals("id 1,seq 2", rows(md.getPrimaryKeys(null, "app", "ttt"), "column_name", "key_seq"));
        assertEquals("", rows(md.getPrimaryKeys(null, "app", "nosuch"), "column_name"));
    }

    @Test
    void importedExportedAndCrossKeys() throws Exception {
        String key = "dept id ttt dept 1 " + DatabaseMetaData.importedKeyRestrict + " "
                + DatabaseMetaData.importedKeyCascade;
        String[] cols = {"pktable_name", "pkcolumn_name", "fktable_name", "fkcolumn_name", "key_seq", "update_rule",
            "delete_rule"};
        assertEquals(key, rows(md.getImportedKeys(null, "app", "ttt"), cols));
        assertEquals(key, rows(md.getExportedKeys(null, "app", "dept"), cols));
        assertEquals(key, rows(md.getCrossReference(null, "app", "dept", null, "app", "ttt"), cols));
        assertEquals("", rows(md.getImportedKeys(null, "app", "dept"), cols));
        assertEquals("", rows(md.getExportedKeys(null, null, "nosuch"), cols));
    }

    @Test
    void indexesUniqueOnlyAndAll() throws Exception {
        String[] cols = {"non_unique", "column_name", "asc_or_desc"};
        assertEquals("0 id A,0 seq A", rows(md.getIndexInfo(null, "app", "ttt", true, false), cols));
        assertEquals("0 id A,0 seq A,1 dept A,1 note D",
                rows(md.getIndexInfo(null, "app", "ttt", false, false), cols));
        assertEquals("", rows(md.getIndexInfo(null, "app", "nosuch", false, false), cols));
    }

    @Test
    void schemasCatalogsTableTypesAndTypes() throws Exception {
        assertEquals("app,information_schema,jdbc_30_42_1,public,sys", rows(md.getSchemas(), "table_schem"));
        String url = DriverTest.server.url;
        assertEquals(url.substring(url.lastIndexOf(':') + 1, url.indexOf(';')), rows(md.getCatalogs(), "table_cat"));
        assertEquals("GLOBAL TEMPORARY,LOCAL TEMPORARY,SYSTEM TABLE,TABLE,VIEW",
                rows(md.getTableTypes(), "table_type"));
        String types = rows(md.getTypeInfo(), "type_name", "data_type", "precision", "auto_increment");
        assertTrue(types.startsWith("TINYINT -6 8 1,BIGINT -5 64 1,"), types);
        assertTrue(types.contains(",CHARACTER VARYING 12 1000000000 0,"));
        // result columns take their flags from the type list
        ResultSetMetaData rm = DriverTest.con.createStatement().executeQuery("select id, note from app.ttt")
                .getMetaData();
        assertTrue(rm.isSigned(1));
        assertTrue(rm.isCaseSensitive(2));
    }

    @Test
    void userDefinedTypesAndTheirAttributes() throws Exception {
        assertEquals("", rows(md.getUDTs(null, "app", "%", new int[] {Types.STRUCT, Types.DISTINCT}), "type_name"));
        assertEquals(4, md.getAttributes(null, "%", "%", "%").findColumn("attr_name"));
    }

    @Test
    void generatedKeysComeFromSysDual() throws Exception {
        ResultSet rs = DriverTest.con.createStatement().getGeneratedKeys();
        assertEquals("key", rs.getMetaData().getColumnName(1));
        assertFalse(rs.next());
    }

    @Test
    void bestRowIdentifierAndVersionColumns() throws Exception {
        assertEquals("2 id,2 seq",
                rows(md.getBestRowIdentifier(null, "app", "ttt", 0, true), "scope", "column_name"));
        assertEquals("stamp 93 5", rows(md.getVersionColumns(null, "app", "ttt"), "column_name", "data_type",
                "ordinal_position"));
        assertEquals("", rows(md.getBestRowIdentifier(null, "app", "nosuch", 0, true), "column_name"));
        assertEquals("", rows(md.getVersionColumns(null, null, "nosuch"), "column_name"));
    }

    @Test
    void procedures() throws Exception {
        assertEquals("app absolute 2", rows(md.getProcedures(null, "app", "%"), "procedure_schem", "procedure_name",
                "procedure_type"));
        assertEquals("", rows(md.getProcedures(null, null, "nosuch"), "procedure_name"));
    }

    @Test
    void tableAndColumnPrivileges() throws Exception {
        assertEquals("ttt public SELECT", rows(md.getTablePrivileges(null, "app", "%"), "table_name", "grantee",
                "privilege"));
        assertEquals("note SELECT",
                rows(md.getColumnPrivileges(null, "app", "ttt", "n%"), "column_name", "privilege"));
        assertEquals("", rows(md.getColumnPrivileges(null, "app", "nosuch", null), "column_name"));
    }

    /** The server information describes H2 as H2's own driver does. */
    @Test
    void serverInformation() throws Exception {
        try (Connection h2 = DriverManager.getConnection(DriverTest.server.url, "scott", "tiger")) {
            DatabaseMetaData e = h2.getMetaData();
            assertEquals(e.getDatabaseProductName(), md.getDatabaseProductName());
            assertTrue(e.getDatabaseProductVersion().startsWith(md.getDatabaseProductVersion() + " "));
            assertEquals(e.getDatabaseMajorVersion(), md.getDatabaseMajorVersion());
            assertEquals(e.storesUpperCaseIdentifiers(), md.storesUpperCaseIdentifiers());
            assertEquals(e.storesLowerCaseIdentifiers(), md.storesLowerCaseIdentifiers());
            assertEquals(e.storesMixedCaseIdentifiers(), md.storesMixedCaseIdentifiers());
            assertEquals(e.storesMixedCaseQuotedIdentifiers(), md.storesMixedCaseQuotedIdentifiers());
            assertEquals(e.storesUpperCaseQuotedIdentifiers(), md.storesUpperCaseQuotedIdentifiers());
            assertEquals(e.getDefaultTransactionIsolation(), md.getDefaultTransactionIsolation());
            for (int level = 1; level <= 8; level *= 2)
                assertEquals(e.supportsTransactionIsolationLevel(level),
                        md.supportsTransactionIsolationLevel(level));
            assertEquals(e.supportsConvert(), md.supportsConvert());
            assertEquals(e.nullsAreSortedLow(), md.nullsAreSortedLow());
        }
        assertTrue(md.supportsConvert(Types.TIMESTAMP, Types.CHAR));
        assertFalse(md.supportsConvert(Types.DATE, Types.INTEGER));
        assertEquals(24, md.getNumericFunctions().split(",").length);
        assertEquals(24, md.getStringFunctions().split(",").length);
        assertEquals("USER,DATABASE,IFNULL", md.getSystemFunctions());
        assertEquals(21, md.getTimeDateFunctions().split(",").length);
    }
}
