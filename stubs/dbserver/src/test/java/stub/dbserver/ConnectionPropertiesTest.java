/*
 * Tests of the driver's connection properties against database server stand-ins started here on
 * free loopback ports: host lists with reconnection, the statement pool and the packet trace.
 */
package stub.dbserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.hadb.comm.CommLogFactory;
import com.sun.hadb.jdbc.ConnectionImpl;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test starts its own DbServer instances on free loopback ports, and some list a dead port
 * ahead of them. Log records go into trace through tracer: traceOn attaches it at FINEST, traceOff
 * detaches it after every test, and sentTo keeps only the datagrams sent to one server's port.
 */
class ConnectionPropertiesTest {

    static final Logger COMM = CommLogFactory.getCommLogger();
    final List<String> trace = new CopyOnWriteArrayList<>();
    final Handler tracer = new Handler() {
        public void publish(LogRecord r) {
            trace.add(r.getMessage());
        }

        public void flush() {
        }

        public void close() {
        }
    };

    @TempDir
    Path dir;

    static String url(int... ports) {
        return "jdbc:sun:hadb:scott+tiger@" + Arrays.stream(ports).mapToObj(p -> "127.0.0.1:" + p).collect(Collectors.joining(","));
    }

    /** A loopback port where nothing answers. */
    static int deadPort() throws Exception {
        // Binding port 0 lets the system pick a free port, and the socket closes on return, so
        // nothing answers there afterwards.
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    /** The comm logger at FINEST: PacketDump decodes every datagram into the trace. */
    void traceOn() {
        tracer.setLevel(Level.FINEST);
        COMM.addHandler(tracer);
        COMM.setLevel(Level.FINEST);
    }

    @AfterEach
    void traceOff() {
        COMM.removeHandler(tracer);
        COMM.setLevel(null);
    }

    String sentTo(DbServer s) {
        StringBuilder b = new StringBuilder();
        for (String m : trace)
            if (m.contains("NET: TO /127.0.0.1:" + s.getPort() + "\n"))
                b.append(m);
        return b.toString();
    }

    @Test
    void reconnectsToAnotherHostAndReplaysTheSession() throws Exception {
        String file = dir.resolve("db").toString(); // one database behind both servers
        DbServer a = new DbServer(0, "scott", "tiger", file), b = new DbServer(0, "scott", "tiger", file);
        DbServer.daemon(a, "server").start();
        DbServer.daemon(b, "server").start();
        int dead = deadPort();
        Connection c = DriverManager.getConnection(url(dead, a.getPort(), b.getPort())
                + ";reconnect=true;maxtransidle=7;locktimeout=9");
        int port = ((ConnectionImpl) c).getServerAddress().getPort();
        // The dead port comes first, so c may end up on either server; lost is whichever one it
        // reached.
        DbServer lost = port == a.getPort() ? a : b, other = lost == a ? b : a;
        Connection plain = DriverManager.getConnection(url(dead, port));
        c.createStatement().executeUpdate("create schema s");
        c.setSchema("S");
        c.setReadOnly(true);
        c.setAutoCommit(false);
        c.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
        lost.close();
        traceOn();
        // both meet the lost server (no answer, no ping) at once; only c reconnects meanwhile
        CompletableFuture<SQLException> p = CompletableFuture.supplyAsync(
                () -> assertThrows(SQLException.class, () -> plain.createStatement().executeQuery("select 1")));
        assertEquals(25018, assertThrows(SQLException.class, () -> c.createStatement().executeQuery("select 1")).getErrorCode());
        assertEquals(25018, p.get().getErrorCode());
        assertEquals(other.getPort(), ((ConnectionImpl) c).getServerAddress().getPort());
        ResultSet rs = c.createStatement().executeQuery(
                "select autocommit(), current_schema, isolation_level from information_schema.sessions where session_id = session_id()");
        assertTrue(rs.next());
        assertEquals("false s REPEATABLE READ", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
        String sent = sentTo(other); // RPC 9 for the schema; RPC 31 with mode and value for read-only, idle and lock limits
        assertTrue(sent.contains("procno=9 "));
        for (String mode : new String[] {"02 00 00 00 01", "0C 00 00 00 07", "0D 00 00 00 09"})
            assertTrue(sent.contains("procno=31 link=1\nPayload: 0000 : 00 00 00 01 00 00 00 " + mode), mode);
        // without the property the connection keeps its lost session
        assertEquals(25017, assertThrows(SQLException.class, () -> plain.createStatement().executeQuery("select 1")).getErrorCode());
        other.close();
    }

    @Test
    void loginTimeoutBoundsTheConnect() throws Exception {
        long t = System.currentTimeMillis();
        SQLException e = assertThrows(SQLException.class,
                () -> DriverManager.getConnection(url(deadPort()) + ";logintimeout=1"));
        assertEquals(25012, e.getErrorCode());
        assertTrue(System.currentTimeMillis() - t < 3000);
    }

    @Test
    void poolsPreparedStatementsBySqlAndSchema() throws Exception {
        DbServer s = new DbServer(0, "scott", "tiger", null);
        DbServer.daemon(s, "server").start();
        try (Connection c = DriverManager.getConnection(url(s.getPort()) + ";statementpool=2")) {
            PreparedStatement ps = c.prepareStatement("select cast(? as int) + 1");
            ps.close();
            PreparedStatement again = c.prepareStatement("select cast(? as int) + 1");
            assertSame(ps, again);
            again.setInt(1, 41);
            ResultSet rs = again.executeQuery();
            assertTrue(rs.next());
            assertEquals(42, rs.getInt(1));
            again.close();
            c.createStatement().executeUpdate("create schema p");
            c.setSchema("P");
            assertNotSame(ps, c.prepareStatement("select cast(? as int) + 1"));
        }
        s.close();
    }

    @Test
    void tracesEveryDatagram() throws Exception {
        DbServer s = new DbServer(0, "scott", "tiger", null);
        DbServer.daemon(s, "server").start();
        traceOn();
        try (Connection c = DriverManager.getConnection(url(s.getPort()))) {
            c.createStatement().executeQuery("select 1");
        }
        String to = "NET: TO /127.0.0.1:" + s.getPort() + "\n", from = "NET: FROM /127.0.0.1:" + s.getPort() + "\n";
        s.close();
        boolean call = false, reply = false;
        for (String m : trace) {
            if (!m.contains(to) && !m.contains(from))
                continue;
            assertTrue(m.contains("\nMSG: "), m);
            call |= m.contains(to) && m.matches("(?s).*\nDLG: dialogid=.*\nSEP: comcode=A2 .*\nRPC: .* type=RPC_CALL .* procno=11 .*");
            reply |= m.contains(from) && m.matches("(?s).*\nDLG: dialogid=.*\nSEP: comcode=A2 .*\nRPC: .* type=RPC_REPLY Reply=RPC_MSG_OK.*");
        }
        assertTrue(call && reply);
    }
}
