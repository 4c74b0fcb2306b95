/*
 * Runs one remote statement over an RPC channel on behalf of a database object. Each operation
 * locks the database, checks that the database and the statement are open, builds a request tagged
 * with remote_table_id, sends it and stores the reply's transaction status on the database. The
 * first prepare returns a query descriptor whose remote table id later execute, fetch,
 * cursor-close and close requests reuse. tab_state records whether a prepare or an execute has
 * happened, so a statement must be prepared, alone or together with an execute, before it can run.
 */
package com.sun.hadb.comm;

import java.util.logging.Level;
import java.util.logging.Logger;

class CliStatementImpl implements CliStatement {

    /**
     * close depends on TAB_FREE being the lowest value: it sends a remove request for any state
     * above it.
     */
    private static final int TAB_FREE = 0;
    private static final int TAB_ACCESSED = 1;
    private static final int TAB_EXECUTED = 2;
    private static final int TAB_PREPARED = 3;

    /**
     * A command longer than this is rejected with QUERY_TOO_LONG before any request is built.
     */
    private static final int MAX_STRINGLEN = 32000;
    private static final int MAX_PAR_WDS = 4044;
    /**
     * Placeholder id held until the server assigns one; close tests remote_table_id >= 0, so this
     * value means there is nothing remote to remove.
     */
    private static final long VOID_RMT = -1;

    private Logger logger = CommLogFactory.getCommLogger();
    private CliDatabaseImpl db;
    private RPCChannel rpc;
    /**
     * Starts at TAB_FREE and is set only by prepareAndExecuteQuery, after a reply has come back.
     */
    private int tab_state;

    public CliStatementImpl(CliDatabaseImpl db, RPCChannel rpc) {
        this.db = db;
        this.rpc = rpc;
        tab_state = TAB_FREE;
    }

    /**
     * Prepares, executes or does both, depending on actions, and returns the server's query
     * descriptor with the reply status attached.
     */
    public RPCQueryDescr prepareAndExecuteQuery(String cmd, int count,
            int actions, int parmcnt, long querymode, MessageBuffer params,
            int fetch) throws CommException {
        // Every statement of one database locks the same db object, so requests on the shared
        // channel and the database's delayed ops never interleave.
        synchronized (db) {
            db.checkOpen();
            if (is_closed)
                throw new CommException(CommException.STMT_CLOSED);
            if (rpc == null) {
                throw new CommException(CommException.RPC_CLOSED);
            }

            if (logger.isLoggable(java.util.logging.Level.FINEST))
                logger.finest("query mode = " + querymode);

            // bit 2: execute, bit 1: prepare
            boolean execute = ((actions & 2) != 0);
            // Example: actions = 3 sets both flags, actions = 2 only execute.
            boolean prepare = ((actions & 1) != 0);

            // An empty command stands in for null, so the length check and setCommand never see
            // null.
            if (cmd == null) {
                cmd = "";
            }

            // Trace: a fresh statement called with actions = 2 fails with QUERY_NOT_PREPARED, and
            // a prepared one called with actions = 1 or 3 fails with QUERY_ALREADY_PREPARED. An
            // executed statement may be prepared again.
            if (tab_state == TAB_FREE && !prepare) {
                throw new CommException(CommException.QUERY_NOT_PREPARED);
            } else if (tab_state == TAB_PREPARED && prepare) {
                throw new CommException(CommException.QUERY_ALREADY_PREPARED);
            } else if (cmd.length() > MAX_STRINGLEN) {
                throw new CommException(CommException.QUERY_TOO_LONG);
            }

            if (params != null) {
                long ptr = 0;
                long size = 0;
                for (int i = 0; i < count; i++) {
                }
            }

            if (tab_state == TAB_ACCESSED) {
                logger.finest("FIXME: tab_state == TAB_ACCESSED");
            }

            if (tab_state == TAB_EXECUTED) {
                logger.finest("FIXME: tab_state == TAB_EXECUTED");
            }

            long bufsize = 100000;
            long split = 0;
            // On the first call the request carries VOID_RMT, since no id has been assigned yet.
            RPCQpxsql qpxsql = new RPCQpxsql(rpc.getVersion());
            qpxsql.setRemoteTableId(this.remote_table_id);
            qpxsql.setCommand(cmd);
            qpxsql.setActions(actions);
            qpxsql.setQueryMode(querymode);
            qpxsql.setSplit(split);
            qpxsql.setCount(count);
            qpxsql.setFetch(fetch);
            qpxsql.setParameterCount(parmcnt);
            qpxsql.setParameters(params);

            RPCQueryDescr qd = null;
            /* make sure any delayed ops are done before qpxsql */
            db.doDelayedOps();
            // query_timeout is whatever setTimeout last stored, 0 by default.
            RPCResult reply = rpc.execute(qpxsql, this.query_timeout);

            RPCTransStatus transstat = reply.getRPCTransStatus();
            db.setTransStatus(transstat);
            qd = qpxsql.getQueryDescriptor();
            // The server-assigned id is kept for all later requests on this statement.
            this.remote_table_id = qd.getRemoteTableId();
            RPCStatus status = reply.getRPCStatus();
            qd.setRPCStatus(status);

            // The execute test comes second, so actions = 3 leaves the state at TAB_EXECUTED.
            if (prepare)
                tab_state = TAB_PREPARED;
            if (execute)
                tab_state = TAB_EXECUTED;

            if (tab_state == TAB_EXECUTED) {
                long retparam = 0;
                if (qd.getExeCount() > 0) {
                    retparam = qd.getExe(0).getRetparam();
                } else {
                    retparam = 0;
                }
            }

            return qd;
        }
    }

