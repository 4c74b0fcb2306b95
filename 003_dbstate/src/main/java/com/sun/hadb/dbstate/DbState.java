/*
 * Polls the state of one named database through a management agent connection pool and reports it
 * as an int code: positive codes are database states ordered from stopped up to HA fault tolerant,
 * negative codes are connection or lookup failures. getState reuses a cached Database handle and,
 * when it is missing or a query fails, drops the connection, calls connect once for a fresh
 * connection and lookup, then queries again. main drives this in a one-second polling loop.
 */
package com.sun.hadb.dbstate;

import com.sun.hadb.mgt.AdminUser;
import com.sun.hadb.mgt.DatabaseState;
import com.sun.hadb.mgt.MgtException;
import com.sun.hadb.mgt.api.Database;
import com.sun.hadb.mgt.api.MAConnection;
import com.sun.hadb.mgt.api.MAConnectionPool;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DbState {

    private Logger getLogger() {
        return Logger.getLogger("com.sun.hadb.dbstate");
    }

    private final String url;

    private final String dbName;

    private final AdminUser user;

    /**
     * Positive codes rise with health, which is what lets isAvailable use a single >= comparison.
     */
    public static final int STATE_HA_FAULT_TOLERANT = 50;

    public static final int STATE_FAULT_TOLERANT = 40;

    public static final int STATE_OPERATIONAL = 30;

    public static final int STATE_NON_OPERATIONAL = 20;

    public static final int STATE_STOPPED = 10;

    /**
     * Negative codes report that no state could be read, and they sort below every real state.
     */
    public static final int STATE_UNKNOWN = -10;

    public static final int STATE_MA_NOT_REACHABLE = -20;

    public static final int STATE_HOST_NOT_FOUND = -30;

    public static final int STATE_DB_NOT_FOUND = -40;

    private MAConnection maConnection = null;

    private final MAConnectionPool maConnPool;

    private Database db = null;

    /**
     * Returns the error code that the connect or the lookup failed with, 0 if none.
     */
    private int connect() {
        int code = 0;
        // A connection that is already held is kept, and 0 is returned without touching db.
        if (maConnection == null) {
            db = null;
            try {
                // A null result means the wait ran out rather than an exception, so the code stays
                // 0 and getState reports STATE_MA_NOT_REACHABLE.
                maConnection = maConnPool.getConnection(10 * 1000);
                if (maConnection == null) {
                    getLogger().log(Level.WARNING, "Timed out connecting");
                } else {
                    db = maConnection.getDomain().getDatabase(dbName);
                }
            } catch (MgtException e) {
                getLogger().log(Level.WARNING, "Failed connecting / getting db", e);
                // Error code 21009 means the database is missing, so getState reports
                // STATE_DB_NOT_FOUND. The pool raises it before maConnection is set; a later lookup
                // leaves the connection open with db null, and getState closes it. Any other error
                // reports STATE_MA_NOT_REACHABLE.
                code = e.getErrorCode();
                if (code != MgtException.DATABASE_DOES_NOT_EXIST) {
                    if (maConnection != null) {
                        maConnection.close();
                        maConnection = null;
                    }
                }
            }
        }
        return code;
    }

    /**
     * @param url
     *            The initial MA url.
     * @param db_name
     *            The name of the database you are interested in.
     * @param password
     *            The admin password for the database.
     */
    public DbState(final String url, final String db_name, String password) {
        this.url = url;
        this.dbName = db_name;
        this.user = new AdminUser("admin");
        user.setPassword(password);
        user.useAdminPassword(true);

        // Only the pool is created here; the first connection is borrowed lazily by the first
        // getState call.
        maConnPool = MAConnectionPool.createPool(url, user, true, db_name);
    }

    public boolean isAvailable() {
        // True for codes 30, 40 and 50; false for non-operational, stopped and every negative
        // failure code.
        return getState() >= STATE_OPERATIONAL;
    }

    public int getState() {
        try {
            // Fast path on the cached handle; a failure here drops the connection and falls
            // through to a single reconnect.
            if (db != null) {
                final DatabaseState db_state = db.getState();
                return adaptEnumeration(db_state);
            }
        } catch (MgtException e) {
            getLogger().log(Level.WARNING, "Failed getting state", e);
            maConnection.close();
            db = null;
            maConnection = null;
        }

        int code = connect();

        // For example, a timeout leaves code 0 and gives STATE_MA_NOT_REACHABLE, while a pool
        // error with the missing-database code gives STATE_DB_NOT_FOUND.
        if (maConnection == null) {
            return code == MgtException.DATABASE_DOES_NOT_EXIST ? STATE_DB_NOT_FOUND : STATE_MA_NOT_REACHABLE;
        } else {
            // The connection opened but the lookup raised the missing-database error; closing it
            // makes the next call connect and look up afresh.
            if (db == null) {
                maConnection.close();
                maConnection = null;
                return STATE_DB_NOT_FOUND;
            } else {
                try {
                    final DatabaseState db_state = db.getState();
                    return adaptEnumeration(db_state);
                } catch (MgtException e) {
                    getLogger().log(Level.WARNING, "Failed getting state", e);
                    maConnection.close();
                    db = null;
                    maConnection = null;
                    return STATE_MA_NOT_REACHABLE;
                }
            }
        }
    }

    /**
     * Compares by identity against the known constants, so any other value, null included, maps to
     * STATE_UNKNOWN.
     */
    private int adaptEnumeration(final DatabaseState db_state) {
        if (db_state == DatabaseState.haFaultTolerant) {
            return STATE_HA_FAULT_TOLERANT;
        } else if (db_state == DatabaseState.faultTolerant) {
            return STATE_FAULT_TOLERANT;
        } else if (db_state == DatabaseState.operational) {
            return STATE_OPERATIONAL;
        } else if (db_state == DatabaseState.nonOperational) {
            return STATE_NON_OPERATIONAL;
        } else if (db_state == DatabaseState.stopped) {
            return STATE_STOPPED;
        } else {
            return STATE_UNKNOWN;
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage:  DbState <url> <dbname> <password>");
            return;
        }

        DbState dbstate = new DbState(args[0], args[1], args[2]);

        // Sleeps before each query, so the first line prints after one second, and the loop stops
        // after 1000 polls.
        for (int i = 0; i < 1000; ++i) {
            Thread.sleep(1000);
            System.out.println("Response: " + dbstate.getState());
        }

    }

}
