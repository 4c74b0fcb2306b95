package com.sun.hadb.comm;

import com.sun.hadb.jdbc.ConnectionImpl;

import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Owns every statement it hands out; close() closes them all and then the database. The QRY_
 * values must match CliDatabase.
 */
public class CliDatabaseImpl implements CliDatabase {
    //
    // Values for the kinds of modes which can be passed to
    // setExecutionMode()
    //
    public static final int QRY_DDMODE       = 0x0;	/* DDL mode */
    public static final int QRY_AUTOCOMMIT   = 0x1;	/* Autocommit mode */
    public static final int QRY_READWRITE    = 0x2;	/* Read/Write mode */
    public static final int QRY_ISOLATION    = 0x3;	/* Isolation level */

    public static final int QRY_LOGIN_DUR	 = 0xa;  /* Time out to get a database connection */
    public static final int QRY_QUERY_DUR	 = 0xb;  /* Maximal time of query execution */
    public static final int QRY_TRANS_IDLE	 = 0xc;  /* Maximal idle time of a transaction before the server reacts */
    public static final int QRY_LOCK_WAIT	 = 0xd;  /* Maximal time to wait for a lock   */


    //
    // CliDatabaseImpl constructor. Called by CliChannel
    // when a database has been opened.
    //
    public CliDatabaseImpl(CliChannel chan, RPCChannel rpc) {
	this.chan = chan;
	this.rpc  = rpc;

	stmt_vec = new Vector();
	is_open = true;
    }


    //
    // Return a CliStatement object.
    // Multiple CliStatement objects can be associated
    // with one CliDatabase object.
    //
    public synchronized CliStatement getStatement() throws CommException {
	CliStatement stmt = null;
	checkOpen();
	// Registered so that close() can close it; closeStatement removes it again.
	stmt = new CliStatementImpl(this, rpc);
	stmt_vec.addElement(stmt);
	return stmt;
    }

    //
    // Set the ConnectionImpl instance
    //
    public synchronized void setConnection(ConnectionImpl con) {
	this.con = con;
    }

    //
    //  Set the specified mode of operation to the given value.
    //  Commit mode, read/write mode and isolation level are
    //  delayed; other modes are sent to the server at once.
    //
    public synchronized void setExecutionMode(int mode, long value) throws CommException {
	checkOpen();
	switch (mode) {
	case QRY_AUTOCOMMIT :
	    // Switching autocommit on inside a transaction commits first. The new value is only queued
	    // and reaches the server in doDelayedOps.
	    if (isInsideTransaction() && value == 1L)
		commit();
	    commitmode.set(value);
	    break;

	case QRY_READWRITE :
	    // Queued only; sent by doDelayedOps, and only if it differs from the last value sent.
	    readwrite.set(value);
	    break;

	case QRY_ISOLATION :
	    isolation.set(value);
	    break;

	default :
	    // All other modes go to the server at once.
	    doSetExecutionMode(mode, value);
	    break;
	};
    }

    private void doSetExecutionMode(int mode, long value) throws CommException {
	RPCSetMode rsm = new RPCSetMode();
	rsm.setParameter(mode, value);

	RPCResult reply = rpc.execute(rsm);
	// Each reply updates the transaction status, which can close all cursors on the connection.
	setTransStatus(reply.getRPCTransStatus());

	// Only the login and query durations are also kept locally. Other modes have already been sent
	// and are only logged here.
	switch (mode) {
	case QRY_AUTOCOMMIT :
	case QRY_READWRITE  :
	case QRY_ISOLATION  :
	case QRY_DDMODE     :
	    break;

	case QRY_LOGIN_DUR	:
	    conntimeout = value;
	    break;

	case QRY_QUERY_DUR	:
	    querytimeout = value;
	    // The query duration also becomes the timeout of the shared RPC channel.
	    rpc.setTimeout(value);
	    break;

	case QRY_TRANS_IDLE   :
	case QRY_LOCK_WAIT    :
	default  :
	    logger.finer("CliDatabaseImpl.setExecutionMode (" 
			       + mode + ", " + value + ") : Invalid mode of operation");
	}
    }

    private RPCConnect rpcPing = null;
    
