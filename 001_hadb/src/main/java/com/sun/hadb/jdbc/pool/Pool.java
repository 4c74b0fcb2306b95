/*
 * Keeps a pool of pooled physical connections for one pool name and user, taken from a data source
 * found in JNDI, and hands out logical connections from them. freeList holds idle entries, newest
 * first; busyList holds lent entries; cQueue holds callers waiting while no entry is free.
 * getConnection either takes a free entry or queues and waits. putToUse either refills the free
 * list or hands a connection straight to the longest waiter, and connectionClosed sends returned
 * connections back through returnConnection. doPeriodicManagement closes free connections idle too
 * long and then grows the pool; getConnection and putToUse, which lock both cQueue and freeList,
 * take cQueue first.
 */
package com.sun.hadb.jdbc.pool;

import com.sun.hadb.jdbc.DbException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

public class Pool implements ConnectionEventListener {
    private PoolStatistics statistics = new PoolStatistics();

    /**
     * Milliseconds at construction; getStatistics subtracts it from the current time to report
     * runningTime.
     */
    private long	creationTime;
    /**
     * Idle PoolEntry objects; putToUse adds at the front and getConnection removes from the front,
     * so the most recently returned connection is reused first and the longest idle ones collect
     * at the back.
     */
    private LinkedList	freeList;
    /**
     * PoolEntry objects for connections currently lent out; removeFromBusyList finds them by
     * reference equality on pconn.
     */
    private LinkedList	busyList;
    /**
     * CQueueEntry objects of blocked callers in arrival order; holding its monitor also makes the
     * free-list check and the enqueue in getConnection one step against putToUse.
     */
    private LinkedList	cQueue;

    private Logger logger = PoolLogFactory.getPoolLogger();

    /**
     * Looked up in JNDI under the pool name; it supplies new physical connections, and the size
     * and idle-time limits are read from it on every call rather than cached.
     */
    private HadbConnectionPoolDataSource dataSource; 

    private String name;
    private String username;
    private String password;

    /**
     * The first getPooledConnection failure propagates out of the constructor, but failures in the
     * later initial acquisitions are only logged. For example, an initial pool size of 5 gives one
     * connection here plus four from acquireConnections.
     */
    public Pool(String _poolname, String _username, String _password)
	    throws NamingException, SQLException {
	logger.fine("Creating connection pool '" + _poolname + "'");
	name = _poolname;
	username = _username;
	password = _password;

	creationTime = System.currentTimeMillis();

	freeList = new LinkedList();
	busyList = new LinkedList();
	cQueue   = new LinkedList();

	// lookup data source by name in JNDI
	Context ctx = new InitialContext();
	// The context is closed even when the lookup or the cast throws.
	try {
	dataSource = 
	    (HadbConnectionPoolDataSource)ctx.lookup(_poolname);
	} finally {
	    ctx.close();
	}
	if (dataSource == null) {
	    throw new DbException(DbException.NO_CPDS);
	}

	logger.fine(dataSource.toString());

	PooledConnection pc = dataSource.getPooledConnection(username,
							     password);

	// put connection on free list
	putToUse(pc);

	// try to acquire one less (one already on list) than initialpoolsize
	acquireConnections(dataSource.getInitialPoolSize() - 1);
    }

    // Does the specified poolname, username and password
    // match this pool?
    public boolean matches(String poolname, String username, String password) {
	// All three values must match, and null equals only null, so a pool built with a null password
	// matches only a null password.
	return (match(name, poolname) &&
	    match(this.username, username) &&
	    match(this.password, password));
    }

    private boolean match(String string1, String string2) {
	if (string1 == null) {
	    return string2 == null;
	} else if (string2 == null) {
	    // Not matched as one string is non-null and the other null
	    return false;
	} else {
	    // both strings are non-null
	    return string1.equals(string2);
	}
    }

    /*
     * Getters
     */

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public synchronized int getInitialPoolSize() {
	return dataSource.getInitialPoolSize();
    }

