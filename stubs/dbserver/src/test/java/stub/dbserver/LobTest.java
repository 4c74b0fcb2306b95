/*
 * Tests of the driver's two kinds of LOB through DriverManager, against the stand-in for the
 * database server: BLOB and CLOB columns, and the chunked LOBs of LobConnection and LobPrepStatement.
 */
package stub.dbserver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.hadb.jdbc.LOBDescr;
import com.sun.hadb.jdbc.LobConnection;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.Random;
import javax.sql.rowset.serial.SerialBlob;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LobTest {

    static final byte[] BIG = new byte[300000];
    static final String TEXT = "0123456789 abcdefghijklmnopqrstuvwxyz\n".repeat(8000);

    @BeforeAll
    static void start() throws Exception {
        new Random(9).nextBytes(BIG);
        DriverTest.start();
    }

    @AfterAll
    static void stop() throws Exception {
        DriverTest.stop();
    }

    /** A Clob as the driver reads one: its length and its ASCII stream. */
    static Clob clob(String s) {
        // Unlike a real java.sql.Clob, this proxy answers only length properly: every other method
        // returns a new ByteArrayInputStream of s.getBytes(), in the platform's default charset.
        // The driver is expected to call only length and getAsciiStream. A call to getSubString or
        // getCharacterStream on it fails with a ClassCastException, because the proxy returns a
        // stream where a String or a Reader is due.
        return (Clob) Proxy.newProxyInstance(Clob.class.getClassLoader(), new Class<?>[] {Clob.class},
                (p, m, a) -> m.getName().equals("length") ? (Object) (long) s.length() : new ByteArrayInputStream(s.getBytes()));
    }

    static String text(Reader r) throws IOException {
        StringWriter w = new StringWriter();
        r.transferTo(w);
        return w.toString();
    }

    @Test
    void blobAndClobColumnsGoInAndComeBack() throws Exception {
        Statement st = DriverTest.con.createStatement();
        st.executeUpdate("create table lobs(id int primary key, b blob, c nclob)");
        PreparedStatement ps = DriverTest.con.prepareStatement("insert into lobs values(?, ?, ?)");
        ps.setInt(1, 1);
        ps.setBytes(2, new byte[] {1, 2, 3});
        ps.setString(3, "abc");
        assertEquals(1, ps.executeUpdate());
        ps.setInt(1, 2); // many frames each way
        ps.setBinaryStream(2, new ByteArrayInputStream(BIG), BIG.length);
        ps.setAsciiStream(3, new ByteArrayInputStream(TEXT.getBytes()), TEXT.length());
        assertEquals(1, ps.executeUpdate());
        ps.setInt(1, 3);
        ps.setBlob(2, new SerialBlob(new byte[] {-1}));
        ps.setClob(3, clob("xyz"));
        assertEquals(1, ps.executeUpdate());
        ps.setInt(1, 4);
        ps.setBytes(2, null);
        ps.setString(3, null);
        assertEquals(1, ps.executeUpdate());
        ResultSet rs = st.executeQuery("select b, c from lobs order by id");
        assertTrue(rs.next());
        assertArrayEquals(new byte[] {1, 2, 3}, rs.getBlob(1).getBytes(1, 3));
        assertEquals("abc", rs.getClob(2).getSubString(1, 3));
        assertTrue(rs.next());
        assertArrayEquals(BIG, rs.getBlob(1).getBinaryStream().readAllBytes());
        assertEquals(TEXT, text(rs.getClob(2).getCharacterStream()));
        assertTrue(rs.next());
        assertArrayEquals(new byte[] {-1}, rs.getBlob(1).getBytes(1, 1));
        assertEquals("xyz", new String(rs.getClob(2).getAsciiStream().readAllBytes()));
        assertTrue(rs.next());
        assertNull(rs.getBlob(1));
        assertNull(rs.getClob(2));
        assertFalse(rs.next());
        rs = st.executeQuery("select id, b from lobs order by id"); // rows whose LOBs are not read
        for (int id = 1; id <= 4; id++) {
            assertTrue(rs.next());
            assertEquals(id, rs.getInt(1));
        }
    }

    /** The LOB column's length and the key, as parameter numbers of a statement on table doc. */
    static LOBDescr doc(int lob, int key) {
        LOBDescr d = new LOBDescr();
        d.setTableName("doc");
        d.setLOBColumn("len", lob);
        d.addKey("id", key);
        return d;
    }

    static ResultSet select(LobConnection c, int id) throws SQLException {
        PreparedStatement ps = c.prepareLobStatement("select id, len from doc where id = ?", doc(0, 1));
        ps.setInt(1, id);
        ResultSet rs = ps.executeQuery();
        assertTrue(rs.next());
        return rs;
    }

    @Test
    void sideTableLobsGoInChunks() throws Exception {
        Connection con = DriverTest.connect("tiger");
        LobConnection c = (LobConnection) con;
        Statement st = con.createStatement();
        st.executeUpdate("create table doc(id int primary key, len bigint)");
        c.createLobTable(null, "doc");
        con.setAutoCommit(false);
        con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
        byte[] big = Arrays.copyOf(BIG, 20000); // three chunks
        String text = TEXT.substring(0, 7000);
        PreparedStatement ins = c.prepareLobStatement("insert into doc(id, len) values(?, ?)", doc(2, 1));
        ins.setInt(1, 1);
        ins.setBytes(2, new byte[] {1, 2, 3});
        assertEquals(1, ins.executeUpdate());
        ins.setInt(1, 2);
        ins.setBinaryStream(2, new ByteArrayInputStream(big), big.length);
        ins.executeUpdate();
        ins.setInt(1, 3);
        ins.setCharacterStream(2, new StringReader(text), text.length());
        ins.executeUpdate();
        ins.setInt(1, 4);
        ins.setBlob(2, new SerialBlob(new byte[] {-1}));
        ins.executeUpdate();
        ins.setInt(1, 5);
        ins.setClob(2, clob("xyz"));
        ins.executeUpdate();
        ins.setInt(1, 6);
        ins.setNull(2, Types.BLOB); // stored as an empty LOB
        assertEquals(1, ins.executeUpdate());
        assertArrayEquals(new byte[0], select(c, 6).getBytes(2));
        assertArrayEquals(new byte[] {1, 2, 3}, select(c, 1).getBytes(2));
        ResultSet one = select(c, 1); // the LOB column is no string or object
        assertEquals(20056, assertThrows(SQLException.class, () -> one.getString(2)).getErrorCode());
        assertEquals(20056, assertThrows(SQLException.class, () -> one.getObject("len")).getErrorCode());
        assertArrayEquals(big, select(c, 2).getBinaryStream(2).readAllBytes());
        assertArrayEquals(big, select(c, 2).getBlob(2).getBytes(1, big.length));
        Blob cut = select(c, 2).getBlob(2);
        cut.truncate(2);
        assertEquals(2, cut.length());
        assertArrayEquals(Arrays.copyOf(big, 2), cut.getBytes(1, 2));
        assertEquals(text, text(select(c, 3).getCharacterStream(2)));
        assertEquals(text, new String(select(c, 3).getAsciiStream(2).readAllBytes()));
        assertArrayEquals(new byte[] {-1}, select(c, 4).getBlob(2).getBytes(1, 1));
        assertEquals("xyz", text(select(c, 5).getClob(2).getCharacterStream()));
        assertEquals("xyz", new String(select(c, 5).getClob(2).getAsciiStream().readAllBytes()));
        PreparedStatement upd = c.prepareLobStatement("update doc set len = ? where id = ?", doc(1, 2));
        upd.setBytes(1, new byte[] {4, 5});
        upd.setInt(2, 2);
        assertEquals(1, upd.executeUpdate());
        assertArrayEquals(new byte[] {4, 5}, select(c, 2).getBytes(2));
        PreparedStatement del = c.prepareLobStatement("delete from doc where id = ?", doc(0, 1));
        del.setInt(1, 2);
        assertEquals(1, del.executeUpdate());
        ResultSet rs = st.executeQuery("select count(*) from doc#0 where id = 2");
        assertTrue(rs.next());
        assertEquals(0, rs.getInt(1));
        c.dropLobTable(null, "doc");
        assertThrows(SQLException.class, () -> st.executeQuery("select * from doc#0"));
        con.commit();
        con.close();
    }

    @Test
    void lobStatementsNeedATransactionOfTheirOwn() throws Exception {
        Statement st = DriverTest.con.createStatement();
        st.executeUpdate("create table auto(id int primary key, len bigint)");
        ((LobConnection) DriverTest.con).createLobTable(null, "auto");
        LOBDescr d = new LOBDescr();
        d.setTableName("auto");
        d.setLOBColumn("len", 2);
        d.addKey("id", 1);
        PreparedStatement ins = ((LobConnection) DriverTest.con).prepareLobStatement("insert into auto values(?, ?)", d);
        ins.setInt(1, 1);
        ins.setBytes(2, new byte[] {1});
        SQLException e = assertThrows(SQLException.class, ins::executeUpdate);
        assertEquals("Invalid connection state for LOB", e.getMessage());
    }
}
