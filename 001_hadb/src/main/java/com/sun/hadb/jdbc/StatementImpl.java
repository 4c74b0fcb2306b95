/*
 * Implements a JDBC Statement on top of a CliStatement obtained from the connection's database.
 * The execute, executeQuery and executeUpdate calls and executeBatch all run through
 * doTheStatement. It first clears the previous run's state with clearStatement, then sends the SQL
 * through prepareAndExecuteQuery. Depending on the query type of the first prepared descriptor, it
 * builds a ResultSetImpl, records an update count, or updates the connection's autocommit or
 * schema. Callers that prepare first use doPrepare, then doExecuteQuery or doExecuteUpdate with
 * the shared params buffer; doExecuteUpdate streams LOB data to the server in frames through
 * sendFrame. Per-execution state (qd, rs, updateCount, currentExeDescr) and the warnings chain are
 * shared across these methods. Every public accessor goes through checkOpen, which needs openState
 * to be STMT_OPEN.
 */
package com.sun.hadb.jdbc;

import com.sun.hadb.comm.CliStatement;
import com.sun.hadb.comm.CommException;
import com.sun.hadb.comm.MessageBuffer;
import com.sun.hadb.comm.RPCAttrDescr;
import com.sun.hadb.comm.RPCExeDescr;
import com.sun.hadb.comm.RPCPrepDescr;
import com.sun.hadb.comm.RPCQueryDescr;
import com.sun.hadb.comm.RPCStatus;
import com.sun.hadb.comm.RPCTableTypeDescr;

