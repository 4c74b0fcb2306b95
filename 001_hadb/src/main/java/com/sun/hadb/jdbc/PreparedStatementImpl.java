/*
 * Implements a prepared JDBC statement: the SQL is prepared on the server once, at construction,
 * and each parameter value is encoded into a ParameterTuple (prow) through that parameter's Column
 * object, while parameterFlag records which indexes have been set. Every execute path checks that
 * the statement is open, re-prepares it if the connection marked it dirty, and refuses to run
 * until every flag is set. It then serializes prow into the inherited params buffer, hands off to
 * the superclass execute helpers, and always resets params to null afterwards. addBatch snapshots
 * the tuple and its LOB streams into BatchStore entries. executeBatch drains those entries, either
 * packing plain tuples into size-bounded requests or streaming LOB bytes as fragments inside
 * frames limited by water marks.
 */
package com.sun.hadb.jdbc;

import com.sun.hadb.comm.MessageChunk;
import com.sun.hadb.comm.MessageChunkByteArray;
import com.sun.hadb.comm.RPCAttrDescr;
import com.sun.hadb.comm.RPCExeDescr;
import com.sun.hadb.comm.RPCPrepDescr;
import com.sun.hadb.comm.RPCQueryDescr;
import com.sun.hadb.comm.RPCStatus;
import com.sun.hadb.comm.RPCTableTypeDescr;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A Prepared SQL statement. Holds settings of parameter values.
 */