    /**
     * Only applicable to prepared statements with parameters. It executes the
     * statement with the given parameters.
     */
    public RPCQueryDescr executeParams(MessageBuffer params)
            throws CommException {
        synchronized (db) {
            db.checkOpen();
            if (is_closed)
                throw new CommException(CommException.STMT_CLOSED);
            if (rpc == null)
                throw new CommException(CommException.RPC_CLOSED);
            // Runs against the id saved by an earlier prepare; tab_state is neither checked nor
            // changed here.
            RPCExecuteParams rep = new RPCExecuteParams(rpc.getVersion());
            rep.setRemoteTableId(remote_table_id);
            rep.setParameters(params);
            RPCResult reply = rpc.execute(rep, query_timeout);
            RPCStatus status = reply.getRPCStatus();

            db.setTransStatus(reply.getRPCTransStatus());

            // A fresh descriptor is built and filled with only the reply status and the request's
            // execution results; the saved remote id is left as it is.
            RPCQueryDescr qd = new RPCQueryDescr(rpc.getVersion());
            qd.setRPCStatus(status);
            qd.setExe(rep.getExe());

            return qd;
        }
    }

    /**
     * Fetches up to maxcnt rows of the current result; the reply status goes into the returned
     * descriptor and is not thrown.
     */
    public RPCGetTuplesDescr getTuples(int maxcnt, int direction, int options)
            throws CommException {

        synchronized (db) {
            db.checkOpen();
            if (is_closed) {
                throw new CommException(CommException.STMT_CLOSED);
            }

            if (rpc == null)
                throw new CommException(CommException.RPC_CLOSED);

            RPCGetTuples rgt = new RPCGetTuples(rpc.getVersion());
            rgt.setMaxCount(maxcnt);
            rgt.setDirection(direction);
            rgt.setRemoteTableId(remote_table_id);
            rgt.setOption(options);

            /* make sure any delayed ops are done before fetching tuples */
            db.doDelayedOps();

            // The call takes no timeout argument, unlike the query and execute requests.
            RPCResult reply = rpc.execute(rgt);

            db.setTransStatus(reply.getRPCTransStatus());
            RPCGetTuplesDescr gtd = rgt.getTuplesDescriptor();
            gtd.setRPCStatus(reply.getRPCStatus());

            return gtd;
        }
    }

    /**
     * Closes the statement. The associated messaging resources are released.
     * The statement is invalid after this operation. This method is invoked at
     * finalization if not already closed.
     * 
     * There is no exception expected when closing a statement. If the database
     * has been closed on the backend side or the internal driver has been
     * closed due to a fatal error, the statement close method will quietly
     * return.
     * 
     */
    public void close() {
        if (logger.isLoggable(Level.FINEST))
            logger.finest("Close statement : tab_state=" + tab_state
                    + " hashcode=" + this.hashCode());

        synchronized (db) {
            // The early return lets close and finalize both run without a second remove request.
            if (is_closed)
                return;
            // A closed database makes close return quietly; is_closed is then left false.
            try {
                db.checkOpen();
            } catch (CommException e) {
                return;
            }

            // The remove request is sent only when the channel is still held and the server
            // assigned an id.
            if (rpc != null && remote_table_id >= 0) {
                if (tab_state > TAB_FREE) {
                    RPCRemoveStatement rs = new RPCRemoveStatement();
                    rs.setRemoteTableId(remote_table_id);
                    // A failed remove is only logged, so close never throws.
                    try {
                        RPCResult reply = rpc.execute(rs);
                        db.setTransStatus(reply.getRPCTransStatus());
                    } catch (CommException e) {
                        logger.log(Level.FINE, "Exception on close", e);
                    }
                }
                logger.finest("closed statement");
            }
            // After deregistering, dropping the channel and setting is_closed make every later
            // call fail with STMT_CLOSED.
            db.closeStatement(this);
            rpc = null;
            is_closed = true;
        }
    }

    /**
     * Unlike the other calls, an error status in the reply is thrown as RPC_EXEC_FAILED, with the
     * status attached; the statement itself stays open.
     */
    public void closeCursor() throws CommException {
        synchronized (db) {
            db.checkOpen();
            if (is_closed)
                throw new CommException(CommException.STMT_CLOSED);

            RPCCloseStatement cl = new RPCCloseStatement();
            cl.setRemoteTableId(this.remote_table_id);
            cl.setOption(2L);
            RPCResult reply = rpc.execute(cl);

            db.setTransStatus(reply.getRPCTransStatus());
            RPCStatus stat = reply.getRPCStatus();
            if (stat.isError()) {
                throw new CommException(CommException.RPC_EXEC_FAILED,
                        stat.toString(), stat);
            }
        }
    }

    public void setTimeout(long timeout) throws CommException {
        synchronized (db) {
            db.checkOpen();
            if (is_closed)
                throw new CommException(CommException.STMT_CLOSED);
            // Read by prepareAndExecuteQuery and executeParams on their next request.
            this.query_timeout = timeout;
        }
    }

    /**
     * Makes sure the database resources are cleaned up before the garbage
     * collector disposes of this object.
     * 
     * There is no exception expected when closing a statement. If the database
     * has been closed on the backend side or the internal driver has been
     * closed due to a fatal error, the statement close method will quietly
     * return.
     */
    protected void finalize() {
        // Delegates to close, which swallows remote failures, so finalization does not throw.
        if (!is_closed) {
            close();
        }
    }

    /**
     * Declared here but set before any constructor body runs, so a new statement starts with the
     * placeholder id, no timeout and open.
     */
    private long remote_table_id = VOID_RMT;
    private long query_timeout = 0;
    private boolean is_closed = false;

}
