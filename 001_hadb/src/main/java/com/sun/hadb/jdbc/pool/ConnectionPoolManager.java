package com.sun.hadb.jdbc.pool;

import com.sun.hadb.jdbc.DbException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.naming.NamingException;

/**
 * Single shared manager holding one Pool per matching name, user and password.
 */
public class ConnectionPoolManager 
{

    private LinkedList poolList = new LinkedList();

    private static final ConnectionPoolManager _instance = new ConnectionPoolManager();

    /**
     * Initialize a timed-service.
     */
    private ConnectionPoolManager() {

	// The service thread is a daemon, so it never keeps the JVM from exiting.
	PoolService ps = new PoolService();
	Thread t = new Thread(ps, "PoolService");
	t.setDaemon(true);
	t.start();
    }

    public static ConnectionPoolManager getInstance() {
	return _instance;
    }
	

    /**
     * Get a connection from the pool manager
     */
    public Connection getConnection(String pool, String user, String password)
	throws SQLException {

	Pool connpool = getPool(pool, user, password);
	return connpool.getConnection();
    }    

    private Pool getPool(String poolname, String username, String password) throws SQLException {
	
	Pool pool = null;


	// Lookup and creation happen under one lock, so two callers with the same key cannot both
	// create a pool.
	synchronized (poolList) {
	
	    /* Find a matching pool in the list */
	    boolean found = false;
	    Iterator i = poolList.listIterator();
	    while (i.hasNext()) {
		
		pool = (Pool)i.next();
		if (pool.matches(poolname, username, password)) {
		    found = true;
		    break;
		}
	    }


	    /**
	     * Create a new pool if it does not exist. If there is a failure
	     * during the creation, we do NOT add the pool to the list.
	     */
	    if (!found) {
		try {
		    pool = new Pool(poolname, username, password);

		    poolList.add(pool);
		} catch (NamingException ne) {
		    // The NamingException becomes DbException 47, with the original kept as its cause.
		    DbException dbe = new DbException(DbException.NO_CPDS);
		    dbe.initCause(ne);
		    throw dbe;
		}
	    }
	}

	return pool;
    }

    /**
     * Run the periodic management of every pool
     */
    public void doPeriodicManagement() {

	Iterator i;
	synchronized (poolList) {
	    i = new LinkedList(poolList).listIterator();
	}
	while (i.hasNext()) {
	    
	    Pool pool = (Pool)i.next();
	    pool.doPeriodicManagement();
	}

    } 

    public synchronized ListIterator getListOfPools() {
	return poolList.listIterator();
    }
}