public class PreparedStatementImpl extends StatementImpl
                                   implements PreparedStatement, ColumnAccessor
{

    /**
     * Cap on tuples packed into one non-LOB batch request; reaching it forces a send even when the
     * byte budget still has room.
     */
    private static final int         MAX_BATCH_EXECUTES    = 256;

    /**
     * Byte budget for one non-LOB batch request. It is checked as accumulated size + 2 + size of
     * the next queued tuple, and it is not final, so code in the package can change it.
     */
    static int             MAX_BATCHED_DATA_SIZE = 32000;

    /**
     * Tuple that every setter writes into. clearParameters replaces it with an empty one, and
     * addBatch queues it and continues with a clone. Both branches of init leave it non-null.
     */
    protected ParameterTuple prow                = null;
    /**
     * Holds the Column for parameter i+1 at index i. It is null when the prepared statement has no
     * parameter descriptor, and checkParameterIndex then rejects every setter.
     */
    protected Column[]       parameterColumns;
    /**
     * parameterFlag[i] becomes true once parameter i+1 has been set, including by setNull.
     * checkParams refuses to execute while any entry is false.
     */
    protected boolean[]      parameterFlag;
    /**
     * Number of tuples queued by addBatch. It sizes the result array and the LOB descriptor array
     * in executeBatch and is reset only by doClearBatch.
     */
    private int              executeCount          = 0;
    private String           ddlSQL;
    private boolean          ddlNativeSQL;
    /**
     * Reset to false by clearParameters.
     */
    protected boolean        rowPositioned;
    /**
     * Server-side preparation result. Its PDS describes the parameters and getPrep(0) gives the
     * query type. checkDirty replaces it when the connection marks the statement dirty.
     */
    protected RPCQueryDescr  prepareDescr;
    private Logger           logger = JdbcLogFactory.getJDBCLogger();
    private String            sql;
    /**
     * Count of LOB parameters, computed in init before clearParameters runs, because it sizes the
     * tuple's LOB slots and the per-execution block of RLobDescr entries.
     */
    private int               lobCount = 0;

    /**
     * One zero byte appended after a LOB frame of odd size, so the parameter buffer grows by an
     * even number of bytes per frame.
     */
    private MessageChunk alignChunk = null;

    // High water mark for the Frame - 31 K
    private static final int FRM_HIGH_WATER_MARK = 31000;

    // Low water mark for the Frm
    private static final int FRM_LOW_WATER_MARK = 1000;

    // Max size of any fragment send over
    private static final int FRG_MAX_SIZE = 7000;


    /**
     * The SQL is prepared immediately, so a prepare failure surfaces as an SQLException from the
     * constructor. init must follow doPrepare because it reads the parameter descriptor from
     * prepareDescr.
     */
    public PreparedStatementImpl(ConnectionImpl c, String sql,
                                 int rsType, int rsConcurrency, int rsHoldability) throws SQLException
    {
        super(c, rsType, rsConcurrency, rsHoldability);
        this.sql = sql;
        prepareDescr = doPrepare(sql);
        init();

	alignChunk = new MessageChunkByteArray();
	alignChunk.appendUInt8(0);
    }



    /**
     * Builds "[v1,v2,...]" by decoding each parameter from prow. For example, two parameters
     * holding 5 and "x" give "[5,x]". The trailing comma, or the trailing space of the
     * no-parameter text, is overwritten with ']' by setCharAt.
     */
    public String toString()
    {
        StringBuffer b = new StringBuffer();
        b.append('[');
        if (parameterColumns != null) {
            for (int i = 0; i < parameterColumns.length; i++) {
                if (parameterColumns[i] != null && prow != null) {
                    try {
                        b.append(parameterColumns[i].getString(prow));
                    } catch (SQLException e) {
                        b.append("ERROR - COULD NOT DECODE PARAMETER");
                    }
                } else {
                    b.append("NULL");
                }
                b.append(',');
            }
        } else {
            b.append("<NO PARAMETERS> ");
        }
        b.setCharAt(b.length()-1, ']');
        return b.toString();
    }


    /**
     * With a parameter descriptor, allocates one flag and one Column per attribute, counts LOB
     * attributes, builds the empty tuple and binds each column to this statement as its accessor.
     * Without one, it installs an empty tuple so the execute paths still serialize a non-null
     * prow.
     */
    private void init() throws SQLException
    {
        RPCTableTypeDescr ttd = prepareDescr.getPDS();
        if (ttd != null) {
            parameterFlag = new boolean[ttd.getAttcnt()];
            parameterColumns = new Column[ttd.getAttcnt()];

	    lobCount = 0;

	    // LOB attributes are counted only when the descriptor reports a LOB number above -1;
	    // otherwise lobCount stays 0 and no LOB descriptors are ever built.
	    if (ttd.getLobNo() > -1) {
		for (int i = 0; i < ttd.getAttcnt(); i++) {
		    RPCAttrDescr rad = ttd.getRPCAttrDescr(i);
		    if (rad.isLOB()) {
			lobCount += 1;
		    }
		}
	    }

            // Must run after lobCount is known, because the new ParameterTuple is sized with it.
            clearParameters();
            for (int i = 0; i < parameterColumns.length; i++) {
                parameterColumns[i] = ResultSetMetaDataImpl.newColumn(
                                                                      ttd.getRPCAttrDescr(i), i);
                parameterColumns[i].setColumnAccessor(this);
            }
        } else {
            prow = new ParameterTuple(0, 0);
        }
    }

    /**
     * Does nothing when the statement has no parameters. Otherwise it discards every value by
     * allocating a fresh tuple and clears all flags, so each parameter must be set again before
     * the next execute or addBatch.
     */
    public synchronized void clearParameters() throws SQLException
    {
        if (prepareDescr.getPDS() == null)
            return;
        prow = new ParameterTuple(parameterFlag.length, lobCount);


        for (int i = 0; i < parameterFlag.length; i++)
            parameterFlag[i] = false;
        rowPositioned = false;
    }

    /**
     * Acts only in open state 2. With statement pooling the superclass receives the SQL text and
     * schema for reuse; otherwise the statement is torn down completely.
     */
    public synchronized void close() throws SQLException
    {
        if (openState == 2) {
            if (con.poolStatements()) {
                super.doClose(true, sql, schema);

            } else {
                tearDown();
            }
        }
    }

    /**
     * Drops the tuple and the columns, unregisters from the connection and closes the server
     * preparation before the superclass close, which is called with pooling off.
     */
    private void tearDown() throws SQLException
    {
        prow = null;
        parameterFlag = null;
        if (parameterColumns != null) {
            for (int i = 0; i < parameterColumns.length; i++) {
                parameterColumns[i] = null;
            }
            parameterColumns = null;
        }

	con.removePrepStatement(this);
        prepareDescr.close();
        super.doClose(false, null, schema);
    }

    /**
     * Prepared statements may not be used for scripts.
     */
    public synchronized boolean execute(String x)
        throws SQLException
    {
        checkOpen();
        throw new DbException(DbException.ARGUMENT_NOT_ALLOWED);
    }

    /**
     * Routes on the query type of the first prepared part: type 1 yields a result set through
     * executeQuery and returns true, and anything else runs executeUpdate and returns false. The
     * finally block clears params so that executeBatch, which tests params for null, later starts
     * an empty buffer.
     */
    public synchronized boolean execute()
        throws SQLException
    {
        checkOpen();
        if (isBatch) {
            throw new DbException(DbException.STM_IS_BATCH);
        }

        checkDirty();

        if (prepareDescr.getPDS() != null) {
            checkParams();
        }

        // A null params buffer is sent only if prow is null.
        params = (prow != null) ? prow.asMessageBuffer() : null;

        try {
            if (prepareDescr.getPrep(0).getQryType() == 1) {
                rs = executeQuery();
                return true;
            } else {

                executeUpdate();
                return false;
            }
        } finally {
            params = null;
        }
    }

    public synchronized ResultSet executeQuery(String x)
        throws SQLException
    {
        checkOpen();
        throw new DbException(DbException.ARGUMENT_NOT_ALLOWED);
    }

    /**
     * params is read by doExecuteQuery in the superclass, so it must be filled before the call and
     * cleared afterwards. A non-query statement is rejected only after serialization, and the
     * finally block still clears params.
     */
    public synchronized ResultSet executeQuery() throws SQLException
    {
        checkOpen();
        if (isBatch) {
            throw new DbException(DbException.STM_IS_BATCH);
        }

        checkDirty();
        if (prepareDescr.getPDS() != null) {
            checkParams();
        }
        params = (prow != null) ? prow.asMessageBuffer() : null;
        try {
            if (prepareDescr.getPrep(0).getQryType() != 1) {
                throw new DbException(DbException.STM_NOT_QUERY);
            }

            return doExecuteQuery(prepareDescr.getPrep(0));
        } finally {
            params = null;
        }
    }

    public synchronized int executeUpdate(String x) throws SQLException
    {
        checkOpen();
        throw new DbException(DbException.ARGUMENT_NOT_ALLOWED);
    }

    /**
     * Like executeQuery, but it also collects the LOB streams and lengths for a single execution
     * and passes them to doExecuteUpdate with an execute count of 1. It returns the inherited
     * updateCount field after that call.
     */
    public synchronized int executeUpdate() throws SQLException
    {
        checkOpen();
        if (isBatch) {
            throw new DbException(DbException.STM_IS_BATCH);
        }
        checkDirty();

        if (prepareDescr.getPDS() != null) {
            checkParams();
        }
        params = (prow != null) ? prow.asMessageBuffer() : null;
	// Collect the LOB descriptors and their streams
	RLobDescr[] rld = genRLobDescr();

        try {
            if (prepareDescr.getPrep(0).getQryType() == 1) {
                throw new DbException(DbException.STM_NOT_UPDATE);
            }
            doExecuteUpdate(prepareDescr, 1, rld);
            return updateCount;
        } finally {
            params = null;
        }
    }

    /* Create a variable to hold the LobData Descriptors
     * and get the streams
     */

    private RLobDescr[] genRLobDescr() throws SQLException {

	return genRLobDescr(1);

    }

    /**
     * Returns null when there are no LOB parameters or executecount is 0. Otherwise it returns
     * lobCount*executecount descriptors, grouped by execution and ordered by parameter position
     * within each group. For example, lobCount 2 and three queued tuples give six entries, and the
     * second tuple's LOBs land at indexes 2 and 3.
     */
    private RLobDescr[] genRLobDescr(int executecount) throws SQLException {

	if (lobCount > 0 && executecount > 0) {
	    int cnt = 0;
	    RLobDescr[] rld = new RLobDescr[(lobCount*executecount)];
	    for (int j = 0; j < executecount; j++) {
		BatchStore bs = null;
		InputStream[] pti = null;
		long[] ptl = null;
		// In batch mode, the j-th execution takes its streams and lengths from the j-th queued
		// BatchStore, as captured by addBatch, rather than from the live columns.
		if (isBatch) {
		    bs = (BatchStore)batchedData.get(j);
		    pti = bs.getLobStreams();
		    ptl = bs.getLobStreamLengths();
		}
		// Starts at -1 and is incremented before use, so the first LOB parameter reads slot 0 of
		// the stored stream arrays.
		int lobcnt = -1;
		for (int i = 0; i < parameterColumns.length; i++) {
		    int type = parameterColumns[i].getColumnType();
		    if (type == Types.BLOB || type == Types.CLOB) {
			rld[cnt] = new RLobDescr(i);
			rld[cnt].setType(type);
			lobcnt++;
			if (type == Types.BLOB) {
			    if (isBatch) {
				rld[cnt].setBinaryStream(pti[lobcnt]);
				rld[cnt].setLength(ptl[lobcnt]);
			    } else {
				rld[cnt].setBinaryStream(((BlobColumn)parameterColumns[i]).getStream());
				rld[cnt].setLength(((BlobColumn)parameterColumns[i]).getStreamLength());
			    }
			} else if (type == Types.CLOB) {
			    if (isBatch) {
				rld[cnt].setBinaryStream(pti[lobcnt]);
				rld[cnt].setLength(ptl[lobcnt]);
			    } else {
				rld[cnt].setBinaryStream(((ClobColumn)parameterColumns[i]).getStream());
				rld[cnt].setLength(((ClobColumn)parameterColumns[i]).getStreamLength());
			    }
			}
			cnt++;
		    }
		}
	    }
	    return rld;
	} else {
	    return null;
	}
    }


    /**
     * Get the values associated with the parameters or this statement.
     */
    public String valuesAsString()
    {
        StringBuffer   sb = new StringBuffer();
        if (batchedData == null) {
            sb = valuesAsString(sb, prow);
        } else {
            int cnt = 0;
            sb.append('(');
            Iterator i = batchedData.listIterator();
            while (i.hasNext()) {
                if (cnt > 0) {
                    sb.append(',');
                }
                BatchStore  bs = (BatchStore)i.next();
                sb = valuesAsString(sb, bs.getParameterTuple());
                cnt++;
            }
            sb.append(')');
        }
        return sb.toString();
    }

    /**
     * Whether a value prints as NULL is decided by the statement's current parameterFlag array,
     * not by anything stored in the tuple r.
     */
    private StringBuffer valuesAsString(StringBuffer sb, ParameterTuple r)
    {
        if (parameterColumns == null) {
            sb.append("<<NONE>>");
        } else {
            sb.append('(');
            for (int i = 0; i < parameterColumns.length; i++) {
                try {
                    if (i > 0) {
                        sb.append(", ");
                    }
                    parameterColumns[i].getColumnTypeName();
                    if (parameterFlag[i] == false) {
                        sb.append("NULL");
                    } else {
                        String val = parameterColumns[i].valueAsString(r);
                        sb.append(val);
                    }
                } catch (SQLException e) {
                    // An exception is caught per parameter, so one undecodable value is reported
                    // inline and the rest still print.
                    sb.append("<exception> ").append(e.toString());
                }
            }
            sb.append(')');
        }
        return sb;
    }




    /**
     * Every setter follows the same steps: check the index (which also checks that the statement
     * is open), let the Column for that 1-based index encode the value into prow, then mark the
     * flag. The flag is set only after the column call returns, so a setter that throws leaves the
     * parameter counted as unset.
     */
    public synchronized void setAsciiStream(int parameterIndex, InputStream inputStream, int length)
        throws SQLException
    {
        checkParameterIndex(parameterIndex);
        parameterColumns[parameterIndex - 1].setAsciiStream(prow, inputStream, length);
        parameterFlag[parameterIndex - 1] = true;
    }

    public synchronized void setBigDecimal(int parameterIndex, BigDecimal value)
        throws SQLException
    {
        checkParameterIndex(parameterIndex);
        parameterColumns[parameterIndex - 1].setBigDecimal(prow, value);
        parameterFlag[parameterIndex - 1] = true;
    }
    public synchronized void setBinaryStream(int parameterIndex, InputStream inputStream, int length)
        throws SQLException
    {
        checkParameterIndex(parameterIndex);
        parameterColumns[parameterIndex - 1].setBinaryStream(prow, inputStream, length);
        parameterFlag[parameterIndex - 1] = true;
    }
    public synchronized void setBoolean(int parameterIndex, boolean value)
        throws SQLException
    {
        checkParameterIndex(parameterIndex);
        parameterColumns[parameterIndex - 1].setBoolean(prow, value);
        parameterFlag[parameterIndex - 1] = true;
    }
    public synchronized void setByte(int parameterIndex, byte value)
        throws SQLException
    {
        checkParameterIndex(parameterIndex);
        parameterColumns[parameterIndex - 1].setByte(prow, value);
        parameterFlag[parameterIndex - 1] = true;
    }
    public synchronized void setBytes(int parameterIndex, byte[] value)
        throws SQLException
    {
        checkParameterIndex(parameterIndex);
        parameterColumns[parameterIndex - 1].setBytes(prow, value);
        parameterFlag[parameterIndex - 1] = true;
    }
    public synchronized void setDate(int parameterIndex, java.sql.Date value)
        throws SQLException
    {
        checkParameterIndex(parameterIndex);
        parameterColumns[parameterIndex - 1].setDate(prow, value);
        parameterFlag[parameterIndex - 1] = true;
    }
    public synchronized void setDouble(int parameterIndex, double value)
        throws SQLException
    {
        checkParameterIndex(parameterIndex);
        parameterColumns[parameterIndex - 1].setDouble(prow, value);
        parameterFlag[parameterIndex - 1] = true;
    }

    public synchronized void setFloat(int parameterIndex, float value)
        throws SQLException
    {
        checkParameterIndex(parameterIndex);
        parameterColumns[parameterIndex - 1].setFloat(prow, value);
        parameterFlag[parameterIndex - 1] = true;
    }

    public synchronized void setInt(int parameterIndex, int value)
        throws SQLException
    {
        checkParameterIndex(parameterIndex);
        parameterColumns[parameterIndex - 1].setInt(prow, value);
        parameterFlag[parameterIndex - 1] = true;
    }

    public synchronized void setLong(int parameterIndex, long value)
        throws SQLException
    {
        checkParameterIndex(parameterIndex);
        parameterColumns[parameterIndex - 1].setLong(prow, value);
        parameterFlag[parameterIndex - 1] = true;
    }

    /**
     * An explicit SQL NULL counts as set: the flag tracks whether a value was supplied, not
     * whether it is non-null.
     */
    public synchronized void setNull(int parameterIndex, int sqlType)
        throws SQLException
    {
        checkParameterIndex(parameterIndex);
        parameterColumns[parameterIndex - 1].setNull(prow, sqlType);
        parameterFlag[parameterIndex - 1] = true;
    }

    public synchronized void setObject(int parameterIndex, Object value)
        throws SQLException
    {
        checkParameterIndex(parameterIndex);
        parameterColumns[parameterIndex - 1].setObject(prow, value);
        parameterFlag[parameterIndex - 1] = true;
    }

    public synchronized void setObject(int parameterIndex, Object value, int targetSqlType)
        throws SQLException
    {
        checkParameterIndex(parameterIndex);
        parameterColumns[parameterIndex - 1].setObject(prow, value, targetSqlType);
        parameterFlag[parameterIndex - 1] = true;
    }

    public synchronized void setObject(int parameterIndex, Object value,
                                       int targetSqlType, int scaleOrLength)
        throws SQLException
    {
        checkParameterIndex(parameterIndex);
        parameterColumns[parameterIndex - 1].setObject(prow, value, targetSqlType, scaleOrLength);
        parameterFlag[parameterIndex - 1] = true;
    }

    public synchronized void setShort(int parameterIndex, short value)
        throws SQLException
    {
        checkParameterIndex(parameterIndex);
        parameterColumns[parameterIndex - 1].setShort(prow, value);
        parameterFlag[parameterIndex - 1] = true;
    }
    public synchronized void setString(int parameterIndex, String value)
        throws SQLException
    {
        checkParameterIndex(parameterIndex);
        parameterColumns[parameterIndex - 1].setString(prow, value);
        parameterFlag[parameterIndex - 1] = true;
    }

    public synchronized void setTime(int parameterIndex, java.sql.Time value)
        throws SQLException
    {
        checkParameterIndex(parameterIndex);
        parameterColumns[parameterIndex - 1].setTime(prow, value);
        parameterFlag[parameterIndex - 1] = true;
    }

    public synchronized void setTimestamp(int parameterIndex, java.sql.Timestamp value)
        throws SQLException
    {
        checkParameterIndex(parameterIndex);
        parameterColumns[parameterIndex - 1].setTimestamp(prow, value);
        parameterFlag[parameterIndex - 1] = true;
    }

    public synchronized void setUnicodeStream(int parameterIndex, InputStream inputStream, int length)
        throws SQLException
    {
        checkParameterIndex(parameterIndex);
        parameterColumns[parameterIndex - 1].setUnicodeStream(prow, inputStream, length);
        parameterFlag[parameterIndex - 1] = true;
    }


    /******************* Batched operations ****************************/

    public void addBatch(String x) throws SQLException
    {
        // A prepared statement only batches its own parameter sets; SQL text cannot be added.
        throw new DbException(DbException.ARGUMENT_NOT_ALLOWED);
    }


    /**
     * isBatch is set after checkParams, which throws if any parameter is unset.
     */
    public synchronized void addBatch() throws SQLException
    {
        checkOpen();
        checkParams();
        isBatch = true;

        if (batchedData == null) {
            batchedData = new LinkedList();
        }
	if (prow != null){
	    int k = 0;
	    // k counts only LOB parameters. For example, parameters (INT, BLOB, VARCHAR, CLOB) fill
	    // LOB slots 0 and 1.
	    for (int i = 0 ; i < parameterColumns.length ;i++) {
		int type = parameterColumns[i].getColumnType();
		if (type == Types.BLOB) {
		    prow.setLobStream(k,
				      ((BlobColumn)parameterColumns[i]).getStream(),
				      ((BlobColumn)parameterColumns[i]).getStreamLength());
		    k++;
		}
		else if (type == Types.CLOB) {
		    prow.setLobStream(k,
				      ((ClobColumn)parameterColumns[i]).getStream(),
				      ((ClobColumn)parameterColumns[i]).getStreamLength());
		    k++;
		}
	    }
	    // 1) write out the current prow to the data list first
	}
            // The tuple object itself is queued, and the statement continues with a clone. Later
            // setters therefore write into the copy and leave the queued values untouched.
            batchedData.add(new BatchStore(prow,prow.getLobStreams(),prow.getLobStreamLengths()));
            // 2) allocate a new ParameterTuple for this PreparedStatement
            prow = (ParameterTuple)prow.clone();
            executeCount++;
        }

        /**
         * Runs every queued tuple and returns one update count per tuple, in queue order. Any
         * prepared part of query type 1 is rejected up front with empty update counts. Tuples
         * without LOBs are packed into requests bounded by byte size and tuple count. Tuples with
         * LOBs have their streams read into fragments that are grouped into frames and sent
         * whenever a frame nears the high water mark.
         */
        public synchronized int[] executeBatch() throws SQLException
        {
            checkOpen();
	    checkDirty();
	    int[] ret = new int[executeCount];

            try {

		for (int i = 0 ; i < prepareDescr.getPrepCount() ; i++) {
		    RPCPrepDescr prd = prepareDescr.getPrep(i);
		    int qt = prd.getQryType();
		    if (qt == 1) {
			throw new BatchUpdateException("SELECT not accepted in batched updates",
						       new int[0]);
		    }
		}

                // Without a batch, ret is empty: executeCount and isBatch are both set in addBatch
                // and reset together in doClearBatch.
                if (isBatch == false) {
                    return ret;
                }

		this.currentBatchBase = 0;
		int executes = 0;
		int curSize = 0;
		int nextSize = 0;

		// One descriptor block per queued tuple. A null result selects the plain packing path for
		// the whole batch.
		RLobDescr[] rld = genRLobDescr(executeCount);

		boolean skiptuple = false;
		boolean lob_size_error = false;

		long accum_lob_size = 0;
		long current_lob_size = 0;

		int frameno = 0;
		LobFrame frame = new LobFrame();
		RPCQueryDescr qd = null;

		while(batchedData.size() > 0) {
		    BatchStore bs = (BatchStore)batchedData.removeFirst();
		    ParameterTuple curTup = bs.getParameterTuple();
		    // params is null here only if no earlier tuple left data pending, which is why every
		    // execute path resets it in its finally block.
		    if (params == null) {
			params = curTup.asMessageBuffer();
		    } else {
			curTup.appendToMessageBuffer(params);
		    }
		    executes += 1;

		    // Each tuple costs its size plus 2. After the first tuple, the size peeked in the
		    // previous round is reused as nextSize.
		    curSize += (nextSize == 0) ?
			(curTup.size() + 2) : 2 + nextSize;

		    // If there is no LOB data then we do not have to
		    // fix anything that is "batch" it upto the size
		    //
		    if (rld == null) {
			nextSize = (batchedData.size() > 0) ?
			    ((BatchStore)batchedData.getFirst()).getParameterTuple().size() : 0;

			// Worked example with 10000-byte tuples. The first gives curSize 10002, and
			// 10002+2+10000=20004 fits. The second gives 20004, and 20004+2+10000=30006 fits. The
			// third gives 30006, and 30006+2+10000=40008 exceeds 32000, so three executes are
			// sent. An empty queue also forces the final send.
			if (curSize+2 + nextSize > MAX_BATCHED_DATA_SIZE ||
			    executes >= MAX_BATCH_EXECUTES || batchedData.size() == 0) {
			    if(logger.isLoggable(Level.FINER)){
				logger.finer(new StringBuffer()
					     .append("Sends batch to server:\n")
					     .append("current batch base = ").append(this.currentBatchBase)
					     .append("\ncurrent size  = ").append(curSize)
					     .append("\nexecutes = ").append(executes)
					     .toString());
			    }
			    int[] execarr = doExecuteUpdate(prepareDescr,executes,null);
			    // The server returns one count per packed tuple. They are copied into ret at the
			    // running base, so ret keeps queue order across several requests.
			    System.arraycopy(execarr,0,ret,this.currentBatchBase,executes);
			    this.currentBatchBase += executes;
			    curSize = 0;
			    executes = 0;
			    params = null;
			} else {
			    // Keep adding to the batch
			    continue;
			}
		    } else {
		    // The below section gets a mix of LOB data streams and binary
		    // data. It may actually be just binary data as well.

		    // Get the data of the streams into data structs
		    InputStream[] lobstreams = null;
		    long[] lobsizes = null;
		    lobstreams = bs.getLobStreams();
		    lobsizes = bs.getLobStreamLengths();

		    // Space left in the frame budget after this tuple's encoded parameters. For example, a
		    // params size of 200 leaves 30800.
		    int size = params.size();
		    int remainder = FRM_HIGH_WATER_MARK - size;

		    boolean eol = false;
		    LobFragment frag = null;
		    byte[] barr = new byte[FRG_MAX_SIZE];

		    RPCTableTypeDescr ttd = prepareDescr.getPDS();
		    for (int i = 0 ; i < ttd.getAttcnt() ; i++) {
			RPCAttrDescr ad = ttd.getRPCAttrDescr(i);
			if (skiptuple == true) {
			    break;
			}
			if (ad.isLOB()) {

			    int lobno = ad.getLobNo();

			    size = params.size();
			    remainder = FRM_HIGH_WATER_MARK - size;
			    accum_lob_size = 0;
			    // lobNo is 1-based and indexes the tuple's captured stream and length arrays.
			    // current_lob_size is the declared length that the stream must deliver.
			    current_lob_size = lobsizes[lobno-1];
			    eol = false;

			    while (eol == false) {
				int rlen = 0;
				try {
				    int rcount = 0;
				    int offset = 0;

				    // right read size here
				    long diff = current_lob_size - accum_lob_size;

				    // A fragment is capped by the frame room left, by 7000 bytes and by the bytes
				    // still owed. For example, with 30800 room and a 20000-byte LOB, the reads are
				    // 7000, 7000 and then 6000, the last one ending the LOB.
				    int rsiz = Math.min(remainder, FRG_MAX_SIZE);
				    if(diff < rsiz) {
					rsiz = (int)diff;
				    }
				    // Repeats short reads until the request is filled. For example, with rsiz
				    // 7000, a read of 3000 moves the offset to 3000 and asks for 4000; a following
				    // read of 4000 completes a 7000-byte fragment. A null stream is treated as end
				    // of data.
				    while (true) {
					InputStream lstr = lobstreams[lobno-1];
					if (lstr != null) {
					    rcount = lstr.read(barr,offset,rsiz);
					} else {
					    rcount = -1;
					}
					if (rcount > 0) {
					    accum_lob_size += rcount;
					}

					// On end of stream, bytes already gathered in rlen still form this fragment.
					// The length check below then decides whether the stream ended early.
					if (rcount == -1) {
					    eol = true;
					    break;
					} else
					    if (accum_lob_size >= current_lob_size) {
						eol = true;
						rlen  += rcount;
						break;
					    } else
						if (rcount == rsiz) {
						    rlen  += rcount;
						    break;
						} else if (rcount > rsiz) {
						    throw new DbException(DbException.INTERNAL,
									  new StringBuffer()
									  .append("rlen(").append(rlen)
									  .append(") > rsiz (").append(rsiz)
									  .append(")").toString());
						} else {
						    // loop around and drain the stream
						    offset = offset + rcount;
						    rsiz = rsiz - rcount;
						    rlen += rcount;
						}
				    }
				} catch (java.io.IOException e) {
				    throw new DbException(DbException.INTERNAL,e);
				}

				// The fragment gets its own exactly sized copy, because barr is reused for every
				// read of this tuple.
				byte[] frr = new byte[rlen];
				System.arraycopy(barr,0,frr,0,rlen);
				frag = new LobFragment(lobno,frr);

				if (eol == true) {
				    // check it with provided LOB length
				    if (accum_lob_size < lobsizes[lobno-1]) {
					// should not happen
					// trigger an error
					lob_size_error = true;

					throw new DbException(
							      DbException.INCONSISTENT_LOB_SIZE,
							      new StringBuffer()
							      .append("was ").append(accum_lob_size)
							      .append(" should have been ")
							      .append(current_lob_size).toString());
				    }
				    frag.setEOL();
				}
				frag.setData();
				frame.addFragment(frag);
				// The room left counts the parameter bytes present when this LOB began plus
				// everything already in the frame. The frame is sent once less than 1000 bytes
				// remain.
				remainder = FRM_HIGH_WATER_MARK - size - frame.size();
				if (remainder < FRM_LOW_WATER_MARK) {
				    logger.finest("Sending LOB frame - (1)");
				    try {
					// append the frame to the param
					if (params == null) {
					    params = frame.asMessageBuffer();
					    // Odd-sized frames get one padding byte so the buffer length grows by an
					    // even amount.
					    if (frame.size()%2 == 1) {
						params.append(alignChunk);
					    }
					} else {
					    params.append(frame.asMessageBuffer());
					    if (frame.size()%2 == 1) {
					    	params.append(alignChunk);
					    }
					}

					// The first send of the batch prepares and executes with executeCount as the
					// number of executions. Later sends only stream more parameters through
					// executeParams. Any earlier query descriptor is closed before it is replaced.
					if (frameno == 0) {
					    if (qd != null) {
						qd.close();
					    }
					    qd = statement.prepareAndExecuteQuery(null,
										  executeCount,
										  2,
										  this.parameterCount,
										  querymode,
										  params,
										  0);
					} else {
					    if (qd != null) {
						qd.close();
					    }
					    qd = statement.executeParams(params);
					}

					RPCStatus stat = qd.getRPCStatus();
					if (stat.isError()) {
					    throw new DbException(stat);
					}
					addWarning(qd.getRPCStatus());
					// Update counts reported by this send are appended at currentBatchBase, which
					// advances by one for each count.
					for (int j = 0; j < qd.getExeCount(); j++) {
					    RPCExeDescr exe = qd.getExe(j);
					    int count = exe.getCount();
					    ret[currentBatchBase++] = count;
					}

				    } catch (com.sun.hadb.comm.CommException e) {
					// A communication failure marks the connection dirty, which later forces a
					// re-prepare through checkDirty, before the failure is rethrown as a
					// DbException.
					con.markDirty(e);
					if (e.getRPCStatus() != null) {
					    throw new DbException(e.getRPCStatus(), e);
					} else {
					    throw new DbException(e);
					}
				    }

				    // The first time through, you may have
				    // read only the first piece of a multipiece
				    // LOB. If so, skip the rest of the LOB.
				    if (frameno == 0 && qd != null &&
					((qd.getQueryMode() &
					  4L) != 0)) {
					RPCExeDescr exe = qd.getExe(0);
					if (exe != null) {
					    int ucount = exe.getCount();
					    if (ucount == 0) {
						eol = true;
						skiptuple = true;
					    }
					}
				    }
				    // After a send, the buffer and frame restart empty with the full budget, and
				    // frameno moves past 0 so later sends use executeParams.
				    params  = null;
				    frame = new LobFrame();
				    remainder = FRM_HIGH_WATER_MARK;
				    size = 0;
				    frameno++;
				}

			    }

			}
		    }
		    // Fragments that did not fill a frame are appended to params here. They are sent with
		    // later tuples' data or by the final flush.
		    if (frame != null && frame.getFragmentCount() > 0) {
			// append the frame to the param
			if (params == null) {
			    params = frame.asMessageBuffer();
			    if (frame.size()%2 == 1) {
				params.append(alignChunk);
			    }
			} else {
			    params.append(frame.asMessageBuffer());
			    if (frame.size()%2 == 1) {
				params.append(alignChunk);
			    }
			}
		    }


		    // flush when this is the last tuple of the batch

		    if (batchedData.size() == 0 && params != null) {

			try {
			    if (frameno == 0) {
				if (qd != null) {
				    qd.close();
				}
				qd = statement.prepareAndExecuteQuery(null,
								      executeCount,
								      2,
								      this.parameterCount,
								      querymode,
								      params,
								      0);
			    } else {
				if (qd != null) {
				    qd.close();
				}
				qd = statement.executeParams(params);
			    }
			    RPCStatus stat = qd.getRPCStatus();
			    if (stat.isError()) {
					    throw new DbException(stat);
			    }
			    addWarning(qd.getRPCStatus());
			    for (int i = 0; i < qd.getExeCount(); i++) {
				RPCExeDescr exe = qd.getExe(i);
				int count = exe.getCount();
				ret[currentBatchBase++] = count;
			    }

			} catch (com.sun.hadb.comm.CommException e) {
			    con.markDirty(e);
			    if (e.getRPCStatus() != null) {
				throw new DbException(e.getRPCStatus(), e);
			    } else {
				throw new DbException(e);
			    }
			}

			this.currentBatchBase += executes;
			params = null;
			remainder = FRM_HIGH_WATER_MARK;
			size = 0;
			frameno++;
		    }
		    // We have run all the LOB for the batch
		    // setup the frame again for the LOB
		    frame = new LobFrame();
		    }
		} // Each tuple in batchedData

		return ret;
	    } catch (BatchUpdateException e) {
		if (this.currentBatchBase == 0)
		    throw e;
		int[] updatecounts = new int[this.currentBatchBase + e.getUpdateCounts().length];
		System.arraycopy(ret,0,updatecounts,0,this.currentBatchBase);
		System.arraycopy(e.getUpdateCounts(),0,updatecounts,this.currentBatchBase,e.getUpdateCounts().length);
		throw new BatchUpdateException(e.getMessage(),e.getSQLState(),e.getErrorCode(),updatecounts);
	    } finally {
		// The batch is discarded whether or not it succeeded, so a caller must call addBatch again
		// before retrying.
		doClearBatch();
	    }
	}

    /**
     * Describes the result columns of the first prepared part. It returns null whenever the
     * preparation, that part or its column descriptor is absent.
     */
    public ResultSetMetaData getMetaData() throws SQLException
    {
            if (prepareDescr != null) {
                RPCPrepDescr rpd = prepareDescr.getPrep(0);
                if (rpd != null) {
                    RPCTableTypeDescr pds = rpd.getTTD();
                    if (pds != null) {
                        ResultSetMetaDataImpl crsmd =
                            new ResultSetMetaDataImpl(pds, con);
                        return crsmd;
                    }
                }
            }
            return null;
        }


        public void setArray(int parameterIndex, Array value)
            throws SQLException
        {
            checkParameterIndex(parameterIndex);
            parameterColumns[parameterIndex - 1].setArray(prow, value);
            parameterFlag[parameterIndex - 1] = true;
        }

        public void setBlob(int parameterIndex, Blob value) throws SQLException
        {
            checkParameterIndex(parameterIndex);
            parameterColumns[parameterIndex - 1].setBlob(prow, value);
            parameterFlag[parameterIndex - 1] = true;
        }

        public void setCharacterStream(int parameterIndex, Reader reader, int length)
            throws SQLException
        {
            checkParameterIndex(parameterIndex);
            parameterColumns[parameterIndex - 1].setCharacterStream(prow, reader, length);
            parameterFlag[parameterIndex - 1] = true;
        }

        public void setClob(int parameterIndex, Clob value) throws SQLException
        {
            checkParameterIndex(parameterIndex);
            parameterColumns[parameterIndex - 1].setClob(prow, value);
            parameterFlag[parameterIndex - 1] = true;
        }

        public void setDate(int parameterIndex, Date value, Calendar cal)
            throws SQLException
        {
            checkParameterIndex(parameterIndex);
            parameterColumns[parameterIndex - 1].setDate(prow, value, cal);
            parameterFlag[parameterIndex - 1] = true;
        }

        public void setNull(int parameterIndex, int sqlType, String typeName)
            throws SQLException
        {
            checkParameterIndex(parameterIndex);
            parameterColumns[parameterIndex - 1].setNull(prow, sqlType, typeName);
            parameterFlag[parameterIndex - 1] = true;
        }

        public void setRef(int parameterIndex, Ref value) throws SQLException
        {
            checkParameterIndex(parameterIndex);
            parameterColumns[parameterIndex - 1].setRef(prow, value);
            parameterFlag[parameterIndex - 1] = true;
        }

        public void setTime(int parameterIndex, java.sql.Time value, Calendar cal)
            throws SQLException
        {
            checkParameterIndex(parameterIndex);
            parameterColumns[parameterIndex - 1].setTime(prow, value, cal);
            parameterFlag[parameterIndex - 1] = true;
        }

        public void setTimestamp(int parameterIndex, java.sql.Timestamp value, Calendar cal)
            throws SQLException
        {
            checkParameterIndex(parameterIndex);
            parameterColumns[parameterIndex - 1].setTimestamp(prow, value, cal);
            parameterFlag[parameterIndex - 1] = true;
        }


        /**
         * Resets every piece of batch state, including params, so the next single execute or batch
         * starts from an empty buffer.
         */
        protected void doClearBatch()
        {
            this.params = null;
            this.isBatch = false;
            this.executeCount = 0;
            if (batchedData != null) {
                batchedData.clear();
                batchedData = null;
            }

        }

        public void setURL(int parameterIndex, java.net.URL x) throws SQLException
        {
            checkParameterIndex(parameterIndex);
            parameterColumns[parameterIndex - 1].setURL(prow, x);
            parameterFlag[parameterIndex - 1] = true;
        }

        /**
         * Built from the current parameter columns, which are null for a statement without
         * parameters.
         */
        public ParameterMetaData getParameterMetaData() throws SQLException
        {
            checkOpen();
            return new ParameterMetaDataImpl(parameterColumns);
        }

	/**
	 * Checks that the statement is open first. The valid range is 1 to the parameter count; for
	 * example, with 3 parameters, index 4 fails with the detail "4, Valid is 1 to 3".
	 */
	void checkParameterIndex(int parix) throws SQLException
	{
	    checkOpen();
	    if (parameterColumns == null) {
		throw new DbException(DbException.NO_PARAMETERS);
	    }
	    if (parix < 1 || parix > parameterColumns.length) {
		throw new DbException(DbException.ILL_PAR_INDEX,
				      new StringBuffer().append("").append(parix).append(", Valid is 1 to ").append(parameterColumns.length).toString());
	    }
	}

        /**
         * Collects every unset index into one message, so with parameters 2 and 5 unset it reports
         * "index 2,5". On success it records the tuple's field count in parameterCount, which the
         * first LOB batch send passes to the server.
         */
        void checkParams() throws SQLException
        {
            String  notset = null;
            boolean test = true;

            checkOpen();

        if (prepareDescr.getPDS() == null) {
            parameterCount = 0;
            return;
        }

        for (int i = 0; i < parameterFlag.length; i++) {
            if (! parameterFlag[i]) {
                notset = (notset == null) ?
					  new String("index " + (i+1)) :
					  notset + (new String("," + (i+1)));
		test = false;
            }
        }

        if (! test) {
            throw new DbException(DbException.PAR_NOT_SET, notset);
        }

        parameterCount = prow.getFieldCount();
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("Parameter tuple:" + prow.toString());
        }
    }


    /**
     * ColumnAccessor callback that has no effect for parameters.
     */
    public void setWasNull(boolean wasNull) throws SQLException
    {
        // ignored
    }

    /**
     * Drops the server statement handle and flags the statement dirty, so the next execute
     * re-prepares it through checkDirty.
     */
    synchronized void markDirty()
    {
        statement = null;
        setDirty(true);
    }


    RPCQueryDescr getPrepareDescr()
    {
        return prepareDescr;
    }

    /**
     * Re-prepares from the stored SQL. init is not rerun, so the current columns, flags and tuple
     * carry over to the new preparation.
     */
    private void checkDirty() throws SQLException
    {
        if (isDirty()) {
            statement = null;
            prepareDescr = doPrepare(sql);
        }
    }

    /**
     * ColumnAccessor read of the value held for the 1-based parameter index, with the same index
     * checks as the setters.
     */
    protected Object getObject(int index) throws SQLException
    {
        checkParameterIndex(index);
        return parameterColumns[index-1].getObject(prow);
    }

    public String getSQL()
    {
        return sql;
    }

    /**
     * A statement still in open state 2 when finalized is torn down here instead of through close,
     * so it is not returned to the pool.
     */
    protected void finalize() throws SQLException {
        if (openState == 2) {
	    tearDown();
        }
    }

    /**
     * A prepared statement is pooled when its connection pools statements.
     */
    public boolean isPoolable() throws SQLException
    {
        checkOpen();
        return con.poolStatements();
    }

    /**
     * The JDBC 4 setters with a long length or for national characters forward to the setters
     * above. Streams without a length, and RowId and SQLXML values, are not supported.
     */
    public void setAsciiStream(int parameterIndex, InputStream inputStream, long length)
        throws SQLException
    {
        // The length is narrowed with an int cast, so values above Integer.MAX_VALUE wrap. For
        // example, 2147483648 becomes -2147483648 before the int setter sees it.
        setAsciiStream(parameterIndex, inputStream, (int) length);
    }

    public void setBinaryStream(int parameterIndex, InputStream inputStream, long length)
        throws SQLException
    {
        setBinaryStream(parameterIndex, inputStream, (int) length);
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length)
        throws SQLException
    {
        setCharacterStream(parameterIndex, reader, (int) length);
    }

    public void setBlob(int parameterIndex, InputStream inputStream, long length)
        throws SQLException
    {
        // A BLOB given as a stream is stored through the binary-stream setter of the parameter's
        // column.
        setBinaryStream(parameterIndex, inputStream, (int) length);
    }

    public void setNString(int parameterIndex, String value) throws SQLException
    {
        setString(parameterIndex, value);
    }

    public void setNCharacterStream(int parameterIndex, Reader reader, long length)
        throws SQLException
    {
        setCharacterStream(parameterIndex, reader, (int) length);
    }

    public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException
    {
        // This forwards to the length-less setCharacterStream, which throws NOT_IMPLEMENTED.
        setCharacterStream(parameterIndex, reader);
    }

    public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException
    {
        // An NClob is passed on as a Clob, since NClob extends Clob.
        setClob(parameterIndex, value);
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
        // Both Reader-based NClob setters forward to setClob variants that throw NOT_IMPLEMENTED.
        setClob(parameterIndex, reader, length);
    }

    public void setNClob(int parameterIndex, Reader reader) throws SQLException
    {
        setClob(parameterIndex, reader);
    }

    public void setAsciiStream(int parameterIndex, InputStream inputStream) throws SQLException
    {
        throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void setBinaryStream(int parameterIndex, InputStream inputStream) throws SQLException
    {
        throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
    {
        throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException
    {
        throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
        throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void setClob(int parameterIndex, Reader reader) throws SQLException
    {
        throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void setRowId(int parameterIndex, java.sql.RowId value) throws SQLException
    {
        throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void setSQLXML(int parameterIndex, java.sql.SQLXML value) throws SQLException
    {
        throw new DbException(DbException.NOT_IMPLEMENTED);
    }
}