    public synchronized int getMinPoolSize() {
	return dataSource.getMinPoolSize();
    }

    public synchronized int getMaxPoolSize() {
	return dataSource.getMaxPoolSize();
    }

    public synchronized int getMaxIdleTime() {
	return dataSource.getMaxIdleTime(); 
    }

    /**
     * Takes the entry off the busy list, then reuses the connection only if its physical link is
     * still open. A closed link, or an SQLException from the check, drops the connection, so the
     * pool shrinks until resizeList acquires more. The cast means pc must be a
     * HadbPooledConnection.
     */
    public void returnConnection(PooledConnection pc) {
	logger.finest("Returning connection to free list");
	removeFromBusyList(pc);
	try {
	HadbPooledConnection hpc = (HadbPooledConnection)pc;
	if (hpc.isClosedPhysical() == false) {
	    putToUse(pc);
    	} else {
    	    logger.fine("Dont put connection to freelist as it is closed");
    	}
    	} catch (SQLException sqle) {
        logger.fine("Got SQLException will not put to use " + sqle);
    	}
    }

    /**
     * Either stores the connection as a new free entry stamped with the current time, or, when a
     * caller is queued, records it on the busy list on that caller's behalf and hands it over
     * through the caller's own monitor. Deciding while cQueue is held stops a thread from queuing
     * between the size check and the add, which would leave it waiting beside an idle free
     * connection.
     */
    private void putToUse(PooledConnection pc) {
	// lock order is cQueue then freeList
	synchronized (cQueue) {
	    synchronized (freeList) {
		if (cQueue.size() == 0) {
		    // no threads blocked, just add it to free list

		    PoolEntry pe = new PoolEntry();
		    pe.pconn = pc;
		    pe.lastUsed = System.currentTimeMillis();
		    freeList.addFirst(pe);
		} else {
		    // there are threads blocked on cQueue.  Give it the
		    // PooledConnection of the longest waiting thread
		    CQueueEntry qe = (CQueueEntry)cQueue.removeFirst();

		    PoolEntry pe = new PoolEntry();
		    pe.pconn = pc;
		    pe.lastUsed = System.currentTimeMillis();

		    // Put the new connection on the busy list on behalf
		    // of the thread being awakened
		    synchronized (busyList) {
			busyList.addLast(pe);
		    }

		    // Now wake the waiting thread
		    synchronized (qe) {
			qe.pc = pc;
			qe.notify();
		    }
		}
	    }
	}
    }

    /**
     * Counts the request, then moves the newest free entry to the busy list. Otherwise it appends
     * a queue entry and polls it, waking on notify or after 5 seconds, until putToUse fills in
     * qe.pc. The pool registers itself as listener on every loan, so the client's later close
     * comes back to connectionClosed.
     */
    public Connection getConnection() throws SQLException {
	boolean waitForAvailable = false;
	int rounds = 0;
	int hashcode = Thread.currentThread().hashCode();

	synchronized (statistics) {
	    statistics.totalRequests++;
	}

	CQueueEntry qe = new CQueueEntry();
	synchronized (cQueue) {
	synchronized (freeList) {
	    if (freeList.size() > 0) {
		try {
		    PoolEntry pe = (PoolEntry)freeList.removeFirst();
			addToBusyList(pe);
		    PooledConnection pc = pe.pconn;
		    pc.addConnectionEventListener(this);
		    return pc.getConnection();
		} catch (NoSuchElementException nseex) {
		   logger.log(Level.FINER, "Error trying to retrieve connection from free-list. Retrying..", nseex);
		}
	    }
	}

	// no free connections, our thread must block on cQueue
	logger.fine("Pool is empty. Waiting for available connection"); 
	qe.thread = Thread.currentThread();
	qe.pc = null;

	    cQueue.addLast(qe);
	}

	// The loop is left only by returning a delivered connection; a timeout or an interrupt starts
	// another round.
	while (true) {

	    rounds++;

	    try {
		synchronized (qe) {
		    if (qe.pc == null) {
			// nothing delivered yet, wait to be handed a
			// connection
			qe.wait(5000);

			continue;	// go back for another pass
		    }
		}
	    } catch (InterruptedException ex) {
		logger.fine("*** User thread " + hashcode + 
		    " has exceeded time wait limit.  rounds=" + rounds);
		continue;
	    }

	    // someone delivered the goods
	    synchronized (statistics) {
		// Counts requests that were served only after waiting in the queue.
		statistics.contentionBlock++;
	    }
	    PooledConnection pc = qe.pc;
	    pc.addConnectionEventListener(this);
	    return pc.getConnection();
	}
    }

