/*
 * Tests of the connection pool (HadbPooledDataSource, ConnectionPoolManager, Pool, PoolService)
 * over a HadbConnectionPoolDataSource found in JNDI, against the database server stand-in.
 */
package stub.dbserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.hadb.jdbc.ConnectionImpl;
import com.sun.hadb.jdbc.pool.ConnectionPoolManager;
import com.sun.hadb.jdbc.pool.HadbConnectionPoolDataSource;
import com.sun.hadb.jdbc.pool.HadbPooledDataSource;
import com.sun.hadb.jdbc.pool.Pool;
import com.sun.hadb.jdbc.pool.PoolStatistics;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PoolTest {

    @BeforeAll
    static void start() throws Exception {
        DriverTest.start();
    }

    @AfterAll
    static void stop() throws Exception {
        DriverTest.stop();
    }

    /** A pooled data source over a connection pool data source bound under name, looked up in JNDI. */
    static HadbPooledDataSource pool(String name, int initial, int max, int maxIdle) throws Exception {
        HadbConnectionPoolDataSource cpds = new HadbConnectionPoolDataSource();
        cpds.setServerName("127.0.0.1");
        cpds.setPortNumber(DriverTest.server.getPort());
        cpds.setUser("scott");
        cpds.setPassword("tiger");
        cpds.setInitialPoolSize(initial);
        cpds.setMaxPoolSize(max);
        cpds.setMaxIdleTime(maxIdle);
        Jndi.bind(name, cpds);
        HadbPooledDataSource ds = new HadbPooledDataSource();
        ds.setDataSourceName(name);
        return (HadbPooledDataSource) Jndi.bind(name + "/pooled", ds);
    }

    static PoolStatistics statistics(String name) {
        for (Iterator<?> i = ConnectionPoolManager.getInstance().getListOfPools(); ; ) {
            Pool p = (Pool) i.next();
            if (p.getName().equals(name))
                return p.getStatistics();
        }
    }

    static ConnectionImpl physical(Connection c) throws Exception {
        return c.unwrap(ConnectionImpl.class);
    }

    @Test
    void reusesReturnedConnectionsAndGrowsToMaxPoolSize() throws Exception {
        HadbPooledDataSource ds = pool("jdbc/pool", 1, 2, 0);
        Connection a = ds.getConnection();
        Connection b = ds.getConnection(); // waits for the pool service to add a second connection
        ResultSet rs = b.createStatement().executeQuery("select 1");
        assertTrue(rs.next());
        assertNotSame(physical(a), physical(b));
        ConnectionImpl pa = physical(a);
        CompletableFuture<Connection> c = CompletableFuture.supplyAsync(() -> {
            try {
                return ds.getConnection();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Thread.sleep(1500); // more than a pool service round: the pool stays at maxPoolSize
        assertFalse(c.isDone());
        assertEquals(2, statistics("jdbc/pool").currentSize);
        a.close(); // goes straight to the waiting request
        assertSame(pa, physical(c.get(10, TimeUnit.SECONDS)));
        PoolStatistics st = statistics("jdbc/pool");
        assertEquals(3, st.totalRequests);
        assertEquals(1, st.totalReturns);
        assertEquals(2, st.currentSize);
        assertEquals(2, st.busyCount);
    }

    @Test
    void closesConnectionsIdleLongerThanMaxIdleTime() throws Exception {
        HadbPooledDataSource ds = pool("jdbc/idle", 1, 1, 1);
        Connection a = ds.getConnection();
        ConnectionImpl pa = physical(a);
        a.close();
        for (int i = 0; i < 100 && !pa.isClosed(); i++)
            Thread.sleep(100);
        assertTrue(pa.isClosed());
        assertTrue(statistics("jdbc/idle").idleDropped > 0);
    }
}
