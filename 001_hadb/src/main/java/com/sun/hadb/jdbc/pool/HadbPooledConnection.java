package com.sun.hadb.jdbc.pool;

import com.sun.hadb.jdbc.ConnectionImpl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * Wraps one physical ConnectionImpl. getConnection hands out ShadowConnection handles, and
 * registered listeners are told of logical closes and errors.
 */
public class HadbPooledConnection implements PooledConnection {

    private ConnectionImpl physConnection;
    private HashSet listeners;
    private String user;
    private String pass;

    public HadbPooledConnection(String user, String pass, ConnectionImpl phys) {

	this.user = user;
	this.pass = pass;

	physConnection = phys;
	listeners = new HashSet();
    }

    /**
     * Register an event listener on this PooledConnection object.
     * This listener is used to detect when this connection is closed
     * by the application.
     */
    public void addConnectionEventListener(ConnectionEventListener listener) {
	// Null listeners are ignored. Because this is a set, adding the same listener twice registers
	// it once.
	synchronized (listeners) {
	    if (listener != null) {
		listeners.add(listener);
	    }
	}
    }

    /**
     * Remove an event listener registered via addConnectionEventListener
     * on this PooledConnection object.
     */	
    public void removeConnectionEventListener(ConnectionEventListener listener) {
	synchronized (listeners) {
	    if (listener != null) {
		listeners.remove(listener);
	    }
	}
    }

    /**
     * Closes the physical connection.
     */
    public void close() throws SQLException {
	// Calling close again does nothing. Afterwards getPhysical returns null, which ConnectionCache
	// treats as an unusable connection.
	if (physConnection != null) {
	    physConnection.close();
	    physConnection = null;
	}
    }

    /**
     * Check to see if the underlying physical connection is closed.
     * This will check that the Connection pointer to this instance
     * is null.  If the pointer is null then we consider the phyiscal
     * connection closed. So, a non-closed physical connection is
     * defined as a valid pointer that has not been closed.
     */
    boolean isClosedPhysical() throws SQLException {

	if (physConnection != null) {
	    return physConnection.isClosed();
	}
	return true;
    }

    /**
     * The getConnection method is used by an application server to
     * create handles for a physical connection.
     */
    public Connection getConnection() throws SQLException {

	// Each call makes a new handle on the same physical connection. After close() the handle gets
	// null.
	return new ShadowConnection(this, physConnection);
    }

    /**
     * Only tells listeners of a close; the physical connection stays open for reuse.
     */
    void freeConnection() {
	signalClose();
    }

    void signalClose() {
	ConnectionEventListener l;
        Iterator it;
	// Listeners run while the set's lock is held, over a copy of the set, so a callback may remove
	// its listener.
	synchronized (listeners) {
	    it = new HashSet(listeners).iterator();
	    while (it.hasNext())
	      {
	      l = (ConnectionEventListener) it.next();
	      if (l != null) {
		  // A fresh event per listener, carrying no SQLException.
		  l.connectionClosed(new ConnectionEvent(this));
	      }
	    }
	}
    }

    void signalError() {
	ConnectionEventListener l;
        Iterator it;
	synchronized (listeners) {
	    it = new HashSet(listeners).iterator();
	    while (it.hasNext())
	      {
	      l = (ConnectionEventListener) it.next();
	      if (l != null) {
		  l.connectionErrorOccurred(new ConnectionEvent(this));
	      }
	    }
	}
    }

    protected String getUser() {
	return user;
    }

    protected String getPassword() {
	return pass;
    }

    protected ConnectionImpl getPhysical() {
	return physConnection;
    }

    /**
     * No statement events are raised, so statement listeners are not kept.
     */
    public void addStatementEventListener(StatementEventListener listener) {
    }

    public void removeStatementEventListener(StatementEventListener listener) {
    }
}
