package com.sun.hadb.comm;

import com.sun.hadb.jdbc.ConnectionImpl;

/**
 * CliDatabaseImpl defines the same QRY_ values under the same names, so the two sets must stay
 * equal.
 */
public interface CliDatabase {

    //
    // Values for the kinds of modes which can be passed to setExecutionMode()
    //
    public static final int QRY_DDMODE         = 0x0;
	
    /* Autocommit mode */
    public static final int QRY_AUTOCOMMIT     = 0x1;
	
    /* Read/Write mode */
    public static final int QRY_READWRITE      = 0x2;
	
    /* Isolation level */
    public static final int QRY_ISOLATION      = 0x3;

    /* Login timeout (time out to get a database connection) */
    public static final int QRY_LOGIN_DUR      = 0xa;
	
    /* Query duration (maximal time of query execution) */
    public static final int QRY_QUERY_DUR      = 0xb;
	
    /* Maximal idle time of a transaction before the server reacts */
    public static final int QRY_TRANS_IDLE     = 0xc;
	
    /* Maximal time to wait for a lock */
    public static final int QRY_LOCK_WAIT      = 0xd; 
	

    //
    // Values for commitmode of setExecutionMode().
    // Indicates whether server should use autocommit or not.
    //
    public static final int CMT_MANUAL =  0;
    /**
     * CliDatabaseImpl.commit also passes CMT_AUTO (1) to endTransaction as the commit mode;
     * rollback uses 2.
     */
    public static final int CMT_AUTO 	=	1;


    //
    // Allowed transaction access modes
    //
    public static final int TRW_UNDEFINED = 0x00;
	
    public static final int TRW_READONLY  = 0x01;
	
    public static final int TRW_READWRITE = 0x02;
	
    public static final int TRW_LOCK 		= 0x03;
	

    //
    // Transaction isolation levels
    //
    public static final int TRANS_UNDEFINED     = 0x00;
	
    /**
     * 0 means no isolation level has been chosen.
     */
    public static final int TRANS_READUNCOMMIT  = 0x01;
	
    public static final int TRANS_READCOMMIT    = 0x02;
	
    public static final int TRANS_REPEATABLE    = 0x03;
	
    public static final int TRANS_SERIALIZABLE  = 0x04;
	



    //
    // Set the specified execution mode (one of the QRY_ values)
    // to the given value.
    //
    public abstract void setExecutionMode(int what_to_set, long mode) throws CommException;

    //
    // Return server specific information. Information to
    // be returned is identified by "what"
    //
    public abstract Object getServerInformation(int what) throws CommException;

    //
    // Return a CliStatement object.
    // Multiple CliStatement objects can be associated
    // with one CliDatabase object.
    //
    public abstract CliStatement getStatement() throws CommException;

    //
    // Terminate a transaction as given by "what_to_do".
    // The returned RPCResult contains the status of the transaction 
    // after the operation.
    //
    public abstract RPCResult endTransaction(int what_to_do) throws CommException;

    //
    // Commit current transaction
    //
    public void commit() throws CommException;

    //
    // Rollback current transaction
    //
    public void rollback() throws CommException;

    //
    // Close the current database connection
    //
    public void close();

    /**
     * Throws CommException when the server reports an error for the table id.
     */
    public String getPathName(long table_id) throws CommException;

    /**
     * The count comes from the server reply and may differ from the array length returned by
     * getServerInfoItemSize.
     */
    public int getServerInfoItemCount() throws CommException;

    public int getServerInfoItemSize() throws CommException;

    /**
     * An index outside the array returns null instead of throwing.
     */
    public String getServerInfoItem(int index) throws CommException;

    //
    // Return true, if transaction is in progress.
    // Return false, if not
    //
    public boolean isInsideTransaction();

    //
    // Set EndTransaction optimization
    //
    public void setEliminateRedundantEndTransaction(boolean eliminate);

    //
    // Get server information as arrays
    //
    public void getServerInfo() throws CommException;

    //
    // Ping server
    //
    public void ping() throws CommException;

    //
    // Set the ConnectionImpl instance
    //
    void setConnection(ConnectionImpl con);
}