import java.io.IOException;
import java.io.InputStream;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StatementImpl implements Statement {
    /**
     * executeBatch sends the statements collected so far as one chunk once their total length plus
     * the next statement's length would exceed this value. The field is not final, so package code
     * can change it at run time.
     */
    static int MAX_BATCHED_DATA_SIZE = 32000;
    /** LOB framing parameters: FRG_MAX_SIZE must be less than FRM_HIGH_WATER_MARK */
    private final static int FRM_HIGH_WATER_MARK = 31000;
    /**
     * A frame is sent once the space left under FRM_HIGH_WATER_MARK, after the params buffer and
     * the frame itself, drops below this value.
     */
    private final static int FRM_LOW_WATER_MARK  = 1000;
    /**
     * Upper bound on the bytes read into one LobFragment; it is also the size of the reusable read
     * buffer in doExecuteUpdate.
     */
    private final static int FRG_MAX_SIZE = 7000;
    /** maximum number of statements in a batch */
    private static final int MAX_STATEMENTS = 32;

    /**
     * SQL strings queued by addBatch, each ending in ';'; null when no batch is pending, and
     * getSQL relies on that to choose what it returns.
     */
    protected LinkedList batchedData = null;
    /**
     * Position in executeBatch's result array where the next chunk's counts are copied, which is
     * also the number of statements already counted; the BatchUpdateException handler uses it to
     * merge partial counts.
     */
    protected int currentBatchBase = 0;

    /** Statement to SQL server */
    protected CliStatement statement = null;
    // Maximum returned rows for this Query
    protected int maxRows = 0;
    // Maximum row size for this query
    protected int maxFieldSize = 0;

    /**
     * Set to null when the statement is closed without pooling, so any later use that reaches
     * checkOpen would dereference null.
     */
    protected ConnectionImpl con;
    // Number of rows to fetch at one time, 0 means not set
    protected int fetchSize = 0;

    /**
     * Rows requested per round trip when fetchSize is 0.
     */
    static final int DEFAULT_FETCH_SIZE = 42;

    /** Query mode for this statement */
    protected long querymode; // initialized in fixAttributes

    protected ResultSet rs = null;
    /**
     * Query descriptor from the most recent server call; clearStatement sets it to null at the
     * start of each execution.
     */
    private RPCQueryDescr qd = null;
    private RPCExeDescr[] ed = null;
    /**
     * Index into qd's execution descriptors, advanced by getMoreResults and reset to 0 before each
     * execution.
     */
    private int currentExeDescr = 0;
    /**
     * -1 means there is no update count (a result set, autocommit control, or nothing run yet);
     * execute uses the sign of this value to pick its return value.
     */
    protected int updateCount = -1;
    protected boolean isBatch = false;
    /**
     * Filled by doTheStatement in batch mode with one entry per execution descriptor; executeBatch
     * copies it into its result.
     */
    private int[] batchUpdateCount = null;
    /**
     * Seconds; multiplied by 1000 each time it is handed to CliStatement.setTimeout.
     */
    private int queryTimeout = 0;
    /**
     * Head of the warning chain; addWarning attaches later warnings through setNextWarning.
     */
    private SQLWarning warnings = null;

    // Statement open states
    protected static final int STMT_CLOSED = 0;
    protected static final int STMT_POOLED = 1;
    protected static final int STMT_OPEN = 2;
    protected int openState = STMT_CLOSED;

    protected long schema;
    protected String cursorName = null;
    /**
     * Parameter buffer for prepared execution; doTheStatement refuses to run while it is non-null,
     * and sendFrame appends the first LOB frame to it.
     */
    protected MessageBuffer params = null;
    protected int parameterCount = 0;
    private String sql; // most recent sql received on execute()

    private Logger logger = JdbcLogFactory.getJDBCLogger();
    /**
     * Set to false by each execution that can open a cursor and to true by closeCursor; always
     * read and written under transLock.
     */
    private Boolean transClosed = false;
    private final Object transLock = new Object();

    /**
     * con must be assigned before setDirty, which records the flag on the connection.
     * setQueryTimeout must come after fixAttributes, because checkOpen throws unless fixAttributes
     * has set openState to STMT_OPEN.
     */
    public StatementImpl(ConnectionImpl c, int rsType, int rsConcurrency, int rsHoldability) throws SQLException {
        con = c;
        setDirty(false);
        fixAttributes(rsType, rsConcurrency, rsHoldability);
        setQueryTimeout(c.querytimeout);
    }

    /**
     * Validates the three result set attributes through DatabaseMetaDataImpl, then maps them onto
     * resultSetType, resultSetConcurrency and the querymode bits sent with every execution.
     */
    protected void fixAttributes(int rsType, int rsConcurrency, int rsHoldability) throws SQLException {
        openState = STMT_OPEN;
        // Base mode bits passed to every prepareAndExecuteQuery call; the concurrency switch below
        // may OR in one more bit.
        querymode = 70144L;

        DatabaseMetaDataImpl.testResultSetType(rsType);
        DatabaseMetaDataImpl.testConcurrency(rsConcurrency);
        DatabaseMetaDataImpl.testHoldability(rsHoldability);

        // only forward-only result sets are supported, others are downgraded with a warning
        if (rsType != ResultSet.TYPE_FORWARD_ONLY) {
            addWarning(new SQLWarning("Only TYPE_FORWARD is supported for ResultSets"));
            rsType = ResultSet.TYPE_FORWARD_ONLY;
        }
        
        switch (rsType) {
        case ResultSet.TYPE_FORWARD_ONLY:
            this.resultSetType = rsType;
            switch (rsConcurrency) {
            case (ResultSet.CONCUR_READ_ONLY):
                break;
            case (ResultSet.CONCUR_UPDATABLE):
                // Updatable concurrency is signalled to the server only through this extra
                // querymode bit.
                querymode |= 0x20000L;
                break;
            default:
                // The statement is marked closed before throwing, so a half-built instance fails
                // checkOpen.
                openState = STMT_CLOSED; // error fixup
                throw new DbException(DbException.NOT_IMPLEMENTED, "CONCUR_UPDATABLE");
            }
            this.resultSetConcurrency = rsConcurrency;
            // Holdability is accepted only as CLOSE_CURSORS_AT_COMMIT; any other value throws.
            switch(rsHoldability) {
            case ResultSet.CLOSE_CURSORS_AT_COMMIT: // only supported value
				break;
            default:
                throw new DbException(DbException.HOLDABILITY_NOT_SUPPORTED);
            }
            break;
        default:
            openState = STMT_CLOSED; // error fixup
            throw new DbException(DbException.NOT_IMPLEMENTED, "ResultSetType should be TYPE_FORWARD");
        }
    }

    CliStatement getCliStatement() {
        return this.statement;
    }

    public void cancel() throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "Cancel");
    }

    public synchronized void clearWarnings() throws SQLException {
        warnings = null;
    }

    /**
     * Three outcomes. An already-closed statement returns silently. With poolStatement, results
     * are cleared and the statement is handed to the connection's pool under sql and schema while
     * keeping its CliStatement. Otherwise the CliStatement, the pending batch, the connection and
     * params are released.
     */
    synchronized void doClose(boolean poolStatement, String sql, long schema) throws SQLException {
        switch (openState) {
        default: // closed
            return;
        case STMT_POOLED:
        case STMT_OPEN: 
            // Runs in both branches so that an open result set is closed before the statement is
            // reused or released.
            clearStatement();	// get ready to close/pool
            if (poolStatement) {
                con.poolStatement(this, sql, schema);
                openState = STMT_POOLED;
            }  else {
                if (statement != null) {
                    statement.close();
                }
                statement = null;
                doClearBatch();
                con = null;
                params = null;
                openState = STMT_CLOSED;
                
            }
            break;
        }
    }

    /**
     * Acts only on an open statement; a pooled statement is not closed here and stays in the
     * connection's pool.
     */
    public void close() throws SQLException {
        if (openState != STMT_OPEN) {
            return;
        } else {
            doClose(false, null, schema);
            return;
        }
    }

    /**
     * Worked example: fetchSize 0 and maxRows 100 with 80 rows read gives a fetch size of 42 and
     * 20 rows left, so it returns 20. With maxRows 0 the limit is Integer.MAX_VALUE, so it returns
     * 42. If readSoFar exceeds maxRows, the remainder clamps to 0. getFetchSize calls checkOpen,
     * so this throws on a closed statement.
     */
    int rowsToFetch(int readSoFar) throws SQLException {
        int fetchSize = getFetchSize();
        
        fetchSize = (fetchSize == 0) ? DEFAULT_FETCH_SIZE: fetchSize;
        int rows = (maxRows == 0) ? Integer.MAX_VALUE : maxRows;
        rows -= readSoFar;
        rows = (rows < 0) ? 0 : rows;
        if (fetchSize > rows)
            return rows;
        else
            return fetchSize;
    }
    
    /**
     * doTheStatement() sequence: clear from prior run; if needed, open
     * statement; execute query; process result sets.
     */
    void doTheStatement(String sql, int block_mask) throws SQLException {
	// The block_mask argument is ORed into the action flags; execute passes 0, executeQuery
	// 1048064, and executeUpdate and executeBatch pass 256.
	this.sql = sql;
        RPCStatus stat;
        try {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(new StringBuffer().append("SQL: ").append(sql).toString());
            }
            // Closes the previous result set unless the statement is dirty, and resets updateCount
            // to -1 so the switch below starts from 'no count'.
            clearStatement();
            schema = con.getCurrentSchema();
            // always use new one, better than cancelling existing one
            if (isDirty() || (statement == null)) {
                statement = con. getDatabase().getStatement();
                setDirty(false);
            }
            statement.setTimeout(queryTimeout * 1000); 

            // Parameterized statements must go through doPrepare and doExecuteQuery or
            // doExecuteUpdate instead.
            if (this.parameterCount != 0 || this.params != null) {
                throw new DbException(DbException.INTERNAL, "Not allowed for parameterized queries");
            } else {
                // non-parameterized query or batch
                currentExeDescr = 0;
                // The last argument caps the first fetch, using rowsToFetch(0) so that maxRows is
                // honoured from the first round trip.
                qd = statement.prepareAndExecuteQuery(sql, 1, 0x300003 |
                                                      block_mask, 0, querymode, null,
                                                      rowsToFetch(0));
                if (logger.isLoggable(Level.FINER )) {
                    logger.finer(qd.toString() );
                }
                
                stat = qd.getRPCStatus();
                // In batch mode an error status is not thrown here: each count becomes
                // EXECUTE_FAILED and a BatchUpdateException carrying those counts is thrown after
                // the loop.
                if (!isBatch && stat.isError()) {
                    qd.close();
                    throw new DbException(stat);
                }
            }
	    
	    // A non-null parameter description means the SQL contains parameters, which this path
	    // cannot bind.
	    if (qd.getPDS() != null) {
                throw new DbException(DbException.STM_HAS_PARAM);
            }
            addWarning(qd.getRPCStatus());
	    /* Initialization for get rs. */
	    setTransClosed(false);
	    if (isBatch) { // batch mode
                int execount = qd.getExeCount();
                batchUpdateCount = new int[execount];
                boolean qry_select_error = false; 
                // One count per execution descriptor; qd.getPrep(i) is read at the same index, so
                // prepared and execution descriptors are assumed to line up.
                for (int i = 0; i < execount; i++) {
                    batchUpdateCount[i] = stat.isError() ?
                        Statement.EXECUTE_FAILED : qd.getExe(i).getCount();
                    // check for queries
                    switch(qd.getPrep(i).getQryType()) {
                    case 1: // select
                        // with QRY_BLOCK_SELECT, we should never get here.
                        qry_select_error = true;
                        batchUpdateCount[i] = Statement.EXECUTE_FAILED;
                        break;
                    case 16: // autocommit control
                        {
                            long retparam = qd.getExe(i).getRetparam();
                            con.setInternalAutoCommit(retparam == 1);
                        }
                        break;
                    case 20:
                    case 41: // schema change
                        con.setCurrentSchema(qd.getExe(i).getRetparam());
                        break;
                    default:
                        break;
                    }
                }
                // Thrown only after every slot is filled, so the caller sees which statements in
                // the chunk failed.
                if (stat.isError())
                    throw new BatchUpdateException(stat.getErrorMessage(), stat.getSQLState(),
                            (int) (stat.getMainStatus()), batchUpdateCount);
                if (qry_select_error)
                    throw new BatchUpdateException("INTERNAL: SELECT accepted by server when " +
                            "QRY_BLOCK_SELECT was set", batchUpdateCount);
                return;
            }
	    // Outside batch mode only the first prepared and executed descriptors are examined.
	    switch (qd.getPrep(0).getQryType()) {
	    case 1: // select
		// For a select, qd is not closed and updateCount stays -1, which execute and executeQuery
		// treat as 'a result set was produced'. The tuples from the first fetch are handed to
		// ResultSetImpl.
		ResultSetMetaDataImpl md = new ResultSetMetaDataImpl(qd.getPrep(0).getTTD(), con);
		rs = new ResultSetImpl(this, con, 0, md,
                                       fetchSize == 0 ? DEFAULT_FETCH_SIZE: fetchSize,
				       maxRows, qd.getExe(0),qd.getTuples(),
				       0);
		break;
            // Leaves updateCount at -1 and rs null; only the connection's autocommit flag changes.
            case 16: // autocommit control
                {
                    long retparam = qd.getExe(0).getRetparam();
                    con.setInternalAutoCommit(retparam == 1);
                }
                break;
	    case 20:
	    case 41: // schema change
		// The schema handle returned by the server becomes the connection's current schema, and
		// the count is recorded as for an update.
		con.setCurrentSchema(qd.getExe(0).getRetparam());
		updateCount =qd.getExe(0).getCount();
                break;
	    default:
		// any update type
		updateCount =qd.getExe(0).getCount();
		qd.close();
	    }
	} catch (CommException e) {
	    // The connection records the failure against this statement before the exception is
	    // wrapped; the server status is attached when the CommException carries one.
	    con.markDirty(e);
	    if (e.getRPCStatus() != null)
		throw new DbException(e.getRPCStatus(), e);
	    else
		throw new DbException(e);
	}
    }

    // prepares the query on the server; throws on an error status,
    // otherwise returns the closed query descriptor
    RPCQueryDescr doPrepare(String sql) throws SQLException {
	// Unlike doTheStatement, an existing CliStatement is reused even if dirty, and the dirty flag
	// is cleared only after a successful prepare.
	this.sql = sql;
	try {
	    if (logger.isLoggable(Level.FINE)) {
                logger.fine(new StringBuffer().append("PREP: ").append(sql).toString());
            }
	    clearStatement();
	    schema = con.getCurrentSchema();
	    if (statement == null) {
		statement = con. getDatabase().getStatement();
	    }
	    statement.setTimeout(queryTimeout * 1000);
	    int actions = 3145729;
	    currentExeDescr = 0;
	    // Prepare-only call: no parameters and 0 rows to fetch. The statement kept in
	    // this.statement is later executed by doExecuteQuery or doExecuteUpdate with null SQL.
	    qd = statement.prepareAndExecuteQuery(sql, 1, actions, 0, querymode, null, 0);
	    if (logger.isLoggable(Level.FINER )) {
                logger.finer(qd.toString() );
            }
	     
	    RPCStatus stat = qd.getRPCStatus();
	    if (stat.isError()) {
		qd.close();
		throw new DbException(stat);
	    }
            addWarning(qd.getRPCStatus());
	    setDirty(false);
	    // Closed before it is returned; doExecuteUpdate still reads its prepared descriptor and
	    // parameter description from it.
	    qd.close();
	    return qd;
	} catch (CommException e) {
	    con.markDirty(e);
	    if (e.getRPCStatus() != null)
		throw new DbException(e.getRPCStatus(), e);
	    else
		throw new DbException(e);
	}
    }

    /**
     * Executes the statement prepared by doPrepare with the current params buffer; doPrepare must
     * run first so that this.statement is non-null. pd supplies the column descriptions for the
     * result set metadata.
     */
    ResultSet doExecuteQuery(RPCPrepDescr pd) throws SQLException {
	RPCStatus stat;
	try {
	    clearStatement();
	    currentExeDescr = 0;
	    int actions = 3145730;
	    qd = statement.prepareAndExecuteQuery(null, 1, actions, parameterCount, querymode,
                                                  params, rowsToFetch(0));
	    if (logger.isLoggable(Level.FINER)) {
                logger.finer(qd.toString());
            }
	     
	    stat = qd.getRPCStatus();
	    if (stat.isError()) {
		qd.close();
		throw new DbException(stat);
	    }
            addWarning(qd.getRPCStatus());
	    /* Initialization for get rs. */
	    setTransClosed(false);
	    ResultSetMetaDataImpl md = new ResultSetMetaDataImpl(pd.getTTD(), con);
	    rs = new ResultSetImpl(this, con, 0, md,
                                   fetchSize == 0 ? DEFAULT_FETCH_SIZE: fetchSize,
				   maxRows, qd.getExe(0),qd.getTuples(),
				   0);
	    return rs;
	} catch (CommException e) {
	    con.markDirty(e);
	    if (e.getRPCStatus() != null)
		throw new DbException(e.getRPCStatus(), e);
	    else
		throw new DbException(e);
	}
    }

    /**
     * Executes the prepared query, sending LOB data in frames if present,
     * and returns the update counts.
     */
    int[]  doExecuteUpdate(RPCQueryDescr rqd, int executecount, RLobDescr[] rld) throws SQLException {
	// Without LOBs, the prepared statement is executed once with params. With LOBs, each LOB
	// parameter's stream is read in fragments and packed into frames. The first frame travels with
	// params through prepareAndExecuteQuery; later frames go through executeParams. The update
	// counts come from the last response.
	RPCStatus stat;
	boolean skiptuple = false;
	RPCPrepDescr pd = rqd.getPrep(0);

        boolean lob_size_error = false;
        long accum_lob_size = 0;      // amount of lob data received so far
        long current_lob_size = 0;    // lob length

	try {
	    updateCount = -1;
	    currentExeDescr = 0;
            if (rld == null) {
                // The whole execution is one call, so the cursor flag is reset here; the LOB path
                // leaves that to the server responses.
                qd = statement.prepareAndExecuteQuery(null, executecount, 2,
                                                      parameterCount, querymode, params, 0);
                setTransClosed(false);
            }
            else { // update with LOB
                //************************************************* 
                // lobframing
                //************************************************* 
                int size = params.size();    //  size of end of query parameter buffer
                // Room left for LOB data in the first frame. For example, a 2000-byte params
                // buffer leaves 29000 bytes.
                int remainder = FRM_HIGH_WATER_MARK - size;
                LobFrame frame = new LobFrame();
                LobFragment frag = null;
                boolean eol = false;
                int frameno = 0;
                byte [] barr = new byte[FRG_MAX_SIZE];
                int lobctr = -1;
                // Walks the parameter attributes in order; the n-th LOB attribute takes its data
                // from rld[n], so rld needs one entry per LOB attribute.
                RPCTableTypeDescr ttd = rqd.getPDS();
                for(int i=0;i<ttd.getAttcnt()&&!skiptuple;i++){
                    RPCAttrDescr ad = ttd.getRPCAttrDescr(i);
                    if(ad.isLOB()){
                        lobctr++;
                        accum_lob_size = 0;
                        current_lob_size = rld[lobctr].getLength();
                        eol = false;
                        int lobno = ad.getLobNo();
                        while(!eol){
                            int rsiz = 0;
                            int rcount;
                            InputStream lstr;
                            int rlen = 0;
                            try {
                                long diff = current_lob_size - accum_lob_size;
                                // Fragment size is the smaller of the frame room and FRG_MAX_SIZE,
                                // cut down to what is left of the declared length. For example,
                                // with 29000 bytes of room and 3000 bytes left, it reads 3000.
                                rsiz = Math.min(remainder,FRG_MAX_SIZE);
                                if ( diff < rsiz)
                                    rsiz = (int) diff;  // last chunk
                                //------------------------
                                int offset = 0;
                                // Repeats short reads until the fragment is full, the stream ends,
                                // or the declared length is reached. For example, with rsiz 7000,
                                // a read of 4000 moves offset to 4000 and rsiz to 3000, and a
                                // following read of 3000 matches rsiz and exits with rlen 7000.
                                while (true){
                                    lstr = rld[lobctr].getBinaryStream();
                                    if (lstr != null)
                                        rcount = lstr.read(barr, offset, rsiz);
                                    else
                                        rcount = -1;
                                    if (rcount > 0)
                                        accum_lob_size += rcount;
                                    // End of stream finishes this LOB even if fewer bytes than
                                    // declared arrived; the length check after the loop catches
                                    // the shortfall.
                                    if  (rcount == -1) {  // end of lob data
                                        eol = true;
                                        break;
                                    } else if (accum_lob_size >= current_lob_size) {
                                        eol = true;
                                        rlen += rcount;
                                        break;
                                    } else if (rcount == rsiz) {  // normal case
                                        rlen += rcount;
                                        break;
                                    } else { /* rcount != rsiz */
                                        if (rcount > rsiz) {
                                            throw new DbException(DbException.INTERNAL, 
                                                                  new StringBuffer().append("rlen(").append(rlen)
                                                                  .append(") > rsiz (").append(rsiz).append(")")
                                                                  .toString());
                                        }
                                        // try to read/ fill frame
                                        offset += rcount;
                                        rsiz -= rcount;
                                        rlen += rcount;
                                    }
                                }
                            } catch (IOException e) {
                                throw new DbException(DbException.INTERNAL, e);
                            }
                            // Only the rlen bytes actually read are copied, because barr is reused
                            // across fragments and may hold stale bytes beyond rlen.
                            byte[] frr = new byte[rlen];
                            System.arraycopy(barr, 0, frr, 0, rlen);
                            frag = new LobFragment(lobno, frr);
                            if(eol){
                                /* Check to see the length of data we received is what we expect */
                                if (accum_lob_size < rld[lobctr].getLength()) {
                                    lob_size_error = true;
                                    if (frameno > 0)
                                        statement.closeCursor();

                                    throw new DbException(DbException.INCONSISTENT_LOB_SIZE,
                                                          new StringBuffer().append("was ").append(accum_lob_size)
                                                          .append(" should have been ").append(current_lob_size)
                                                          .toString());
                                }
                                frag.setEOL();
                            }
                            frag.setData();
                            frame.addFragment(frag);
                            // when the frame is ready, send it
                            remainder = FRM_HIGH_WATER_MARK - size - frame.size();
                            if (remainder < FRM_LOW_WATER_MARK) {
                                if (logger.isLoggable(Level.FINEST)) {
                                    logger.finest("Sending LOB frame");
                                    logger.finest(frame.toString());
                                }
                                RPCQueryDescr rrqd = sendFrame(executecount, params, frame, frameno);
                                rrqd.close();
                                // we skip sending more LOBs if no row was updated
                                if(frameno == 0 && rrqd != null && (rrqd.getQueryMode() & 4L) > 0){
                                    RPCExeDescr exe = rrqd.getExe(0);
                                    if(exe != null) {
                                        int ucount = exe.getCount();
                                        if(ucount == 0){
                                            eol = true;
                                            skiptuple = true;
                                        }
                                    }
                                }
                                if (rqd != null) {
                                    qd = rrqd;
                                }
                                frame = new LobFrame();
                                // Later frames carry no params, so size drops to 0 and the full
                                // high water mark is available.
                                remainder = FRM_HIGH_WATER_MARK;
                                size = 0;
                                frameno++;
                            }
                        } // end while
                    }
                }
                //  send last frame
                if (frameno == 0 || (frame.getFragmentCount() > 0 && !skiptuple)) {
                    RPCQueryDescr qrqd = sendFrame(executecount, params, frame, frameno);
                    if(qrqd != null){
                        qrqd.close();
                        qd = qrqd;
                    }
                    frameno++;
                }
            }

            if (lob_size_error) {
                throw new DbException(DbException.INCONSISTENT_LOB_SIZE,
                                      new StringBuffer().append("was ").append(accum_lob_size)
                                      .append(" should have been ").append(current_lob_size).toString());
            }

	    if (logger.isLoggable(Level.FINER)) {
                logger.finer(qd.toString());
            }
            stat = qd.getRPCStatus();

            addWarning(stat);
	    int execount = qd.getExeCount();
	    int[] updatecounts = new int[execount];
            qd.close();
	    // Outside batch mode the count comes from ed[0] if set, otherwise from the first execution
	    // descriptor, otherwise 0. The error status is thrown only after updateCount is recorded,
	    // and the returned array holds that count at index 0.
	    if (!isBatch) {
                RPCExeDescr exe = qd.getExe(0);
                if (ed != null && ed[0] != null) {
                    updateCount = ed[0].getCount();
                } else if (exe != null) {
                    updateCount = exe.getCount();
                } else {
                    updateCount = 0;
                }
                if (stat.isError())
                    throw new DbException(stat);		
                if (updatecounts.length > 0)
                    updatecounts[0] = updateCount;
                return updatecounts;
            }
            // build add batch update return
            for (int i = 0; i < execount; i++) {
                updatecounts[i] = stat.isError() ? Statement.EXECUTE_FAILED : qd.getExe(i).getCount();
                switch(pd.getQryType()) {
                case 16: // autocommit control
                    {
                        long retparam = qd.getExe(i).getRetparam();
                        con.setInternalAutoCommit(retparam == 1);
                    }
                    break;
                case 20:
                case 41: // schema change
                    con.setCurrentSchema(qd.getExe(i).getRetparam());
                    break;
                default:
                }
            }
            // As in doTheStatement, the error is thrown only after all counts are filled, so the
            // BatchUpdateException carries them.
            if (stat.isError()) {
                throw new BatchUpdateException(stat.getErrorMessage(), stat.getSQLState(),
                        (int) (stat.getMainStatus()), updatecounts);
            }
            return updatecounts;
	
	} catch (CommException e) {
	    con.markDirty(e);
	    if (e.getRPCStatus() != null)
		throw new DbException(e.getRPCStatus(), e);
	    else
		throw new DbException(e);
	}
    }
    
    // send one frame of lob data
    private RPCQueryDescr sendFrame(int executecount, MessageBuffer param,
                                    LobFrame frame, int frameno) throws DbException, CommException {
        // For frame 0 the frame is appended to the caller's params buffer and the prepared
        // statement is started with it; later frames are sent alone. Any status is added as a
        // warning before an error status is thrown.
        RPCQueryDescr qd;
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest(new StringBuffer().append("sendFrame: frameno=").append(frameno).toString());
            if (frame != null) {
                logger.finest(frame.toString());
            }
        }
        if (frameno == 0) {     // still need to send initial parameters
            param.append(frame.asMessageBuffer());
            qd = statement.prepareAndExecuteQuery(null, executecount, 2,
                                                  parameterCount, querymode, param, 0);
        } else {
            MessageBuffer buffer = frame.asMessageBuffer();
            qd = statement.executeParams(buffer);
        }
        RPCStatus stat = qd.getRPCStatus();
	addWarning(stat);
        if (stat.isError()) {
            throw new DbException(stat);
        }
        return qd;
    }

    /**
     * Prints frameno and each execution descriptor to standard output, or a note when the array is
     * null.
     */
    private void dumpUpdateCounts(RPCExeDescr[] ed, int frameno) {
        System.out.println(new StringBuffer().append("StatementImpl.dumpUpdateCounts() frame=")
                           .append(frameno).toString());
        if (ed != null) {
            for (int i = 0; i < ed.length; i++) {
                System.out.println(new StringBuffer().append("  exe[")
                                   .append(i).append("] = ")
                                   .append(ed[i].toString()).toString());
            }
        } else {
            System.out.println("  ExeDescr is null");
        }
    }

    /** 
     * implementation of java.sql.Statement.execute()
     */
    public synchronized boolean execute(String sql) throws SQLException {
	this.sql = sql;
	// A pending batch blocks single execution until executeBatch or clearBatch resets isBatch.
	checkOpen();
	if (isBatch)
	    throw new DbException(DbException.STM_IS_BATCH);
	    doTheStatement(sql, 0);

	// A negative updateCount means a select, or autocommit control, which leaves it at -1;
	// otherwise the descriptor is closed and false is returned.
	if (updateCount < 0)
	    return true;
	else {
	    qd.close();
	    return false;
	}
    }

    /** 
     * implementation of java.sql.Statement.executeQuery()
     */
    public synchronized ResultSet executeQuery(String sql) throws SQLException {
	this.sql = sql;
	checkOpen();
	if (isBatch)
	    throw new DbException(DbException.STM_IS_BATCH);

	// If the SQL produced an update count instead of rows, the descriptor is closed and the call
	// fails rather than returning a null result set.
	doTheStatement(sql, 1048064);
	if (updateCount > -1) {
	    qd.close();
	    throw new DbException(DbException.STM_NOT_QUERY);
	}
	return rs;
    }

    /**
     * implementation of java.sql.Statement.executeUpdate()
     */
    public synchronized int executeUpdate(String sql) throws SQLException {
	this.sql = sql;
	checkOpen();
	if (isBatch)
	    throw new DbException(DbException.STM_IS_BATCH);

	doTheStatement(sql, 256);
	// UpdateCount already posted
	qd.close();
	if (rs != null) {
	    throw new DbException(DbException.STM_NOT_UPDATE);
	}
	return updateCount;
    }

    public synchronized int getMaxFieldSize() throws SQLException {
	checkOpen();
	return maxFieldSize;
    }

    public synchronized int getMaxRows() throws SQLException {
	checkOpen();
	return maxRows;
    }

    public synchronized boolean getMoreResults() throws SQLException {
	checkOpen();
        // Moves to the next execution descriptor and exposes its count. Past the last one,
        // clearStatement closes rs and resets updateCount to -1. Both paths return false.
        currentExeDescr++;
	if (qd!= null && currentExeDescr < qd.getExeCount()) {
            updateCount = qd.getExe(currentExeDescr).getCount();
            return false;
	}
        clearStatement();
	return false;
    }

    public synchronized int getQueryTimeout() throws SQLException {
	checkOpen();
	return queryTimeout;
    }

    public synchronized ResultSet getResultSet() throws SQLException {
	checkOpen();
	return rs;
    }

    public synchronized int getUpdateCount() throws SQLException {
	checkOpen();
	return updateCount;
    }

    public synchronized SQLWarning getWarnings() throws SQLException {
	return warnings;
    }

    public synchronized void setCursorName(String name) throws SQLException {
	checkOpen();
	// The name is stored upper-cased; a null name throws NullPointerException.
	cursorName = name.toUpperCase();
    }

    public void setEscapeProcessing(boolean escape) throws SQLException {
	// ignored
    }

    public synchronized void setMaxFieldSize(int max) throws SQLException {
	checkOpen();
	if (max < 0) {
	    throw new DbException(DbException.ILL_MAX_FLD_SIZE);
	}
	maxFieldSize = max;
    }

    /**
     * 0 means no limit; rowsToFetch treats it as Integer.MAX_VALUE. Unlike setFetchSize, no check
     * is made against the current fetch size.
     */
    public synchronized void setMaxRows(int max) throws SQLException {
	checkOpen();
	if (max < 0) {
	    throw new DbException(DbException.ILL_MAX_ROWS);
	}
	maxRows = max;
    }

    /**
     * Takes effect at the next execution, when doTheStatement or doPrepare converts it to
     * milliseconds.
     */
    public synchronized void setQueryTimeout(int timeout) throws SQLException {
	checkOpen();
	if (timeout < 0) {
	    throw new DbException(DbException.ILL_TIMEOUT);
	}
	queryTimeout = timeout;
    }

    protected int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;

    private int resultSetType = ResultSet.TYPE_FORWARD_ONLY;

    private int fetchDirection = ResultSet.FETCH_FORWARD;

    /**
     * ResultSet function, placed here for modularity
     * 
     * @return boolean - isScrollable
     */
    protected boolean isScrollable() throws SQLException {
	// fixAttributes only ever stores TYPE_FORWARD_ONLY in resultSetType, so this returns false
	// whenever checkOpen passes.
	checkOpen();
	return (resultSetType != ResultSet.TYPE_FORWARD_ONLY);
    }

    /**
     * ResultSet method placed here. See comments on isScrollable()
     * @return boolean - isUpdatable
     */
    protected boolean isUpdatable() throws SQLException {
	checkOpen();
	return (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE);
    }

    /**
     * implementation of java.sql.Statement.addBatch()
     */
    synchronized public void addBatch(String batchSql) throws SQLException {
	// Sets isBatch so that execute, executeQuery and executeUpdate refuse to run until the batch
	// is run or cleared. The SQL is trimmed and given a trailing ';' so that concatenated entries
	// stay separate. An empty or all-blank string makes charAt(-1) throw
	// StringIndexOutOfBoundsException.
	checkOpen();
	isBatch = true;
	batchSql = batchSql.trim();
	if (batchSql.charAt(batchSql.length() - 1) != ';') {
	    batchSql = batchSql + ";";
        }
	if (batchedData == null) {
	    batchedData = new LinkedList();
        }
	batchedData.add(batchSql);
    }

    public void clearBatch() throws SQLException {
	doClearBatch();
    }
    
    /**
     * Also called from doClose and after every executeBatch, so isBatch is false afterwards in all
     * three cases.
     */
    synchronized void doClearBatch() {
	if (batchedData != null) {
            batchedData.clear();
            batchedData = null;
        }
	isBatch = false;
    }

    /**
     * Concatenates queued statements into chunks of at most MAX_STATEMENTS entries and about
     * MAX_BATCHED_DATA_SIZE characters, running each through doTheStatement. For example, lengths
     * 20000, 10000 and 5000 give 30000 after two entries; adding the next 5000 would reach 35000,
     * so the first two go as one chunk and the third alone.
     */
    synchronized public int[] executeBatch() throws SQLException {
	checkOpen();
	int[] ret = null;
	try {
            if (!isBatch || (batchedData == null))
                return new int[0];
	    // concatenate batched statements and send them in chunks
	    int executeCount = batchedData.size();
	    ret = new int[executeCount];
	    currentBatchBase = 0;
	    int executes = 0;
	    int curSize = 0;
	    String batch = "";
	    int nextSize = 0;
	    while (batchedData.size() > 0) {
		String curString = (String) batchedData.removeFirst();
		batch += curString;
		executes++;
		// nextSize already holds the length of this entry from the previous iteration, so each
		// length is counted once; after a flush it still carries over.
		curSize += (nextSize == 0 ? curString.length() : nextSize);
		if (batchedData.size() > 0) {
		    nextSize = ((String) batchedData.getFirst()).length();
		} else {
		    nextSize = 0;
		}
		// A single statement longer than the limit is still sent, as a chunk of its own.
		if (curSize + nextSize > MAX_BATCHED_DATA_SIZE || executes >= MAX_STATEMENTS
		    || batchedData.size() == 0) {
		    if (logger.isLoggable(Level.FINER)) {
                        logger.finer(new StringBuffer().append("Sends batch to server:\n")
                                     .append("current batch base = ").append(currentBatchBase).append("\n") 
                                     .append("current size  = ").append(curSize).append("\n")
                                     .append("executes = ").append(executes).toString());
                    }
		    doTheStatement(batch, 256);
		    // Each chunk must yield one count per statement sent, otherwise counts would land in
		    // the wrong slots of ret.
		    if (batchUpdateCount.length != executes)
			throw new DbException(DbException.INTERNAL, 
                                              "invalid batchupdatecount array, " +
                                              "REMARK: DDL operations not supported in batched updates");
		    System.arraycopy(batchUpdateCount, 0, ret, currentBatchBase, executes);
		    currentBatchBase += executes;
		    curSize = 0;
		    executes = 0;
		    batch = "";
		}
	    }
	    return ret;
	} catch (BatchUpdateException e) {
	    // With no earlier chunk done, the exception already holds every count. Otherwise the
	    // counts of earlier chunks are put before this chunk's: for example, 32 successes followed
	    // by a failing chunk of 5 give an array of 37.
	    if (currentBatchBase == 0)
		throw e;
	    int[] updatecounts = new int[currentBatchBase + e.getUpdateCounts().length];
	    System.arraycopy(ret, 0, updatecounts, 0, currentBatchBase);
	    System.arraycopy(e.getUpdateCounts(), 0, updatecounts, currentBatchBase, e
                             .getUpdateCounts().length);
	    throw new BatchUpdateException(e.getMessage(), e.getSQLState(), 
                                           e.getErrorCode(), updatecounts);
	} finally {
	    // Runs on success, failure and the empty-batch return, so statements that were never sent
	    // are dropped as well.
	    doClearBatch();
	}

    }

    /**
     * implementation of java.sql.Statement.getConnection()
     */
    synchronized public Connection getConnection() throws SQLException {
	checkOpen();
	return con;
    }

    synchronized public int getFetchDirection() throws SQLException {
	checkOpen();
	return fetchDirection;
    }

    synchronized public int getFetchSize() throws SQLException {
	checkOpen();
	return fetchSize;
    }

    synchronized public int getResultSetConcurrency() throws SQLException {
	checkOpen();
	return resultSetConcurrency;
    }

    synchronized public int getResultSetType() throws SQLException {
	checkOpen();
	return resultSetType;
    }

    synchronized public void setFetchDirection(int direction) throws SQLException {
	checkOpen();
	if ((direction != ResultSet.FETCH_FORWARD) && (direction != ResultSet.FETCH_REVERSE)
	    && (direction != ResultSet.FETCH_UNKNOWN)) {
            // Only the three ResultSet fetch direction constants are accepted; the value is stored
            // but does not reach the server.
            throw new DbException(DbException.ILLEGAL_FETCH_DIRECTION, Integer.toString(direction));
        }
	fetchDirection = direction;
    }

    synchronized public void setFetchSize(int size) throws SQLException {
	checkOpen();
	// 0 restores DEFAULT_FETCH_SIZE in rowsToFetch and ResultSetImpl; a size above a non-zero
	// maxRows is refused.
	if (size < 0) {
            throw new DbException(DbException.ILLEGAL_FETCH_SIZE, Integer.toString(size));
        } else if (size > maxRows && maxRows > 0) {
	    throw new DbException(DbException.FETCH_SIZE_LARGER_THAN_MAXROWS, "maxRows=" + maxRows);
	}
	fetchSize = size;
    }

    /**
     * Checks that this statement and its connection are open. Not
     * synchronized, should only be called internally by synchronized calls
     */
    protected void checkOpen() throws SQLException {
	// Pooled statements fail this check as well as closed ones; the connection's own open state is
	// checked second.
	if (openState != STMT_OPEN) {
	    throw new DbException(DbException.STM_IS_CLOSED);
	}
	con.checkOpen();
    }

    /**
     * With no chain yet, w becomes the head; otherwise setNextWarning attaches it to the chain
     * started by the first warning.
     */
    public synchronized void addWarning(SQLWarning w) {
	if (warnings == null) {
            warnings = w;
        } else {
            warnings.setNextWarning(w);
        }
    }
    
    synchronized void addWarning(RPCStatus status) {
	if (status != null) {
	    // Server statuses that DbException.toWarning does not turn into a warning, and null
	    // statuses, add nothing.
	    SQLWarning w = DbException.toWarning(status);
	    if (w != null)
		addWarning(w);
	}
    }

    /**
     * Resets per-execution state before each run, and from getMoreResults and doClose. The old
     * result set is closed only when the statement is not dirty.
     */
    protected synchronized void clearStatement() throws SQLException {
	updateCount = -1;
	if (!isDirty() && rs != null) { // a dirty statement's result set is not closed
            rs.close();
        }
	rs = null;
	qd = null;
	ed = null;
	currentExeDescr = 0;
    }

    /**
     * Finalize to make certain statement is closed
     */
    protected void finalize() throws SQLException {
	// Pooled and closed statements are left alone; only an open one is released without pooling.
	if (openState == STMT_OPEN) {
	    doClose(false, null, schema);
	}
    }

    /**
     * Same as getQueryTimeout
     */
    public synchronized int getTimeout() throws SQLException {
	// Returns the same seconds value as getQueryTimeout.
	checkOpen();
	return queryTimeout;
    }

    protected int getRowArraySize() throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public boolean getMoreResults(int current) throws SQLException {
	// no multiple result sets
	return getMoreResults();
    }

    /**
     * Generated keys are not supported; returns an empty result set.
     * 
     * @return ResultSet - always empty
     */
    public synchronized ResultSet getGeneratedKeys() throws SQLException {
	checkOpen();
        // The empty result comes from a new statement on the same connection, not from this one,
        // so this statement's rs and qd stay unchanged.
        Statement stmt = con.createStatement();
        return stmt.executeQuery("SELECT empty_column AS key FROM sys.dual WHERE 1=0");
    }
    public int executeUpdate(String sql, int autoGeneratedKeys) 
	throws SQLException 
    {
        // The key-related arguments in this and the following overloads are ignored; each call
        // runs the plain form.
        return executeUpdate(sql);
    }
    
    public int executeUpdate(String sql, int[] columnIndexes)
	throws SQLException 
    {
        return executeUpdate(sql);
    }

    public int executeUpdate(String sql, String[] columnNames)
	throws SQLException 
    {
        return executeUpdate(sql);
    }

    public boolean execute(String sql, int autoGeneratedKeys) 
	throws SQLException 
    {
        return execute(sql);
    }
    
    public boolean execute(String sql, int[] columnIndexes)
	throws SQLException 
    {
        return execute(sql);
    }

    public boolean execute(String sql, String[] columnNames)
	throws SQLException 
    {
        return execute(sql);
    }


    public synchronized int getResultSetHoldability()	// JDBC-3
	throws SQLException 
    {
        checkOpen();
        // Matches the single holdability fixAttributes accepts.
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;	// only supported value
    }

    protected synchronized boolean isDirty() {
        // The dirty flag is stored by the connection per statement; doTheStatement uses it to
        // decide whether to replace the CliStatement.
        return con.isDirty(this);
    }
    
    protected synchronized void setDirty(boolean flag) {
        con.markDirty(this, flag);
    }

    public String getSQL() {
	// return collected batch SQL, or the most recent SQL
	if (batchedData != null) {
	    StringBuffer sb = new StringBuffer();
	    Iterator i = batchedData.listIterator();
	    while (i.hasNext()) {
		String s = (String) i.next();
		sb.append(s);
	    }
	    return sb.toString();
	}
	return sql;
    }

    /**
     * Holds a query descriptor together with its execution descriptors as one value.
     */
    static class SendFrameResult {
        public RPCQueryDescr qd;
        public RPCExeDescr[] ed;
    }
    
    public void closeCursor() {
	/* Closed transaction. */
	synchronized (transLock) {
	    transClosed = true;
	}
    }

    private void setTransClosed(boolean val) {
	synchronized (transLock) {
	    transClosed = val;
        }
    }

    public boolean isCursorClosed() {
	synchronized (transLock) {
	    return transClosed;
        }
    }

    public boolean isClosed() throws SQLException {
	// Reports pooled statements as closed as well, matching checkOpen.
	return openState != STMT_OPEN;
    }

    /**
     * Pooling is chosen per connection; a plain statement is never pooled.
     */
    public void setPoolable(boolean poolable) throws SQLException {
	// Any call throws NOT_IMPLEMENTED, so poolability cannot be changed through this method.
	throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public boolean isPoolable() throws SQLException {
	checkOpen();
	return false;
    }

    public void closeOnCompletion() throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public boolean isCloseOnCompletion() throws SQLException {
	checkOpen();
	// Close-on-completion is never enabled, since closeOnCompletion always throws.
	return false;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
	// Only interfaces or classes this object already implements can be unwrapped; anything else
	// throws NOT_IMPLEMENTED.
	if (iface.isInstance(this)) return iface.cast(this);
	throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
	return iface.isInstance(this);
    }
}
