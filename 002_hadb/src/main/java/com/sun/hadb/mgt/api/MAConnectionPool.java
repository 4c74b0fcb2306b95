/*
 * Connects to several management agents in parallel and hands out the first connection that
 * succeeds. setupConnectThreads parses the URL only while the map is empty and starts one
 * ConnectThread per comma-separated host, each calling MAConnection.connect for its single
 * "host:port". getConnection polls the threads once a second until the timeout, takes the first
 * finished connection, and throws an error any of them reported. It restarts threads that finished
 * empty-handed. close closes every pending connection and empties the map, so a later
 * getConnection starts new threads.
 */
package com.sun.hadb.mgt.api;

import com.sun.hadb.mgt.AdminUser;
import com.sun.hadb.mgt.MgtException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

/*
 * MAConnectionPool attempts to connect to a set of MAs in parallel.
 * If a connection does not succeed the connection attempt will be retried.
 * A connection is removed from the pool when it is returned by
 * getConnection().
 */
public class MAConnectionPool {
    private final String maUrl;
    private final AdminUser usr;
    private final boolean checkReadyness;
    private final String dbName;

    public static MAConnectionPool createPool(String maUrl, AdminUser usr,
					      boolean checkReadyness,
					      String dbName) {
	return new MAConnectionPool(maUrl, usr, checkReadyness, dbName);
    }

    private MAConnectionPool(String maUrl, AdminUser usr,
			     boolean checkReadyness,
			     String dbName) {
	this.maUrl = maUrl;
	this.usr = usr;
	this.checkReadyness = checkReadyness;
	this.dbName = dbName;
    }

    public MAConnection getConnection(long timeout)
	throws MgtException {

	// The timeout is in milliseconds. With zero or less, threads are still started but the loop is
	// skipped and null is returned.
	long endTime = System.currentTimeMillis() + timeout;

	setupConnectThreads();

	while (System.currentTimeMillis() < endTime) {

	    MgtException exception = null;

	    logger.fine("Connection threads: " +
			connectionMap.toString());

	    Iterator i = connectionMap.values().iterator();
	    while (i.hasNext()) {
		ConnectThread connThread = (ConnectThread) i.next();
		logger.fine("Evaluating: " + connThread.toString());
		MAConnection conn = connThread.getMAConnection();
		// getMAConnection hands the connection over and clears it, so each connection is returned
		// to only one caller.
		if (conn != null) {
		    logger.fine("Found conn");
		    return conn;
		}
		logger.fine("Found no conn");
		// Errors are cleared as they are read. If several threads failed, the one iterated last is
		// thrown after the whole pass.
		MgtException tmp = connThread.getException();
		if (tmp != null)
		    exception = tmp;
		// Does nothing while the thread is still connecting or after close; otherwise it starts a
		// new attempt.
		connThread.restart();
	    }

	    if (exception != null) {
		throw exception;
	    }

	    /* While waiting; subsequent calls to getConnection will return
	     * the MAConnection as soon as the corresponding
	     * ConnectThread completes.
	     */
	    try {
		Thread.sleep(1000);
	    } catch (InterruptedException e) {
		// The interrupt flag is set again and the call gives up with null.
		Thread.currentThread().interrupt();
		return null;
	    }
	}

	return null;

    }

    private void setupConnectThreads()
	throws MgtException
    {

	// Threads are created only once per pool until close empties the map.
	if (connectionMap.size() == 0) {

	    String[] tokens = maUrl.split(":");
	    boolean invalidUrl = (tokens.length != 2);

	    int port = 0;
	    if (!invalidUrl) {
		try {
		    port = Integer.parseInt(tokens[tokens.length - 1]);
		} catch (NumberFormatException e) {
		    invalidUrl = true;
		}
	    }
	    if (invalidUrl)
		throw new MgtException(MgtException.INVALID_MA_URL, maUrl);

	    String hostlist = tokens[0];
	    String[] hosts = hostlist.split(",");

	    String portStr = new Integer(port).toString();

	    for (int i = 0; i < hosts.length; ++i) {
		// Each host entry keeps any "+" aliases, which MAConnection.connect tries in turn.
		String hostUrl = hosts[i] + ":" + portStr;
		logger.fine("Creating connThread: " + hostUrl);
		ConnectThread connThread = new ConnectThread(hostUrl, usr,
							     checkReadyness,
							     dbName);
		new Thread(connThread).start();
		connectionMap.put(new Integer(i), connThread);
	    }
	}
    }

    public void close() {
	Iterator i = connectionMap.values().iterator();
	while (i.hasNext()) {
	    ConnectThread connThread = (ConnectThread) i.next();
	    connThread.close();
	}
	connectionMap.clear();
    }

    /**
     * All mutable fields are read and written under this object's lock, because run executes on
     * its own thread while getConnection and close run on the caller's.
     */
    private static class ConnectThread implements Runnable {
	private MgtException exception = null;

	public ConnectThread(String hostUrl, AdminUser usr,
			     boolean checkReadyness,
			     String dbName) {
	    this.hostUrl = hostUrl;
	    this.usr = usr;
	    this.checkReadyness = checkReadyness;
	    this.dbName = dbName;
	}

	public String toString() {
	    return "ConnectThread " + hostUrl;
	}

	public void run() {
	    boolean doConnect = false;
	    boolean doSleep = false;

	    synchronized (this) {
		// A connection that no caller has taken yet is not replaced by a new attempt.
		if (connection == null)
		    doConnect = true;
	    }

	    if (doConnect) {
		try {
		    MAConnection conn = null;
		    if (dbName != null) {
			logger.fine("Connecting to:" + hostUrl);
			conn = MAConnection.connect(hostUrl, dbName,
							      usr);
		    } else {
			logger.fine("Connecting to:" + hostUrl);
			conn = MAConnection.connect(hostUrl,
						    checkReadyness, usr);
		    }

		    boolean doClose = false;

		    // If the pool was closed while connecting, the new connection is stored anyway and
		    // then taken and closed by close().
		    synchronized (this) {
			if (closed)
			    doClose = true;
			connection = conn;
			exception = null;
		    }

		    if (doClose)
			close();

		} catch (MgtException e) {
		    synchronized (this) {
			exception = e;
		    }
		}
	    }

	    synchronized (this) {
		// Setting done lets restart launch the next attempt.
		done = true;
	    }
	}

	public void restart() {

	    synchronized (this) {
		if (!done || closed)
		    return;	// connection in progress,
					// or connection closed
		done = false;
	    }
	    new Thread(this).start();
	}

	public synchronized MAConnection getMAConnection() {
	    MAConnection conn = connection;
	    connection = null;
	    return conn;
	}

	public synchronized MgtException getException() {
	    MgtException e = exception;
	    exception = null;
	    return e;
	}

	/**
	 * The connection is taken and closed before closed is set, and restart refuses to run again
	 * afterwards.
	 */
	public void close() {
	    MAConnection conn = getMAConnection();
	    if (conn != null)
		conn.close();
	    synchronized (this) {
		closed = true;
		connection = null;
		exception = null;
	    }
	}

	private boolean done = false;
	private boolean closed = false;

	private final String hostUrl;
	private MAConnection connection = null;
	private final AdminUser usr;
	private final boolean checkReadyness;
	private final String dbName;

	private final Logger logger =
	    Logger.getLogger("com.sun.hadb.mgt.api");

    }

    private final Map connectionMap =
	Collections.synchronizedMap(new HashMap());

    private final Logger logger =
	Logger.getLogger("com.sun.hadb.mgt.api");

}
