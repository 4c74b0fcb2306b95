package com.sun.hadb.comm;

/**
 * Read-only view of database state. CliChannel.getDatabaseStatus and pingDatabase return null, so
 * callers must handle null.
 */
public interface CliDbStatus {
    //
    // Return the server version
    //
    public int getVersion();

    //
    // Return true, if the server is running
    // Return false, otherwise
    //
    public boolean isRunning();

    //
    // Return the database state
    //
    public int getState();

    //
    // Return true, if the database is archival
    //
    public boolean isArchival();

    //
    // Return true, if login into the database is allowed
    //
    public boolean isLoginAllowed();

    //
    // Return true, if transactions are enabled
    //
    public boolean isTransactionEnabled();
}