    //
    // Ping the server
    //
    public synchronized void ping() throws CommException {
	// One RPCConnect request is reused for every ping; close() drops it.
	if (rpcPing == null)
	    rpcPing = new RPCConnect();
	rpc.execute(rpcPing);
    }

    //
    // Return an object which holds specific server information.
    // "kind" defines which information should be returned
    //
    public Object getServerInformation(int kind) {
	return null;
    }

    //
    //  Get array of server information objects
    //
    public synchronized void getServerInfo() throws CommException {
	// Always refetches, replacing the cached items.
	fetchInfo(true);
    }

    //
    //  Return path name of a DBFS table.
    //
    public synchronized String getPathName(long table_id) throws CommException {
	checkOpen();
	RPCGetPath rpg = new RPCGetPath();
	rpg.setTableId(table_id);
	rpg.setMaxlen(255);
	RPCResult reply = rpc.execute(rpg);

	evaluateRPCResult(reply);

	return rpg.getPathName();
    }

    //
    //  Return number of server information items
    //
    public synchronized int getServerInfoItemCount() throws CommException {
	checkOpen();
	fetchInfo(false);
	return server_info_count;
    }

    //
    //  Return size of the server information item array
    //
    public synchronized int getServerInfoItemSize() throws CommException {
	checkOpen();
	fetchInfo(false);
	return server_info_item.length;
    }

    //
    //  Return server information item
    //
    public synchronized String getServerInfoItem(int index) throws CommException {
	checkOpen();
	fetchInfo(false);
	if (index >= server_info_item.length || index < 0)
	    return null;
	else
	    return server_info_item[index];
    }

    private void fetchInfo(boolean force) throws CommException {
	// Fetched once and cached; only force refreshes the cache.
	if (force || server_info_item == null) {
	    RPCGetServerInfoArray servarr = new RPCGetServerInfoArray();
	    RPCResult reply = rpc.execute(servarr);

	    evaluateRPCResult(reply);

	    server_info_item  = servarr.getItems();
	    server_info_count = servarr.getItemCount();
	}
    }

    private String[] server_info_item = null;
    private int      server_info_count;
    
    public synchronized RPCResult endTransaction(int what_to_do) throws CommException {
	checkOpen();
	RPCEndTransaction ret = new RPCEndTransaction();
	ret.setMode(what_to_do);
	RPCResult reply = rpc.execute(ret);
	
	setTransStatus(reply.getRPCTransStatus());
	cleanup();

	return reply;
    }

    //
    // Commit current transaction
    //
    public void commit() throws CommException {
	// The request is skipped only when elimination is on and the server last reported no
	// transaction. A commit that the server rolled back throws code 22 even without an error
	// status.
	if (doEndTransactionAnyway || isInsideTransaction()) {
	    RPCResult reply = endTransaction(CMT_AUTO);
	    evaluateRPCResult(reply);

	    RPCTransStatus transtat = reply.getRPCTransStatus();
	    if (transtat.isRolledBack())
		throw new CommException(CommException.TRANSACTION_ROLLED_BACK, "isRolledBack() == true", reply.getRPCStatus());
	}
    }
    
    //
    // Rollback current transaction
    //
    public void rollback() throws CommException {
	if (doEndTransactionAnyway || isInsideTransaction()) {
	    // end transaction mode 2 = rollback
	    RPCResult reply = endTransaction(2);
	    evaluateRPCResult(reply);
	}
    }
    
    //
    // Close the current database connection
    //
    public synchronized void close() {
	rpcPing = null;
	logger.finer("CliDatabaseImpl.close() called.");
	// A second call does nothing. is_open is cleared before the server close, so a failed close
	// still leaves the object closed; the failure is only logged at FINE.
	if (is_open) {
	    logger.finer("CliDatabaseImpl.close(): Calling close on " + stmt_vec.size() + " statements");
	    Enumeration e = stmt_vec.elements();
	    while (e.hasMoreElements()) {
		CliStatementImpl stmt = (CliStatementImpl)e.nextElement();
		if (stmt != null)
		    stmt.close();
		else
		    logger.finer("CliDatabaseImpl.close() : Statement already closed");
	    }
	    stmt_vec = null;
	    is_open = false;
	    try {
		RPCCloseDatabase rcd = new RPCCloseDatabase();
		rpc.execute(rcd);
	    } catch (Exception ex) {
		logger.log(Level.FINE,"close failed", ex);
	    }
	}
    }

