/*
 * Tests of the JDBC driver through DriverManager, against the stand-in for the database server started
 * here on a free loopback port.
 */
package stub.dbserver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DataTruncation;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.TimeZone;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DriverTest {

    static DbServer server;
    static Connection con;

    @BeforeAll
    static void start() throws Exception {
        server = new DbServer(0, "scott", "tiger", null);
        DbServer.daemon(server, "server").start();
        con = connect("tiger");
        con.createStatement().executeUpdate("create table kv(k int primary key, v varchar(40))");
    }

    @AfterAll
    static void stop() throws Exception {
        con.close();
        server.close();
    }

    static Connection connect(String password) throws SQLException {
        return DriverManager.getConnection("jdbc:sun:hadb:scott+" + password + "@127.0.0.1:" + server.getPort());
    }

    static final String TYPES = "create table types(id int primary key, sm smallint, i integer, bi bigint,"
            + " ti tinyint, bt bit, de decimal(10,2), nu numeric(8,3), re real, db double, fl float, ch char(5),"
            + " vc varchar(20), nc nchar(4), nv nvarchar(30), bn binary(4), vb varbinary(10), d date, t time,"
            + " ts timestamp, ym interval year to month, ds interval day to second)";

    static String row(ResultSet rs) throws SQLException {
        StringBuilder b = new StringBuilder();
        for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++)
            b.append(rs.getString(i)).append(i < rs.getMetaData().getColumnCount() ? "|" : "");
        return b.toString();
    }

    @Test
    void everyTypeGoesInAndComesBack() throws Exception {
        Statement st = con.createStatement();
        st.executeUpdate(TYPES);
        // the text goes as ISO-8859-1, so Latin-1 letters arrive whole
        st.executeUpdate("insert into types values(1, -2, 3, -4000000000, 5, true, -12.34, 5.678, 1.5, -2.25,"
                + " 3.125, 'ab', 'Grüße', 'ñç', 'é', X'0a0b0c0d', X'ff00', '2001-02-03', '04:05:06',"
                + " '2007-08-09 10:11:12.123456', interval '1-2' year to month, interval '3 04:05:06.789' day to second)");
        PreparedStatement ps = con.prepareStatement("insert into types values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        ps.setInt(1, 2);
        ps.setShort(2, (short) -2);
        ps.setInt(3, 3);
        ps.setLong(4, -4000000000L);
        ps.setByte(5, (byte) 5);
        ps.setBoolean(6, true);
        ps.setBigDecimal(7, new BigDecimal("-12.34"));
        ps.setBigDecimal(8, new BigDecimal("5.678"));
        ps.setFloat(9, 1.5f);
        ps.setDouble(10, -2.25);
        ps.setDouble(11, 3.125);
        ps.setString(12, "ab");
        ps.setString(13, "Grüße");
        ps.setString(14, "ñç");
        ps.setString(15, "κόσμος"); // parameters go as UTF-16
        ps.setBytes(16, new byte[] {10, 11, 12, 13});
        ps.setBytes(17, new byte[] {-1, 0});
        ps.setDate(18, Date.valueOf("2001-02-03"));
        ps.setTime(19, Time.valueOf("04:05:06"));
        ps.setTimestamp(20, Timestamp.valueOf("2007-08-09 10:11:12.123456"));
        ps.setString(21, "1-02");
        ps.setLong(22, 273906789000L);
        assertEquals(1, ps.executeUpdate());
        ps.setInt(1, 3);
        for (int i = 2; i <= 22; i++)
            ps.setNull(i, Types.NULL);
        assertEquals(1, ps.executeUpdate());

        ResultSet rs = st.executeQuery("select * from types order by id");
        String both = "-2|3|-4000000000|5|true|-12.34|5.678|1.5|-2.25|3.125|ab   |Grüße|ñç  |%s|0A0B0C0D|FF00|"
                + "2001-02-03|04:05:06|2007-08-09 10:11:12.123456|1-2|3 04:05:06.789000";
        assertTrue(rs.next());
        assertEquals(String.format(both, "é"), row(rs));
        assertEquals(-2, rs.getShort("sm"));
        assertEquals(-4000000000L, rs.getLong("bi"));
        assertEquals(5, rs.getByte("ti"));
        assertTrue(rs.getBoolean("bt"));
        assertEquals(new BigDecimal("-12.34"), rs.getBigDecimal("de"));
        assertEquals(1.5f, rs.getFloat("re"));
        assertEquals(Types.REAL, rs.getMetaData().getColumnType(9));
        assertEquals(-2.25, rs.getDouble("db"));
        assertArrayEquals(new byte[] {10, 11, 12, 13}, rs.getBytes("bn"));
        assertEquals(Date.valueOf("2001-02-03"), rs.getDate("d"));
        assertEquals(Time.valueOf("04:05:06"), rs.getTime("t"));
        assertEquals(Timestamp.valueOf("2007-08-09 10:11:12.123456"), rs.getTimestamp("ts"));
        assertEquals(14, rs.getLong("ym"));
        assertEquals("Grüße", new String(rs.getAsciiStream("vc").readAllBytes(), "UTF-8"));
        char[] c = new char[10];
        Reader r = rs.getCharacterStream("vc");
        assertEquals("Grüße", new String(c, 0, r.read(c)));
        InputStream in = rs.getBinaryStream("vb");
        assertArrayEquals(new byte[] {-1, 0}, in.readAllBytes());
        StringBuilder classes = new StringBuilder();
        for (int i = 2; i <= 22; i++)
            classes.append(rs.getObject(i).getClass().getSimpleName()).append(' ');
        assertEquals("Integer Integer Long Integer Boolean BigDecimal BigDecimal Float Double Double String String "
                + "String String byte[] byte[] Date Time Timestamp String String ", classes.toString());
        assertTrue(rs.next());
        assertEquals(String.format(both, "κόσμος"), row(rs));
        assertTrue(rs.next());
        assertEquals("null|".repeat(20) + "null", row(rs));
        assertEquals(0, rs.getInt("i"));
        assertTrue(rs.wasNull());
        assertFalse(rs.getBoolean("bt"));
        assertEquals(null, rs.getObject("d"));
        assertFalse(rs.next());
    }

    @Test
    void gettersAndSettersConvert() throws Exception {
        con.createStatement().executeUpdate("create table conv(i smallint, vc varchar(10), de decimal(6,2), d date)");
        PreparedStatement ps = con.prepareStatement("insert into conv values(?, ?, ?, ?)");
        ps.setString(1, "17");
        ps.setInt(2, 42);
        ps.setDouble(3, 2.5);
        ps.setString(4, "2020-01-31");
        ps.executeUpdate();
        ResultSet rs = con.createStatement().executeQuery(
                "select i, vc, de, d, vc || 'x', interval '-1-2' year to month, interval '-1.5' second from conv");
        assertTrue(rs.next());
        assertEquals("17", rs.getString(1));
        assertEquals(17.0, rs.getDouble(1));
        assertEquals(42, rs.getInt(2));
        assertEquals(2, rs.getInt(3));
        assertEquals("2.50", rs.getString(3));
        assertEquals(Timestamp.valueOf("2020-01-31 00:00:00"), rs.getTimestamp(4));
        assertThrows(SQLException.class, () -> rs.getInt(5));
        assertEquals(-14, rs.getLong(6));
        assertEquals(-1500000, rs.getLong(7));
        assertEquals("-1-2", rs.getString(6));
        assertEquals("-01.500000", rs.getString(7));
        assertThrows(SQLException.class, () -> ps.setLong(1, 1L << 32));
        assertThrows(SQLException.class, () -> ps.setString(1, "x"));
        assertThrows(SQLException.class, () -> ps.setInt(1, 70000));
    }

    @Test
    void readsMoreRowsThanTheFetchSize() throws Exception {
        Statement st = con.createStatement();
        st.executeUpdate("create table big(n int, pad varchar(3000))");
        // rows of 2 KB make the answers longer than one datagram, so they go in parts
        st.executeUpdate("insert into big select x, repeat('x', 2100) from system_range(1, 100) r(x)");
        st.setFetchSize(10);
        ResultSet rs = st.executeQuery("select n, pad from big order by n");
        int n = 0;
        while (rs.next())
            assertEquals(++n, rs.getInt(1));
        assertEquals(100, n);
        st.setFetchSize(100);
        rs = st.executeQuery("select n, pad from big order by n");
        for (n = 0; rs.next(); n++)
            assertEquals(2100, rs.getString(2).length());
        assertEquals(100, n);
        st.setMaxRows(1); // past the last row a getter finds no row
        ResultSet one = st.executeQuery("select n from big order by n");
        assertTrue(one.next());
        assertFalse(one.next());
        assertThrows(SQLException.class, () -> one.getInt(1));
    }

    @Test
    void countsBatchesAndMoreResults() throws Exception {
        Statement st = con.createStatement();
        st.executeUpdate("create table cnt(n int primary key, m int)");
        assertEquals(3, st.executeUpdate("insert into cnt values(1, 0), (2, 0), (3, 1)"));
        assertEquals(2, st.executeUpdate("update cnt set m = 5 where m = 0"));
        assertFalse(st.execute("insert into cnt values(4, 0); delete from cnt where m = 5"));
        assertEquals(1, st.getUpdateCount());
        assertFalse(st.getMoreResults());
        assertEquals(2, st.getUpdateCount());
        assertFalse(st.getMoreResults());
        assertEquals(-1, st.getUpdateCount());
        for (int i = 10; i < 50; i++) // more than the 32 statements of one round
            st.addBatch("insert into cnt values(" + i + ", 1)");
        int[] counts = st.executeBatch();
        assertEquals(40, counts.length);
        assertEquals(1, counts[39]);
        PreparedStatement ps = con.prepareStatement("insert into cnt values(?, ?)");
        for (int i = 100; i < 400; i++) { // more than the 256 rows of one round
            ps.setInt(1, i);
            ps.setInt(2, 2);
            ps.addBatch();
        }
        counts = ps.executeBatch();
        assertEquals(300, counts.length);
        assertEquals(1, counts[299]);
        ResultSet rs = st.executeQuery("select count(*), sum(n) from cnt where m = 2");
        assertTrue(rs.next());
        assertEquals(300, rs.getInt(1));
        assertEquals(74850, rs.getInt(2));
        ps.setInt(1, 100);
        ps.addBatch();
        assertThrows(BatchUpdateException.class, ps::executeBatch);
    }

    @Test
    void commitsAndRollsBack() throws Exception {
        try (Connection c = connect("tiger")) {
            c.setAutoCommit(false);
            Statement st = c.createStatement();
            st.executeUpdate("insert into kv values(1, 'a')");
            c.rollback();
            st.executeUpdate("insert into kv values(2, 'b')");
            ResultSet rs = con.createStatement().executeQuery("select count(*) from kv where k < 3");
            assertTrue(rs.next());
            assertEquals(0, rs.getInt(1));
            c.commit();
            rs = con.createStatement().executeQuery("select k from kv where k < 3");
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
            assertFalse(rs.next());
            st.execute("set autocommit true");
            assertTrue(c.getAutoCommit());
        }
    }

    @Test
    void readOnlyAndIsolation() throws Exception {
        con.createStatement().executeUpdate("insert into kv values(10, 'old')");
        try (Connection c = connect("tiger")) {
            c.setReadOnly(true);
            assertTrue(c.isReadOnly());
            Statement ro = c.createStatement(); // changes are refused, queries run
            for (String sql : new String[] {"insert into kv values(11, 'ro')", "delete from kv", "drop table kv"})
                assertEquals(90097, assertThrows(SQLException.class, () -> ro.executeUpdate(sql)).getErrorCode());
            c.setAutoCommit(false);
            for (int level : new int[] {Connection.TRANSACTION_REPEATABLE_READ, Connection.TRANSACTION_READ_COMMITTED}) {
                c.setTransactionIsolation(level);
                assertEquals(level, c.getTransactionIsolation());
                ResultSet rs = c.createStatement().executeQuery("select v from kv where k = 10");
                assertTrue(rs.next());
                String before = rs.getString(1);
                con.createStatement().executeUpdate("update kv set v = v || '+' where k = 10");
                rs = c.createStatement().executeQuery("select v from kv where k = 10");
                assertTrue(rs.next());
                assertEquals(level == Connection.TRANSACTION_READ_COMMITTED, !before.equals(rs.getString(1)));
            }
            c.setReadOnly(false);
            assertEquals(1, ro.executeUpdate("insert into kv values(11, 'rw')"));
            c.commit();
        }
    }

    @Test
    void errorsCarryTheEngineText() throws Exception {
        Statement st = con.createStatement();
        SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("selec 1"));
        assertEquals("42001", e.getSQLState());
        assertTrue(e.getMessage().startsWith("Syntax error in SQL statement"), e.getMessage());
        st.executeUpdate("insert into kv values(20, 'x')");
        e = assertThrows(SQLException.class, () -> st.executeUpdate("insert into kv values(20, 'y')"));
        assertEquals(23505, e.getErrorCode());
        assertTrue(e.getMessage().contains("primary key violation"), e.getMessage());
        e = assertThrows(SQLException.class, () -> connect("lion"));
        assertEquals("28000", e.getSQLState());
        assertTrue(e.getMessage().contains("Wrong user name or password"), e.getMessage());
        e = assertThrows(SQLException.class, () -> st.executeUpdate("insert into kv values(21, '" + "z".repeat(41) + "')"));
        assertEquals("22001", e.getSQLState());
        assertTrue(e.getMessage().startsWith("Value too long for column"), e.getMessage());
        PreparedStatement ps = con.prepareStatement("insert into kv values(?, ?)");
        assertThrows(DataTruncation.class, () -> ps.setString(2, "z".repeat(41)));
    }

    @Test
    void describesColumnsAndParameters() throws Exception {
        PreparedStatement ps = con.prepareStatement("select k, v as Label, k * 1.5 from kv where k = ? and v <> ?");
        ResultSetMetaData md = ps.getMetaData();
        assertEquals(3, md.getColumnCount());
        assertEquals("label", md.getColumnName(2));
        assertEquals(Types.INTEGER, md.getColumnType(1));
        assertEquals(Types.VARCHAR, md.getColumnType(2));
        assertEquals(40, md.getPrecision(2));
        assertEquals(ResultSetMetaData.columnNoNulls, md.isNullable(1));
        assertEquals(ResultSetMetaData.columnNullable, md.isNullable(2));
        ParameterMetaData pm = ps.getParameterMetaData();
        assertEquals(2, pm.getParameterCount());
        assertEquals(Types.INTEGER, pm.getParameterType(1));
        assertEquals(Types.VARCHAR, pm.getParameterType(2));
        ps.setInt(1, 10);
        ps.setString(2, "");
        ResultSet rs = ps.executeQuery();
        assertEquals("label", rs.getMetaData().getColumnLabel(2));
        assertTrue(rs.next());
        assertEquals(15.0, rs.getDouble(3));
    }

    @Test
    void closesStatementsAndConnection() throws Exception {
        Connection c = connect("tiger");
        Statement st = c.createStatement();
        st.executeQuery("select 1");
        st.close();
        assertThrows(SQLException.class, () -> st.executeQuery("select 1"));
        int sessions = server.sessions.size();
        c.close();
        assertThrows(SQLException.class, c::createStatement);
        assertEquals(sessions - 1, server.sessions.size());
    }

    @Test
    void pingsKeepASlowCallAlive() throws Exception {
        Statement st = con.createStatement();
        st.execute("create alias sleep for 'java.lang.Thread.sleep'");
        // the client waits 4 s at a time, each time only if a ping came meanwhile
        st.execute("call sleep(8500)");
        try (Connection c = connect("tiger")) { // a query timeout holds for its own call only
            Statement t = c.createStatement();
            c.setAutoCommit(false);
            t.setQueryTimeout(1);
            assertThrows(SQLException.class, () -> t.execute("call sleep(3000)"));
            c.commit(); // waits behind the sleep, longer than the timeout of the call before
        }
    }

    @Test
    void logsInWithCapitalsAndLatin1InTheUrlAttributes() throws Exception {
        DbServer s = new DbServer(0, "j\u00f6rg", "Tiger", null);
        DbServer.daemon(s, "server").start();
        try (Connection c = DriverManager.getConnection("jdbc:sun:hadb:127.0.0.1:" + s.getPort()
                + ";user=j\u00f6rg;password=Tiger")) {
            assertFalse(c.isClosed());
        } finally {
            s.close();
        }
    }

    /** Relays datagrams between the driver and the stand-in, dropping every 6th each way. */
    static int lossyRelay() throws Exception {
        DatagramSocket front = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        DatagramSocket back = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        SocketAddress[] client = new SocketAddress[1];
        SocketAddress srv = new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getPort());
        for (DatagramSocket from : new DatagramSocket[] {front, back}) {
            DbServer.daemon(() -> {
                byte[] b = new byte[65536];
                for (int n = 1; ; n++) {
                    try {
                        DatagramPacket d = new DatagramPacket(b, b.length);
                        from.receive(d);
                        if (from == front)
                            client[0] = d.getSocketAddress();
                        d.setSocketAddress(from == front ? srv : client[0]);
                        if (n % 6 != 0)
                            (from == front ? back : front).send(d);
                    } catch (Exception e) {
                        return;
                    }
                }
            }, "relay").start();
        }
        return front.getLocalPort();
    }

    @Test
    void survivesLostDatagrams() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:sun:hadb:scott+tiger@127.0.0.1:" + lossyRelay())) {
            PreparedStatement ps = c.prepareStatement("insert into kv values(?, 'lost')");
            for (int i = 30; i < 40; i++) {
                ps.setInt(1, i);
                assertEquals(1, ps.executeUpdate());
            }
            ResultSet rs = c.createStatement().executeQuery("select count(*) from kv where v = 'lost'");
            assertTrue(rs.next());
            assertEquals(10, rs.getInt(1));
        }
    }

    @Test
    void setDateHonoursTheCalendar() throws Exception {
        con.createStatement().executeUpdate("create table cal(d date)");
        PreparedStatement ps = con.prepareStatement("insert into cal values(?)");
        ps.setDate(1, Date.valueOf("2001-02-03"), Calendar.getInstance(TimeZone.getTimeZone("GMT+14")));
        ps.executeUpdate();
        ResultSet rs = con.createStatement().executeQuery("select d from cal");
        assertTrue(rs.next());
        assertEquals("2001-02-02", rs.getString(1));
    }
}
