/*
 * Tests of the driver's data sources (HadbDataSource, HadbConnectionPoolDataSource) and their JNDI
 * factories against the database server stand-in.
 */
package stub.dbserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.hadb.jdbc.ds.HadbDataSource;
import com.sun.hadb.jdbc.pool.HadbConnectionPoolDataSource;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Uses the server that DriverTest starts and stops for the whole class. dataSource sets that
 * server's address and the login, and the tests connect through it directly, after serialization,
 * and through what Jndi.bind returns.
 */
class DataSourceTest {

    @BeforeAll
    static void start() throws Exception {
        DriverTest.start();
    }

    @AfterAll
    static void stop() throws Exception {
        DriverTest.stop();
    }

    static HadbDataSource dataSource() {
        HadbDataSource ds = new HadbDataSource();
        ds.setServerName("127.0.0.1");
        ds.setPortNumber(DriverTest.server.getPort());
        ds.setUser("scott");
        ds.setPassword("tiger");
        return ds;
    }

    static int count(Connection c, String sql) throws SQLException {
        ResultSet rs = c.createStatement().executeQuery(sql);
        rs.next();
        return rs.getInt(1);
    }

    @Test
    void dataSourceBySettersConnects() throws Exception {
        HadbDataSource ds = dataSource();
        try (Connection c = ds.getConnection()) {
            assertEquals(2, count(c, "select 1 + 1"));
        }
        assertThrows(SQLException.class, () -> ds.getConnection("scott", "lion"));
    }

    @Test
    void serializedDataSourceConnects() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        new ObjectOutputStream(b).writeObject(dataSource());
        HadbDataSource ds = (HadbDataSource) new ObjectInputStream(new ByteArrayInputStream(b.toByteArray())).readObject();
        try (Connection c = ds.getConnection()) {
            assertEquals(2, count(c, "select 1 + 1"));
        }
    }

    @Test
    void dataSourceRebuiltFromItsReferenceConnects() throws Exception {
        HadbDataSource ds = (HadbDataSource) Jndi.bind("jdbc/ds", dataSource());
        assertEquals(null, ds.getServerList()); // the server is listed once
        // the reference carries neither user nor password
        try (Connection c = ds.getConnection("scott", "tiger")) {
            assertEquals(2, count(c, "select 1 + 1"));
        }
    }

    @Test
    void queryTimeoutOfTheDataSourceReachesStatements() throws Exception {
        HadbDataSource ds = dataSource();
        ds.setQueryTimeout(7);
        try (Connection c = ((HadbDataSource) Jndi.bind("jdbc/qto", ds)).getConnection("scott", "tiger")) {
            assertEquals(7, c.createStatement().getQueryTimeout());
            assertEquals(7, c.prepareStatement("select 1").getQueryTimeout());
        }
    }

    @Test
    void pooledConnectionsHandOutLogicalConnections() throws Exception {
        HadbConnectionPoolDataSource s = new HadbConnectionPoolDataSource();
        s.setServerName("127.0.0.1");
        s.setPortNumber(DriverTest.server.getPort());
        s.setUser("scott");
        s.setPassword("tiger");
        s.setQueryTimeout(9);
        HadbConnectionPoolDataSource cpds = (HadbConnectionPoolDataSource) Jndi.bind("jdbc/cpds", s);
        PooledConnection pc = cpds.getPooledConnection();
        List<ConnectionEvent> closed = new ArrayList<>();
        pc.addConnectionEventListener(new ConnectionEventListener() {
            public void connectionClosed(ConnectionEvent e) {
                closed.add(e);
            }

            public void connectionErrorOccurred(ConnectionEvent e) {
            }
        });
        Connection c = pc.getConnection();
        assertEquals(9, c.createStatement().getQueryTimeout());
        c.createStatement().executeUpdate("create table pooled(n int)");
        c.setAutoCommit(false);
        c.createStatement().executeUpdate("insert into pooled values(1)");
        c.close();
        assertEquals(1, closed.size());
        assertSame(pc, closed.get(0).getSource());
        assertThrows(SQLException.class, c::createStatement);
        assertThrows(SQLException.class, c::close);
        assertEquals(1, closed.size()); // a second close does not return the connection again
        PooledConnection other = cpds.getPooledConnection();
        assertEquals(1, count(other.getConnection(), "select count(*) from pooled"));
        other.close();
        for (int i = 0; i < 2; i++) // listeners that leave on their first close
            pc.addConnectionEventListener(new ConnectionEventListener() {
                public void connectionClosed(ConnectionEvent e) {
                    closed.add(e);
                    pc.removeConnectionEventListener(this);
                }

                public void connectionErrorOccurred(ConnectionEvent e) {
                }
            });
        pc.getConnection().close();
        pc.getConnection().close();
        // The first close reaches three listeners, the original and the two that then remove
        // themselves, giving 4; the second reaches only the original, giving 5.
        assertEquals(5, closed.size());
        pc.close();
    }
}