    /**
     * Stamps lastUsed with the lend time and puts the entry at the front of the busy list.
     */
    private void addToBusyList(PoolEntry pe) {
	synchronized (busyList) {
	    pe.lastUsed = System.currentTimeMillis();
	    busyList.addFirst(pe);
	}
    }

    /**
     * Linear search by reference; a connection not on the list is ignored. Removing through the
     * list while iterating works here only because the method returns right after.
     */
    private void removeFromBusyList(PooledConnection pc) {
	synchronized (busyList) {
	    Iterator it = busyList.listIterator();
	    while (it.hasNext()) {
		PoolEntry pe = (PoolEntry)it.next();
		if (pe.pconn == pc) {
		    // found the connection in the busy list
		    busyList.remove(pe);
		    return;
		}
	    }
	}
    }

    /**
     * Runs when the client closes its logical handle. The listener is removed because
     * getConnection adds it again on the next loan.
     */
    public void connectionClosed(ConnectionEvent event) {
	PooledConnection pc = (PooledConnection)event.getSource();

	// User client has returned connection
	synchronized (statistics) {
	    statistics.totalReturns++;
	}

	pc.removeConnectionEventListener(this);

	// Return the pooled connection to be reused
	returnConnection(pc);
    }

    /**
     * A failed connection is dropped rather than reused: it leaves the busy list and its physical
     * link is closed, so the pool shrinks and resizeList may replace it later.
     */
    public void connectionErrorOccurred(ConnectionEvent event) {
	PooledConnection pc = (PooledConnection)event.getSource();
	pc.removeConnectionEventListener(this);
	removeFromBusyList(pc);
	try {
	    pc.close();
	} catch (SQLException ex) {
	    logger.log(Level.FINE, "Close of physical connection failed", ex);
	}
    }

    /**
     * Max idle time is in seconds, and zero disables expiry. For example, 300 s gives expireTime
     * 300000 ms, and a free entry whose lastUsed is older than now minus that is removed. Only
     * free entries are examined. They are unlinked under the freeList lock but closed after it is
     * released, so slow closes do not hold up getConnection.
     */
    private void killOldConnections() {
	int expireTime = getMaxIdleTime() * 1000;

	if (expireTime == 0) {
	    return;
	}

	long currentTime = System.currentTimeMillis();
	long timedOutTime = currentTime - expireTime;

	// Created lazily, so a pass with nothing to expire allocates nothing.
	ArrayList deleteVector = null;

	synchronized (freeList) {
	    ListIterator it = freeList.listIterator();
	    while (it.hasNext()) {
		PoolEntry pe = (PoolEntry)it.next();
		if (pe.lastUsed < timedOutTime) {
		    if (deleteVector == null) {
			deleteVector = new ArrayList();
		    }
		    it.remove();
		    deleteVector.add(pe.pconn);
		}
	    }
	}


	if (deleteVector != null) {
	    logger.fine("Closing " + deleteVector.size() + 
		" connections that has exceeded the maximum idle time");

	    Iterator i = deleteVector.iterator();
	    while (i.hasNext()) {
		PooledConnection pconn = (PooledConnection)i.next();
		try {
		    synchronized (statistics) {
			statistics.idleDropped++;
		    }
		    logger.fine("Closing connection " + pconn.hashCode() + 
			" after maxIdleTime");
		    pconn.close();
		} catch (SQLException ex) {
		    logger.log(Level.FINE, 
			"Close of physical connection from free list failed", 
			ex);
		}
	    }
	}
    }