    private void cleanup() {
    }
    
    void closeStatement(CliStatementImpl stmt) {
	if (stmt_vec.remove(stmt) == false)
	    logger.fine("CliDatabaseImpl.closeStatement() : Tried to delete an unexisting statement.");
	else
	    logger.finest("CliDatabaseImpl.closeStatement: statement removed successfully");
    }

    //
    // Return true, if transaction is in progress.
    // Return false, if not
    //
    private RPCTransStatus transstat = null;
    /**
     * Before the first reply, a transaction is assumed, so commit and rollback still send their
     * request.
     */
    public synchronized boolean isInsideTransaction() {
	if (transstat != null) {
	    return transstat.isInsideTransaction();
	}
	return true; // status unknown: assume a transaction is in progress
    }
	/**
	 * Return true if the transaction status is closed.
	 */
	public synchronized boolean isTransactionClosed() {
		// An unknown status counts as not closed.
		return transstat != null ? transstat.isClosed() : false;
	}    

    //
    // Set transaction status
    //
    public synchronized void setTransStatus(RPCTransStatus newtransstat) {
		// newtransstat is dereferenced below, so it must not be null.
		transstat = newtransstat;
	
		//
		// Inform ConnectionImpl if transaction is closed
		//
		if (transstat.isClosed() && con != null) {
	    	con.closeAllCursors();
		}
    }
    
    
	/** Multiplex delayed execution mode settings. */
    private class DelayedOp {
		private int mode;
		private long current_value = -1L;
		private long next_value = -1L;
	
		/** Construct a delayed operation by mode. */
		DelayedOp(int mode) {
	    	this.mode = mode;
		}
	
		/** Set the next value. */
		void set(long value) {
			next_value = value;
		}
		
		/** Send the next value to the server. */
		void force() throws CommException {
	    	doSetExecutionMode(mode, next_value);
		    // Updated only after the send returns, so a send that throws is retried on the next
		    // flush.
		    current_value = next_value;
		}
	
		/** Send the next value to the server where changed. */
		void flush() throws CommException {
	    	if (current_value != next_value) 
			force();
		}
    }
    
    	/**
	 * Send all delayed operations where changed.
	 */
    synchronized void doDelayedOps() throws CommException {
		// Sent in this order: autocommit, then read/write, then isolation.
		commitmode.flush();
		readwrite.flush();
		isolation.flush();
    }


    private boolean  is_open = false;

    private DelayedOp commitmode = new DelayedOp(QRY_AUTOCOMMIT);
    private DelayedOp readwrite  = new DelayedOp(QRY_READWRITE);
    private DelayedOp isolation  = new DelayedOp(QRY_ISOLATION);
    private long conntimeout;
    private long querytimeout;

    /** Whether empty transactions should be ended. */
    private boolean doEndTransactionAnyway = true;

	/**
	 * Set whether endTransaction messages are skipped when
	 * no transaction is in progress.
	 */
    public synchronized void setEliminateRedundantEndTransaction(boolean eliminate) {
		// Stored inverted: eliminating redundant requests means not ending empty transactions
		// anyway.
		doEndTransactionAnyway = !eliminate;
    }

    void checkOpen() throws CommException {
	if (is_open == false) 
	    throw new CommException(CommException.DB_CLOSED);
    }

    private CliChannel chan;
    private RPCChannel rpc;
    private ConnectionImpl con;

    /**
     * Closes the connection if it is still open when the object is collected.
     */
    protected void finalize() {
	if (is_open)
	    close();
    }

    private Logger logger = CommLogFactory.getCommLogger();

    private Vector stmt_vec;

    /**
     * A missing reply or status throws code 1; an error status throws code 13.
     */
    private void evaluateRPCResult(RPCResult reply) throws CommException {
	if (reply != null) {
	    RPCStatus status = reply.getRPCStatus();

	    if (status != null) {

		if (status.isError()) 
		    throw new CommException(CommException.RPC_EXEC_FAILED, status.getErrorMessage(), status);
	    } 
	    else 
		throw new CommException(CommException.INTERNAL, "Missing RPC status message");
	} else
	    throw new CommException(CommException.INTERNAL, "Missing RPC reply message");
    }
}
