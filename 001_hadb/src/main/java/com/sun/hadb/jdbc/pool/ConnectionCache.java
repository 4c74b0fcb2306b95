/*
 * Keeps idle pooled connections in a linked list of entries tagged with the user and password each
 * was opened with, so they can be handed out again to callers with the same credentials.
 * addToCache pushes a connection onto the front of the list, and getPooledConnection scans from
 * the front, so the most recently returned matching connection is reused first. Every read or
 * change of the list happens while holding the list's own lock.
 */
package com.sun.hadb.jdbc.pool;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.PooledConnection;

class ConnectionCache {

    private LinkedList clist;
    private Logger logger = PoolLogFactory.getPoolLogger();

    class CacheEntry {
	public String user;
	public String pass;
	public HadbPooledConnection pconn;
	public long last_used;
    }

    public ConnectionCache() {
	clist = new LinkedList();
    }

    PooledConnection getPooledConnection(String user, String pass) {

	if (logger.isLoggable(Level.FINE)) {
	    logger.fine("getPooledConnection:");
	    logger.fine(getCacheInfo());
	}

	synchronized (clist) {

	    ListIterator li = clist.listIterator(0);
	    while (li.hasNext()) {

		CacheEntry ce = (CacheEntry) li.next();
		if (isMatch(user, pass, ce.user, ce.pass)) {

		    // The entry is unlinked before its health is checked, so a match that turns out
		    // closed, null or failing is dropped from the cache and the scan moves on to the next
		    // match.
		    li.remove();
		    try {

			if (ce.pconn == null || ce.pconn.getPhysical() == null ||
			    ce.pconn.getPhysical().isClosed()) {
			    logger.finest("getPooledConnection: connection in pool was not sane");
			} else {
			    logger.finest("getPooledConnection:  found sane connection");
			    return ce.pconn;
			}
		    } catch (SQLException e) {
			logger.log(Level.FINE, "Exception in connection retrieval", e);
			continue;
		    }
		}
	    }
	}
	return null;
    }

    private boolean isMatch(String user1, String pass1, String user2, String pass2) {

	// Matching rules: all four null match; otherwise both users must be non-null and equal, with
	// passwords compared null-safely. For example, (null, "x") against (null, "x") does not match,
	// and ("a", null) matches only ("a", null).
	if (user1 == null && user2 == null && pass1 == null && pass2 == null) {
	    return true;
	}

	if (user1 != null && user2 != null) {
	    if (user1.equals(user2) && (pass1 == null ? pass2 == null : pass1.equals(pass2))) {
		return true;
	    }
	}

	return false;
    }


    public void addToCache(HadbPooledConnection pc) {

	CacheEntry ce = new CacheEntry();
	ce.user = pc.getUser();
	ce.pass = pc.getPassword();
	ce.pconn = pc;

	synchronized (clist) {
	    // Adding at the front pairs with the front-to-back scan in getPooledConnection to give
	    // last-in, first-out reuse.
	    clist.addFirst(ce);
	}
    }

    public String getCacheInfo() {

	StringBuffer sb = new StringBuffer();

	synchronized (clist) {

	    ListIterator li = clist.listIterator(0);
	    while (li.hasNext()) {

		CacheEntry ce = (CacheEntry) li.next();
		sb.append(ce.user).append(" : ");
		sb.append(ce.pconn.toString()).append('\n');
	    }
	}

	return sb.toString();
    }



    public void printCache() {

	String cache_info = getCacheInfo();
	System.out.println(cache_info);
    }
}