    /**
     * The two sizes are read under separate locks, so their sum is a snapshot that may already be
     * out of date. Below the minimum, the shortfall is added: size 3 with minimum 5 adds 2.
     * Otherwise one connection is added when fewer than 2 are free and there is room under the
     * maximum, where a maximum of 0 means no limit.
     */
    private void resizeList() {
	int freeSize;
	synchronized (freeList) {
	    freeSize = freeList.size();
	}

	int busySize;
	synchronized (busyList) {
	    busySize = busyList.size();
	}
	    
	int poolSize = freeSize + busySize;

	int minPoolSize =  getMinPoolSize();
	int maxPoolSize =  getMaxPoolSize();

	if (poolSize < minPoolSize) {
	    StringBuffer sb = new StringBuffer();
	    sb.append("Resizing pool : ")
	      .append("poolSize=").append(poolSize).append(", ")
	      .append("minPoolSize=").append(minPoolSize);
	    logger.fine(sb.toString());

	    acquireConnections(minPoolSize - poolSize);

	} else if (freeSize < 2 &&
		   (poolSize < maxPoolSize || maxPoolSize == 0)) {
	    // lets anticipate the need for at least 1 additional connection
	    StringBuffer sb = new StringBuffer();
	    sb.append("Pool is exhausted.  Allocating fresh connections : ")
	      .append("poolSize=").append(poolSize).append(", ")
	      .append("maxPoolSize=").append(maxPoolSize);
	    logger.fine(sb.toString());

	    acquireConnections(1);
	}
    }
    
    /**
     * Each new connection goes through putToUse, so it may go straight to a waiting thread. The
     * first failure ends the loop and is only logged, so fewer than count may be added; a count of
     * zero or less adds none.
     */
    private void acquireConnections(int count) {
	logger.fine("Acquiring " + count + " fresh physical connection(s)");

	try {
	    for (int i = 0; i < count; i++) {
		PooledConnection pc = dataSource.getPooledConnection(
							     username,
							     password);
		putToUse(pc);
	    }
	} catch (SQLException e) {
	    // Log error and continue
	    logger.log(Level.FINE, "Error creating new physical connection", e);
	}
    }

    /**
     * Expiry runs before resizing, so connections just closed count toward the shortfall.
     */
    public void doPeriodicManagement() {
	// close connections that have been idle too long
	killOldConnections();

	// grow pool as necessary
	resizeList();
    }

    public String toString() {
	StringBuffer sb = new StringBuffer();

	PoolStatistics ps = getStatistics();

	synchronized(this) {
	    sb.append("Pool name: ").append(getName())
	      .append(" user: ").append(getUsername());
	}
	sb.append(ps.toString());
	return sb.toString();
    }

    /**
     * Builds a new object from the counters plus live list sizes, with currentSize as their sum,
     * so callers can read or keep it without touching the pool.
     */
    public PoolStatistics getStatistics() {
	PoolStatistics ps = new PoolStatistics(statistics);

	long now = System.currentTimeMillis();

	ps.runningTime = now - creationTime;

	synchronized (freeList) {
	    ps.freeCount = freeList.size();
	}
	synchronized (busyList) {
	    ps.busyCount = busyList.size();
	}
	ps.currentSize = ps.freeCount + ps.busyCount;

	return ps;
    }

    /**
     * Pairs a pooled connection with the time it was last put on a list; killOldConnections
     * compares lastUsed against the idle limit.
     */
    static class PoolEntry {
	public String	username;
	public String	password;
	public PooledConnection pconn;
	public long lastUsed;
    }

    /**
     * One waiting caller. pc stays null until putToUse delivers a connection, and wait and notify
     * use this object's own monitor.
     */
    static class CQueueEntry {
	public Thread	thread;
	public PooledConnection pc;
    }
}
