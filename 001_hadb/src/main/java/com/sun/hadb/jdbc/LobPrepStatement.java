/*
 * Wraps a driver prepared statement so that one parameter, the LOB column named by a LOBDescr, is
 * not stored inline. Its data goes as numbered chunks into a side table keyed by the row's
 * primary-key columns, and the main row's LOB column holds the total length. The constructor
 * parses the SQL with Query and prepares either a simple set of separate statements (the main one
 * plus select, insert, delete or update on the side table) or one combined multi-statement text
 * that joins the main INSERT or UPDATE with the chunk delete and the first chunk insert. Setters
 * route the LOB parameter into a LobExecutor kept in sourceobj and record some key values in
 * par_array; executeUpdate then dispatches on query_type and running_optimized to the do* methods,
 * which bind the side-table statements from those recorded values. Most other calls are forwarded
 * to the main statement, and every execute path first requires a manual-commit connection at
 * repeatable read or serializable.
 */
package com.sun.hadb.jdbc;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Implements PreparedStatement directly instead of extending the driver class, so each call is
 * redirected for the LOB parameter, forwarded to mps, or rejected with a DbException.
 */
public class LobPrepStatement implements PreparedStatement {
	
	private static final int MAXBATCHSIZE       = StatementImpl.MAX_BATCHED_DATA_SIZE;
	private static final int VARBINSIZE         = LobExecutor.VARBINSIZE;
	/**
	 * Integer division, so any part of the batch data limit smaller than one binary chunk is
	 * dropped from this count.
	 */
	private static final int BATCHELECOUNT      = MAXBATCHSIZE / VARBINSIZE;
	/**
	 * Sizes par_array; the recording setters write to par_array[parameterIndex-1], so an index
	 * above this throws ArrayIndexOutOfBoundsException after the value has already been passed to
	 * mps.
	 */
	private static final int MAX_NUMBER_OF_PARAMETERS = 30;

	/**
	 * Main statement; in optimized mode its text also contains the chunk delete and/or first chunk
	 * insert, so its parameter list runs past the user's own parameters.
	 */
	private PreparedStatementImpl mps;
	/**
	 * Inserts one chunk row: key columns, then sequence number, then data.
	 */
	private PreparedStatement ins_lpstmt;
	/**
	 * Deletes every chunk row for one key.
	 */
	private PreparedStatement del_lpstmt;
	/**
	 * Reads the chunk rows of one key in sequence order; passed to LobResultSet by executeQuery.
	 */
	private PreparedStatement sel_lpstmt;
	/**
	 * Writes the final LOB length into the main row after the chunks of a simple-mode insert.
	 */
	private PreparedStatement upd_lpstmt;
	private PreparedStatement ins_lpstmt_long;
	private PreparedStatement upd_lpstmt_long;
	private ConnectionImpl con;
	private LOBDescr lob_descr;
	private int lob_column_index;
	/**
	 * Copies of non-LOB parameter values, indexed by parameterIndex-1, from which the do* methods
	 * read the key values by KeyDescr column position. Only setInt, setLong, setString,
	 * setNString, setObject and setNull write here, so a key bound through another setter is read
	 * back as null.
	 */
	private Object[] par_array;
	private Query query;
	/**
	 * In simple mode this comes from the driver's prepare descriptor; in optimized mode from
	 * Query's own text check.
	 */
	private int query_type;
	
	// ----------------- LOB handling ----------------------
	public LobPrepStatement(ConnectionImpl con, String querystr, LOBDescr lob_descr) throws SQLException {
		this.con = con;
		this.lob_descr = lob_descr;
		// Parsing happens once here, counting '?' and ';' outside quotes; getParamCount and
		// isMultipleStatements only read the stored counts.
		query = new Query(querystr);

		// Every entry starts null, so a key that was never recorded binds as null.
		par_array = new Object[MAX_NUMBER_OF_PARAMETERS];
		for (int i = 0; i < par_array.length; i++) {
			par_array[i] = null;
		}

		// Text with more than one statement goes down the simple path, since the optimized path
		// appends its own statements after the user's text.
		if (!query.isMultipleStatements()) {
			int qtype = query.getQueryType();
			// getQueryType recognizes only SELECT, UPDATE and INSERT prefixes, so DELETE text
			// lands in default; only INSERT and UPDATE get the combined statement.
			switch (qtype) {
			case Query.SELECT:
				prepareSimple();
				break;
			case Query.INSERT:
				prepareOptimized();
				break;
			case Query.DELETE:
				prepareSimple();
				break;
			case Query.UPDATE:
				prepareOptimized();
				break;
			default:
				prepareSimple();
				break;
			}
		} else {
			prepareSimple();
		}
	}

	private void prepareSimple() throws SQLException {
		String ins_query = null;
		String del_query = null;
		String sel_query = null;
		String upd_query = null;
		String valuestr = null;
		
		// The user's text is prepared unchanged; in simple mode the side-table statements are
		// separate statements on the same connection.
		mps = (PreparedStatementImpl) con.prepareStatement(query.getQuery());
		// The type comes from the driver's prepare descriptor for the first statement, so DELETE
		// is recognized here even though Query does not report it.
		query_type = mps.getPrepareDescr().getPrep(0).getQryType();
		// SELECT needs the chunk select for reading; INSERT needs the chunk insert plus the length
		// update run afterwards; DELETE needs the chunk delete; UPDATE replaces chunks by deleting
		// and re-inserting. Any other type prepares no side statement.
		switch (query_type) {
		case Query.SELECT:
			sel_query = getSelectQuery(lob_descr);
			break;
		case Query.INSERT:
			ins_query = getInsertQuery(lob_descr);
			upd_query = getUpdateQuery(lob_descr);
			break;
		case Query.DELETE:
			del_query = getDeleteQuery(lob_descr);
			break;
		case Query.UPDATE:
			del_query = getDeleteQuery(lob_descr);
			ins_query = getInsertQuery(lob_descr);
			break;
		}

		// Clears all four before preparing, so a field stays null unless this query type needs it,
		// and later null checks in close and markDirty rely on that.
		upd_lpstmt = sel_lpstmt = del_lpstmt = ins_lpstmt = null;
		if (sel_query != null)
			sel_lpstmt = con.prepareStatement(sel_query);
		if (del_query != null)
			del_lpstmt = con.prepareStatement(del_query);
		if (ins_query != null)
			ins_lpstmt = con.prepareStatement(ins_query);
		if (upd_query != null)
			upd_lpstmt = con.prepareStatement(upd_query);
		
	}

	private void prepareOptimized() throws SQLException {

		// Set before the switch, so executeUpdate takes the optimized branch even if the default
		// case falls back to prepareSimple.
		running_optimized = true;
		StringBuffer sb = new StringBuffer();
		
		int qtype = query.getQueryType();
		query_type = qtype;
		
		switch (qtype) {
		// With user text "UPDATE t SET l = ?, a = ? WHERE id = ?" and key id, the text becomes
		// that statement, then "DELETE FROM t#0 WHERE id = ? ", then "INSERT INTO t#0 (id,
		// lob_seq_no, lob_data) VALUES (?, ?, ?)". Parameters 1-3 are the user's, 4 is the delete
		// key, 5 the insert key, 6 the sequence number and 7 the first chunk, matching the offsets
		// in doUpdateOpt.
		case Query.UPDATE:
			sb.append(query.toString());
			sb.append("; ");
			sb.append(getDeleteQuery(lob_descr));
			sb.append("; ");
			sb.append(getInsertQuery(lob_descr));
			mps = (PreparedStatementImpl) con.prepareStatement(sb.toString());
			break;
			
		// For an INSERT with three user parameters and one key, the chunk insert adds parameter 4
		// for the key, 5 for the sequence number and 6 for the first chunk, as doInsertOpt binds
		// them.
		case Query.INSERT:
			sb.append(query.toString());
			sb.append("; ");
			sb.append(getInsertQuery(lob_descr));
			mps = (PreparedStatementImpl) con.prepareStatement(sb.toString());
			break;
		default:
			prepareSimple();
		
		}
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void close() throws SQLException {
		// Side statements are closed before mps; close does not reset the fields, so any later
		// call on this object goes to closed statements.
		if (ins_lpstmt != null)
			ins_lpstmt.close();
		if (del_lpstmt != null)
			del_lpstmt.close();
		if (sel_lpstmt != null)
			sel_lpstmt.close();
		if (upd_lpstmt != null)
			upd_lpstmt.close();
		if (ins_lpstmt_long != null)
			ins_lpstmt_long.close();
		if (upd_lpstmt_long != null)
			upd_lpstmt_long.close();
		if (mps != null)
			mps.close();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setFetchDirection(int direction) throws SQLException {
		mps.setFetchDirection(direction);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public int getMaxFieldSize() throws SQLException {
		return mps.getMaxFieldSize();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setMaxFieldSize(int size) throws SQLException {
		mps.setMaxFieldSize(size);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void addBatch(String query) throws SQLException {
		// String-based execution and batching bypass the LOB handling, so they are refused.
		throw new DbException(DbException.OPERATION_NOT_SUPPORTED);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public boolean execute(String sql, int autoGeneratedKeys)
			throws SQLException {
		// The connection-state check runs first, so a wrong autocommit or isolation setting is
		// reported instead of the unsupported-operation error; the other string-based execute and
		// executeUpdate overloads below follow the same order.
		checkLobConState();
		throw new DbException(DbException.OPERATION_NOT_SUPPORTED);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public int executeUpdate(String sql, int[] columnIndexes)
			throws SQLException {
		checkLobConState();
		throw new DbException(DbException.OPERATION_NOT_SUPPORTED);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public boolean execute(String sql, int[] columnIndexes)
			throws SQLException {
		checkLobConState();
		throw new DbException(DbException.OPERATION_NOT_SUPPORTED);
		
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public int executeUpdate(String sql, String[] columnNames)
			throws SQLException {
		checkLobConState();
		throw new DbException(DbException.OPERATION_NOT_SUPPORTED);
		
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public boolean execute(String sql, String[] columnNames)
			throws SQLException {
		checkLobConState();
		throw new DbException(DbException.OPERATION_NOT_SUPPORTED);
		
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public int executeUpdate(String sql, int autoGeneratedKeys)
			throws SQLException {
		checkLobConState();
		throw new DbException(DbException.OPERATION_NOT_SUPPORTED);
		
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public ResultSet executeQuery() throws SQLException {
		checkLobConState();
		// The main query runs as written; the LOB column in its rows holds the stored length, not
		// the data.
		ResultSet rs = mps.executeQuery();
		if (rs == null)
			return null;
		// sel_lpstmt is prepared only when the driver reported a SELECT, otherwise it is null
		// here.
		return new LobResultSet(rs, lob_descr, sel_lpstmt);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public synchronized int executeUpdate() throws SQLException {

		long size = 0;
		checkLobConState();

		// running_optimized is set only by prepareOptimized, which the constructor calls for
		// INSERT and UPDATE text without multiple statements.
		if (running_optimized == true) {

			switch (query_type) {
			case Query.INSERT:
				size = doInsertOpt(lob_descr);
				break;
			case Query.DELETE:
				size = doDeleteOpt(lob_descr);
				break;
			case Query.UPDATE:
				size = doUpdateOpt(lob_descr);
				break;
			default:
				throw new DbException(DbException.OPERATION_NOT_SUPPORTED);
			}
			
		} else {
			
			switch (query_type) {
			case Query.INSERT:
				size = doInsert(lob_descr);
				break;
			case Query.DELETE:
				size = doDelete(lob_descr);
				break;
			case Query.UPDATE:
				size = doUpdate(lob_descr);
				break;
			default:
				throw new DbException(DbException.OPERATION_NOT_SUPPORTED);
			}
		}
		
		// Narrowing to int; the do* methods return 1 for simple insert and update, the driver's
		// count for simple delete, and the combined statement's count for optimized update.
		return (int)size;
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public int executeUpdate(String query) throws SQLException {
		checkLobConState();
		throw new DbException(DbException.OPERATION_NOT_SUPPORTED);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public ResultSet executeQuery(String query) throws SQLException {
		checkLobConState();
		throw new DbException(DbException.OPERATION_NOT_SUPPORTED);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void addBatch() throws SQLException {
		// Batching several rows is refused because each row's LOB needs its own chunk sequence.
		checkLobConState();
		throw new DbException(DbException.NO_BATCH_WITH_LOB);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public synchronized void clearParameters() throws SQLException {
		// Drops the LOB source too; par_array keeps its recorded values, so keys from the previous
		// execution remain available until they are set again.
		sourceobj = null;
		mps.clearParameters();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public ResultSetMetaData getMetaData() throws SQLException {
		return mps.getMetaData();

	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public ParameterMetaData getParameterMetaData() throws SQLException {
		return mps.getParameterMetaData();

	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setArray(int i, Array x) throws SQLException {
		// Pattern for the non-stream setters: the LOB parameter only accepts values that can be
		// chunked, so other types raise INVALID_CAST_FOR_LOB, and every other index is forwarded
		// to mps.
		if (isLobColumn(i))
			throw new DbException(DbException.INVALID_CAST_FOR_LOB);
		else
			mps.setArray(i, x);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	interface LobExecutor {
		int VARBINSIZE = 7000;
		int VARCHARSIZE = 3000;

		long remaining();

		int execute(PreparedStatement pstmt, int offset) throws SQLException;
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setAsciiStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		// The stream is only held here and read during executeUpdate, so it must stay open until
		// then.
		if (isLobColumn(parameterIndex)) {
			sourceobj = new LobAsciiStream(x, length);
		} else {
			mps.setAsciiStream(parameterIndex, x, length);

		}

	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setBigDecimal(int parameterIndex, BigDecimal x)
			throws SQLException {
		if (isLobColumn(parameterIndex))
			throw new DbException(DbException.INVALID_CAST_FOR_LOB);
		else
			mps.setBigDecimal(parameterIndex, x);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public synchronized void setBinaryStream(int parameterIndex, InputStream x,
			int length) throws SQLException {
		if (isLobColumn(parameterIndex)) {
			// A later LOB setter replaces this source; only the last one set is written.
			sourceobj = new LobBinaryStream(x, length);
		} else {
			mps.setBinaryStream(parameterIndex, x, length);
		}
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public synchronized void setBlob(int parameterIndex, Blob x)
			throws SQLException {
		if (isLobColumn(parameterIndex)) {
			// LobBlob reads the Blob's length and stream when constructed, so a failure surfaces
			// here rather than during executeUpdate.
			LobBlob lb = new LobBlob(x);
			if (lb.error != null)
				throw lb.error;
			sourceobj = lb;
		} else
			mps.setBlob(parameterIndex, x);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		if (isLobColumn(parameterIndex))
			throw new DbException(DbException.INVALID_CAST_FOR_LOB);
		else
			mps.setBoolean(parameterIndex, x);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setByte(int parameterIndex, byte x) throws SQLException {
		// A single byte is stored as a one-byte binary LOB through setBytes and setBinaryStream.
		if (isLobColumn(parameterIndex)) {
			byte[] bytes = new byte[1];
			bytes[0] = x;
			setBytes(parameterIndex, bytes);
		} else
			mps.setByte(parameterIndex, x);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		if (isLobColumn(parameterIndex)) {
			// The array length becomes the LOB length; a null array fails on x.length, so setNull
			// is the way to clear the LOB.
			setBinaryStream(parameterIndex, new ByteArrayInputStream(x), x.length);
		} else
			mps.setBytes(parameterIndex, x);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public synchronized void setCharacterStream(int parameterIndex,
			Reader reader, int length) throws SQLException {
		if (isLobColumn(parameterIndex)) {
			sourceobj = new LobCharacterStream(reader, length);
		} else {
			mps.setCharacterStream(parameterIndex, reader, length);
		}

	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public synchronized void setClob(int i, Clob x) throws SQLException {
		if (isLobColumn(i)) {
			// As with setBlob, the Clob's length and stream are taken now and any SQLException
			// from that is rethrown here.
			LobClob lc = new LobClob(x);
			if (lc.error != null)
				throw lc.error;
			sourceobj = lc;
		} else
			mps.setClob(i, x);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setDate(int parameterIndex, Date x) throws SQLException {
		if (isLobColumn(parameterIndex))
			throw new DbException(DbException.INVALID_CAST_FOR_LOB);
		else
			mps.setDate(parameterIndex, x);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setDate(int parameterIndex, Date x, Calendar cal)
			throws SQLException {
		if (isLobColumn(parameterIndex))
			throw new DbException(DbException.INVALID_CAST_FOR_LOB);
		else
			mps.setDate(parameterIndex, x, cal);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setDouble(int parameterIndex, double x) throws SQLException {
		if (isLobColumn(parameterIndex))
			throw new DbException(DbException.INVALID_CAST_FOR_LOB);
		else
			mps.setDouble(parameterIndex, x);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setFloat(int parameterIndex, float x) throws SQLException {
		if (isLobColumn(parameterIndex))
			throw new DbException(DbException.INVALID_CAST_FOR_LOB);
		else
			mps.setFloat(parameterIndex, x);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setInt(int parameterIndex, int x) throws SQLException {
		if (isLobColumn(parameterIndex))
			throw new DbException(DbException.INVALID_CAST_FOR_LOB);
		else
			mps.setInt(parameterIndex, x);
		// Reached only when mps accepted the value, since the LOB index throws before this line.
		par_array[parameterIndex-1] = new Integer(x);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setLong(int parameterIndex, long x) throws SQLException {
		if (isLobColumn(parameterIndex))
			throw new DbException(DbException.INVALID_CAST_FOR_LOB);
		else
			mps.setLong(parameterIndex, x);
		par_array[parameterIndex-1] = new Long(x);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public synchronized void setNull(int parameterIndex, int sqlType)
			throws SQLException {
		// For the LOB index no value reaches mps; a null source makes simple mode store length 0
		// with no chunks and optimized mode store one empty chunk.
		if (isLobColumn(parameterIndex)) {
			sourceobj = null;
		} else {
			mps.setNull(parameterIndex, sqlType);
			// Clears the recorded value so a null key is bound as null on the side-table
			// statements.
			par_array[parameterIndex-1] = null;
		}
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public synchronized void setNull(int parameterIndex, int sqlType,
			String typeName) throws SQLException {
		if (isLobColumn(parameterIndex)) {
			sourceobj = null;
		} else {
			mps.setNull(parameterIndex, sqlType, typeName);
			par_array[parameterIndex-1] = null;
		}
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setObject(int parameterIndex, Object x) throws SQLException {
		if (isLobColumn(parameterIndex))
			throw new DbException(DbException.INVALID_CAST_FOR_LOB);
		else
			mps.setObject(parameterIndex, x);
		// The recorded object is later bound with the type from parameter metadata, not with any
		// type passed here.
		par_array[parameterIndex-1] = x;
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setObject(int parameterIndex, Object x, int targetSqlType)
			throws SQLException {
		if (isLobColumn(parameterIndex))
			throw new DbException(DbException.INVALID_CAST_FOR_LOB);
		else
			mps.setObject(parameterIndex, x, targetSqlType);
		par_array[parameterIndex-1] = x;
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setObject(int parameterIndex, Object x, int targetSqlType,
			int scale) throws SQLException {
		if (isLobColumn(parameterIndex))
			throw new DbException(DbException.INVALID_CAST_FOR_LOB);
		else
			mps.setObject(parameterIndex, x, targetSqlType, scale);
		par_array[parameterIndex-1] = x;
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setRef(int i, Ref x) throws SQLException {
		if (isLobColumn(i))
			throw new DbException(DbException.INVALID_CAST_FOR_LOB);
		else
			mps.setRef(i, x);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setShort(int parameterIndex, short x) throws SQLException {
		// setShort forwards without recording, so a key column set this way is not available to
		// the side-table statements.
		if (isLobColumn(parameterIndex))
			throw new DbException(DbException.INVALID_CAST_FOR_LOB);
		else
			mps.setShort(parameterIndex, x);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setString(int parameterIndex, String x) throws SQLException {
		if (isLobColumn(parameterIndex))
			throw new DbException(DbException.INVALID_CAST_FOR_LOB);
		else
			mps.setString(parameterIndex, x);
		par_array[parameterIndex-1] = x;
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setTime(int parameterIndex, Time x) throws SQLException {
		if (isLobColumn(parameterIndex))
			throw new DbException(DbException.INVALID_CAST_FOR_LOB);
		else
			mps.setTime(parameterIndex, x);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setTime(int parameterIndex, Time x, Calendar cal)
			throws SQLException {
		if (isLobColumn(parameterIndex))
			throw new DbException(DbException.INVALID_CAST_FOR_LOB);
		else
			mps.setTime(parameterIndex, x, cal);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public int[] executeBatch() throws SQLException {
		// Batch execution is refused like addBatch, so clearBatch below has nothing of this
		// object's to clear.
		throw new DbException(DbException.OPERATION_NOT_SUPPORTED);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setTimestamp(int parameterIndex, Timestamp x)
			throws SQLException {
		if (isLobColumn(parameterIndex))
			throw new DbException(DbException.INVALID_CAST_FOR_LOB);
		else
			mps.setTimestamp(parameterIndex, x);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
			throws SQLException {
		if (isLobColumn(parameterIndex))
			throw new DbException(DbException.INVALID_CAST_FOR_LOB);
		else
			mps.setTimestamp(parameterIndex, x, cal);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setUnicodeStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		if (isLobColumn(parameterIndex)) {
			// For the LOB column the stream is taken as raw binary data, with length counted in
			// bytes.
			setBinaryStream(parameterIndex, x, length);
		} else
			mps.setUnicodeStream(parameterIndex, x, length);

	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setURL(int parameterIndex, URL x) throws SQLException {
		if (isLobColumn(parameterIndex))
			throw new DbException(DbException.INVALID_CAST_FOR_LOB);
		else
			mps.setURL(parameterIndex, x);
	}
	
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public int getResultSetConcurrency() throws SQLException {
		return mps.getResultSetConcurrency();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public boolean execute() throws SQLException {
		// Only executeQuery and executeUpdate implement the LOB protocol; the generic execute
		// methods are refused.
		throw new DbException(DbException.NOT_IMPLEMENTED);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public boolean execute(String query) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void cancel() throws SQLException {
		mps.cancel();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void clearBatch() throws SQLException {
		mps.clearBatch();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void clearWarnings() throws SQLException {
		mps.clearWarnings();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public Connection getConnection() throws SQLException {
		return mps.getConnection();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public int getFetchDirection() throws SQLException {
		return mps.getFetchDirection();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public int getFetchSize() throws SQLException {
		return mps.getFetchSize();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public ResultSet getGeneratedKeys() throws SQLException {
		return mps.getGeneratedKeys();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public int getMaxRows() throws SQLException {
		return mps.getMaxRows();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public boolean getMoreResults() throws SQLException {
		return mps.getMoreResults();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public boolean getMoreResults(int current) throws SQLException {
		return mps.getMoreResults(current);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public int getQueryTimeout() throws SQLException {
		return mps.getQueryTimeout();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public ResultSet getResultSet() throws SQLException {
		return mps.getResultSet();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public int getResultSetHoldability() throws SQLException {
		return mps.getResultSetHoldability();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public int getResultSetType() throws SQLException {
		return mps.getResultSetType();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public int getUpdateCount() throws SQLException {
		return mps.getUpdateCount();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public SQLWarning getWarnings() throws SQLException {
		return mps.getWarnings();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setCursorName(String name) throws SQLException {
		mps.setCursorName(name);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setEscapeProcessing(boolean enable) throws SQLException {
		mps.setEscapeProcessing(enable);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setFetchSize(int rows) throws SQLException {
		mps.setFetchSize(rows);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setMaxRows(int max) throws SQLException {
		mps.setMaxRows(max);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	public void setQueryTimeout(int seconds) throws SQLException {
		mps.setQueryTimeout(seconds);
	}
	// ---------------------------------------------------------
	// JDBC 4: forwarded like the methods above. The LOB column needs its length up front, so
	// streams without a length are not supported.
	// ---------------------------------------------------------
	public boolean isClosed() throws SQLException {
		// The state is that of the main statement only; side statements are not consulted.
		return mps.isClosed();
	}
	public boolean isPoolable() throws SQLException {
		return mps.isPoolable();
	}
	public void setPoolable(boolean poolable) throws SQLException {
		mps.setPoolable(poolable);
	}
	public void closeOnCompletion() throws SQLException {
		mps.closeOnCompletion();
	}
	public boolean isCloseOnCompletion() throws SQLException {
		return mps.isCloseOnCompletion();
	}
	/**
	 * Long lengths are cast to int, so a length above Integer.MAX_VALUE wraps; for example
	 * 3000000000 becomes -1294967296, and a negative remaining count produces no chunks.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, long length)
			throws SQLException {
		setAsciiStream(parameterIndex, x, (int) length);
	}
	public void setBinaryStream(int parameterIndex, InputStream x, long length)
			throws SQLException {
		setBinaryStream(parameterIndex, x, (int) length);
	}
	public void setCharacterStream(int parameterIndex, Reader reader, long length)
			throws SQLException {
		setCharacterStream(parameterIndex, reader, (int) length);
	}
	public void setBlob(int parameterIndex, InputStream x, long length)
			throws SQLException {
		// A Blob given as a stream follows the binary stream path with its length.
		setBinaryStream(parameterIndex, x, (int) length);
	}
	public void setClob(int parameterIndex, Reader reader, long length)
			throws SQLException {
		setCharacterStream(parameterIndex, reader, (int) length);
	}
	public void setNString(int parameterIndex, String x) throws SQLException {
		// National strings take the ordinary string path, including the LOB rejection and the
		// par_array record.
		setString(parameterIndex, x);
	}
	public void setNCharacterStream(int parameterIndex, Reader reader, long length)
			throws SQLException {
		setCharacterStream(parameterIndex, reader, (int) length);
	}
	/**
	 * NClob extends Clob, so it goes through LobClob on the LOB column.
	 */
	public void setNClob(int parameterIndex, NClob x) throws SQLException {
		setClob(parameterIndex, x);
	}
	public void setNClob(int parameterIndex, Reader reader, long length)
			throws SQLException {
		setClob(parameterIndex, reader, length);
	}
	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		// Forwarded with no LOB-column check and not recorded in par_array.
		mps.setRowId(parameterIndex, x);
	}
	public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
		mps.setSQLXML(parameterIndex, x);
	}
	/**
	 * Without a length the chunk count and the stored length are unknown before reading, so these
	 * overloads are refused.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		throw new DbException(DbException.OPERATION_NOT_SUPPORTED);
	}
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		throw new DbException(DbException.OPERATION_NOT_SUPPORTED);
	}
	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		throw new DbException(DbException.OPERATION_NOT_SUPPORTED);
	}
	public void setBlob(int parameterIndex, InputStream x) throws SQLException {
		throw new DbException(DbException.OPERATION_NOT_SUPPORTED);
	}
	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		throw new DbException(DbException.OPERATION_NOT_SUPPORTED);
	}
	public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		throw new DbException(DbException.OPERATION_NOT_SUPPORTED);
	}
	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		throw new DbException(DbException.OPERATION_NOT_SUPPORTED);
	}
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Returns this object when it matches the interface, otherwise asks the main statement.
		return iface.isInstance(this) ? iface.cast(this) : mps.unwrap(iface);
	}
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this) || mps.isWrapperFor(iface);
	}

	// ---------------------------------------------------------
	// ---------------------------------------------------------
	void markDirty() {
		if (mps != null)
			mps.markDirty();
		if (ins_lpstmt != null)
			((PreparedStatementImpl) ins_lpstmt).markDirty();
		if (del_lpstmt != null)
			((PreparedStatementImpl) del_lpstmt).markDirty();
		if (sel_lpstmt != null)
			((PreparedStatementImpl) sel_lpstmt).markDirty();
 	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	private static String buildWhere(KeyDescr primary_keys) {
		// Keys a and b give "a = ?  AND b = ? ", so key parameters appear in KeyDescr order and
		// the binding loops use i+1 for key i.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < primary_keys.size(); i++) {
			sb.append(primary_keys.getColumnName(i));
			sb.append(" = ? ");
			if (i < primary_keys.size() - 1)
				sb.append(" AND ");
		}
		return sb.toString();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	private static String getPrimaryKeysString(KeyDescr primary_keys) {
		// Keys a and b give "a, b", used for the column list and the ORDER BY.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < primary_keys.size(); i++) {
			sb.append(primary_keys.getColumnName(i));
			if (i < primary_keys.size() - 1)
				sb.append(", ");
		}
		return sb.toString();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	private static String getPrimaryKeysAsQuestionMarks(KeyDescr primary_keys) {
		// Two keys give "?,?", one placeholder per key column in the same order as
		// getPrimaryKeysString.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < primary_keys.size(); i++) {
			sb.append('?');
			if (i < primary_keys.size() - 1)
				sb.append(',');
		}
		return sb.toString();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	private boolean isLobColumn(int parameterIndex) {
		// Compares the 1-based parameter index with the descriptor's LOB column, so that value is
		// a parameter position in the user's statement.
		return parameterIndex == lob_descr.getLOBColumn();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	private long doInsert(LOBDescr lob_descr) throws SQLException {
		ins_lpstmt.clearParameters();
		KeyDescr kd = lob_descr.getKeyDescr();
		ParameterMetaData pmd = ins_lpstmt.getParameterMetaData();
		// Placeholder length so the main row exists before its chunks; the update below overwrites
		// it.
		mps.setLong(lob_descr.getLOBColumn(), 0);
		mps.executeUpdate();

		// After the loop i equals the number of keys, the offset after which sequence number and
		// data follow in the chunk insert.
		int i; // needed later
		for (i = 0; i < kd.size(); i++) {
			int index = kd.getColumnPos(i);
			kd.getColumnName(i);
			// The chunk insert's first parameters are the keys, so its metadata at i+1 gives key
			// i's type.
			int type = pmd.getParameterType(i + 1);
			ins_lpstmt.setObject(i + 1, par_array[index - 1], type);
			// The length update has the length at parameter 1, so its keys start at 2.
			upd_lpstmt.setObject(i + 2, par_array[index - 1], type);
		}
		long len = doTheActualInsert(ins_lpstmt, i);
		// The length returned is the one measured before any chunk was consumed.
		upd_lpstmt.setLong(1, len);
		upd_lpstmt.executeUpdate();

		// Always 1, regardless of the update count reported for the main insert.
		return 1;
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	private long doTheActualInsert(PreparedStatement pstmt, int offset)
			throws SQLException {
		int batchcount = 0;
		int updatecount = 0, seq = 0;

		if (sourceobj == null)
			return 0;
		// Taken before the loop because each execute lowers remaining.
		long loblen = sourceobj.remaining();

		// Chunks are sent in batches of four until the source is exhausted
		while (true) {
			// A 30000-byte binary LOB gives a first batch of four 7000-byte chunks (sequence 0-3)
			// and a second batch of one 2000-byte chunk (sequence 4); the third pass adds nothing
			// and leaves the loop.
			while (sourceobj.remaining() > 0 && batchcount < 4) {
				pstmt.setInt(offset + 1, seq);
				sourceobj.execute(pstmt, offset + 2);
				pstmt.addBatch();
				seq++;
				batchcount++;
			}

			if (batchcount <= 0)
				break;

			// Both callers pass ins_lpstmt, so executing it runs the batch built on pstmt.
			int updatecounts[] = ins_lpstmt.executeBatch();
			for (int j = 0; j < updatecounts.length; j++) {
				updatecount += updatecounts[j];
			}
			batchcount = 0;
		}

		return loblen;
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	private static LOBDescr getUpdateDeleteDescriptor(LOBDescr ld) {

		if (ld == null)
			return null;

		LOBDescr lob_descr = new LOBDescr();
		KeyDescr kd = ld.getKeyDescr();
		int high = 10000;
		for (int i = 0; i < kd.size(); i++) {
			int index = kd.getColumnPos(i);
			if (index < high)
				high = index;
		}
		lob_descr.setTableName(ld.getTableName());
		lob_descr.setLOBColumn(ld.getLOBColumnName(), ld.getLOBColumn());
		return lob_descr;
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	private int doDelete(LOBDescr lob_descr) throws SQLException {
		del_lpstmt.clearParameters();
		KeyDescr kd = lob_descr.getKeyDescr();
		ParameterMetaData pmd = del_lpstmt.getParameterMetaData();

		for (int i = 0; i < kd.size(); i++) {
			int index = kd.getColumnPos(i);
			kd.getColumnName(i);
			int type = pmd.getParameterType(i + 1);
			// Key types come from the delete statement's own metadata, whose parameters are
			// exactly the keys in order.
			del_lpstmt.setObject(i + 1, par_array[index - 1], type);
		}
		// The main delete runs first and its count is returned; the chunk delete runs even when
		// that count is 0.
		int count = mps.executeUpdate();
		del_lpstmt.executeUpdate();

		return count;
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	private int doUpdate(LOBDescr lob_descr) throws SQLException {
		del_lpstmt.clearParameters();
		ins_lpstmt.clearParameters();

		KeyDescr kd = lob_descr.getKeyDescr();
		ParameterMetaData pmd_mps = mps.getParameterMetaData();
		// Placeholder length for the first run of the main update; it is overwritten by the second
		// run.
		mps.setInt(lob_descr.getLOBColumn(), 0);
		mps.executeUpdate();

		// needed later
		int i = 0;
		for (i = 0; i < kd.size(); i++) {
			int index = kd.getColumnPos(i);
			kd.getColumnName(i);
			// Types are read from the main statement at the key's own parameter position, since
			// the key values came from those positions.
			int type = pmd_mps.getParameterType(index);
			del_lpstmt.setObject(i + 1, par_array[index - 1], type);
			ins_lpstmt.setObject(i + 1, par_array[index - 1], type);
		}

		// Old chunks go before new ones are inserted, so sequence numbers restart at 0 without
		// colliding.
		del_lpstmt.executeUpdate();
		long len = doTheActualInsert(ins_lpstmt, i);
		// The main statement keeps its other parameters, so running it again only changes the LOB
		// column.
		mps.setLong(lob_descr.getLOBColumn(), len);
		mps.executeUpdate();

		return 1;
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	private int doDeleteOpt(LOBDescr lob_descr) {
		return 0;
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	private int doInsertOpt(LOBDescr lob_descr) throws SQLException {
		int ins_offset;
		int ins_rc, ins_seq = 0;

		// With no LOB bound, an empty value is stored. The full length is taken before any chunk
		// is consumed and is written into the main row.
		if (sourceobj == null)
			sourceobj = new LobBinaryStream(new ByteArrayInputStream(new byte[0]), 0);
		// Length measured before the first chunk is consumed and written into the main row.
		long len = sourceobj.remaining();
		// The user's own '?' count; all side-table parameters are numbered after it.
		int pcount = query.getParamCount();
		ParameterMetaData pmd_mps = mps.getParameterMetaData();

		// The main table's LOB column holds the LOB length
		mps.setLong(lob_descr.getLOBColumn(), len);

		// Key parameters for the first chunk insert
		KeyDescr kd = lob_descr.getKeyDescr();
		int kdsize = kd.size();
		for (int i = 0; i < kdsize; i++) {
			int index = kd.getColumnPos(i);
			kd.getColumnName(i);
			int type = pmd_mps.getParameterType(index);
			// The first chunk insert's key placeholders follow the user's parameters, at pcount+1
			// onwards.
			mps.setObject(pcount + i + 1, par_array[index - 1], type);
		}

		// Sequence number and data of the first chunk
		ins_offset = kdsize + pcount + 1;
		mps.setInt(ins_offset, ins_seq++);
		sourceobj.execute(mps, ins_offset + 1);
		ins_rc = mps.executeUpdate();

		// Insert the remaining chunks
		if (sourceobj.remaining() > 0) {
			if (ins_lpstmt == null) {
				String ins_qry = getInsertQuery(lob_descr);
				ins_lpstmt = con.prepareStatement(ins_qry);
			}
			updateLobLoop(ins_lpstmt, lob_descr, sourceobj);
		}

		return 1;
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	private int doUpdateOpt(LOBDescr lob_descr) throws SQLException {
		int ins_offset;

		if (sourceobj == null)
			sourceobj = new LobBinaryStream(new ByteArrayInputStream(new byte[0]), 0);
		long len = sourceobj.remaining();
		int pcount = query.getParamCount();
		ParameterMetaData pmd_mps = mps.getParameterMetaData();

		// The main table's LOB column holds the LOB length
		mps.setLong(lob_descr.getLOBColumn(), len);

		// Key parameters for the chunk delete and the first chunk insert
		KeyDescr kd = lob_descr.getKeyDescr();
		int kdsize = kd.size();
		int i; // needed later
		// Each key is bound twice, once for the chunk delete at pcount+i+1 and once for the chunk
		// insert at kdsize+pcount+i+1.
		for (i = 0; i < kdsize; i++) {
			int index = kd.getColumnPos(i);
			int type = pmd_mps.getParameterType(index);
			mps.setObject(pcount + i + 1, par_array[index - 1], type);
			mps.setObject(kdsize + pcount + i + 1, par_array[index - 1], type);
		}

		// Sequence number and data of the first chunk
		ins_offset = kdsize + pcount + i + 1;
		mps.setInt(ins_offset, 0);
		sourceobj.execute(mps, ins_offset + 1);

		// Execute the Query
		int update_count = mps.executeUpdate();
		// The chunk delete and insert in the combined text run even when no main row matched, so
		// the chunk they inserted is removed again.
		if (update_count == 0) {
			// No row was updated: remove the chunk that was inserted anyway
			String del_qry = getDeleteQuery(lob_descr);
			// Prepared for this case only and closed right after use.
			PreparedStatement pstmt = con.prepareStatement(del_qry);
			for (i = 0; i < kdsize; i++) {
				int index = kd.getColumnPos(i);
				int type = pmd_mps.getParameterType(index);
				pstmt.setObject(i + 1, par_array[index - 1], type);
			}
			pstmt.executeUpdate();
			pstmt.close();
		} else if (sourceobj.remaining() > 0) {
			// Insert the remaining chunks
			if (ins_lpstmt == null) {
				String ins_qry = getInsertQuery(lob_descr);
				ins_lpstmt = con.prepareStatement(ins_qry);
			}
			updateLobLoop(ins_lpstmt, lob_descr, sourceobj);
		}

		return update_count;
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	private int updateLobLoop(PreparedStatement pstmt, LOBDescr ld,
			LobExecutor lobobj) throws SQLException {
		KeyDescr kd = ld.getKeyDescr();
		ParameterMetaData pmd_mps = mps.getParameterMetaData();
		int kdsize = kd.size();
		for (int i = 0; i < kdsize; i++) {
			int index = kd.getColumnPos(i);
			kd.getColumnName(i);
			int type = pmd_mps.getParameterType(index);
			pstmt.setObject(i + 1, par_array[index - 1], type);
		}
		lobobj.remaining();
		// Keys occupy parameters 1..kdsize, so offset+1 is the sequence number and offset+2 the
		// data.
		int seq = 1, batchcount = 0, updatecount = 0, offset = kdsize;

		// Chunks are sent in batches of four until the source is exhausted
		while (true) {
			// A 20000-byte binary LOB sends 7000 bytes as chunk 0 in the combined statement, then
			// chunks 1 (7000) and 2 (6000) in one batch here.
			while (lobobj.remaining() > 0 && batchcount < 4) {
				ins_lpstmt.setInt(offset + 1, seq);
				lobobj.execute(ins_lpstmt, offset + 2);
				ins_lpstmt.addBatch();
				seq++;
				batchcount++;
			}

			if (batchcount <= 0)
				break;

			int updatecounts[] = ins_lpstmt.executeBatch();
			for (int j = 0; j < updatecounts.length; j++) {
				updatecount += updatecounts[j];
			}
			batchcount = 0;
		}
		
		// Returns 0 whatever the batch counts were.
		return 0;
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	private void checkLobConState() throws SQLException {
		// LOB operations need a manual-commit transaction at repeatable read or serializable
		int transiso = con.getTransactionIsolation();
		boolean autocommit = con.getAutoCommit();
		// Any other combination throws, for example autocommit on at serializable, or autocommit
		// off at read committed.
		if (autocommit == false) {
			if (transiso == Connection.TRANSACTION_REPEATABLE_READ
					|| transiso == Connection.TRANSACTION_SERIALIZABLE) 
				return;
		}
		throw new DbException(DbException.LOB_INVALID_CON_STATE);
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	// LOB data is kept in chunks in a side table named "<table>#0"
	private static String getSupportingTable(LOBDescr lob_descr) {
		// A table named orders gives orders#0.
		StringBuffer sb = new StringBuffer(lob_descr.getTableName());
		sb.append("#0");
		return sb.toString();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	private static String getSelectQuery(LOBDescr lob_descr) {
		// Key id on table t gives "SELECT * FROM t#0 WHERE id = ?  ORDER BY id, lob_seq_no",
		// returning one key's chunks in sequence order.
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM ");
		sb.append(getSupportingTable(lob_descr));
		sb.append(" WHERE ");
		sb.append(buildWhere(lob_descr.getKeyDescr()));
		sb.append(" ORDER BY ");
		sb.append(getPrimaryKeysString(lob_descr.getKeyDescr()));
		sb.append(", lob_seq_no");
		return sb.toString();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	private static String getInsertQuery(LOBDescr lob_descr) {
		// Key id on table t gives "INSERT INTO t#0 (id, lob_seq_no, lob_data) VALUES (?, ?, ?)";
		// keys first, then sequence number, then data, which is the order the chunk loops bind.
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ");
		sb.append(getSupportingTable(lob_descr));
		sb.append(" (");
		sb.append(getPrimaryKeysString(lob_descr.getKeyDescr()));
		sb.append(", lob_seq_no, lob_data) VALUES (");
		sb.append(getPrimaryKeysAsQuestionMarks(lob_descr.getKeyDescr()));
		sb.append(", ?, ?)");
		return sb.toString();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	private static String getDeleteQuery(LOBDescr lob_descr) {
		// Matches every chunk row of one key, whatever its sequence number.
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM ");
		sb.append(getSupportingTable(lob_descr));
		sb.append(" WHERE ");
		sb.append(buildWhere(lob_descr.getKeyDescr()));
		return sb.toString();
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	private static String getUpdateQuery(LOBDescr lob_descr) {
		// Key id, table t and LOB column doc give "UPDATE t SET doc = ? WHERE id = ? ", length at
		// parameter 1 and keys after it.
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append(lob_descr.getTableName());
		sb.append(" SET ");
		sb.append(lob_descr.getLOBColumnName());
		sb.append(" = ? WHERE ");
		sb.append(buildWhere(lob_descr.getKeyDescr()));
		return sb.toString();
	}

	// ---------------------------------------------------------
	// ---------------------------------------------------------
	static class Query {
		private String qry;
		private int param_count;
		private int statement_count;

		public final static int SELECT = 1;
		public final static int INSERT = 2;
		public final static int DELETE = 3;
		public final static int UPDATE = 4;

		public Query(String query) {
			param_count = 0;
			// Starts at one and each ';' outside quotes adds one, so a trailing ';' alone already
			// makes the text count as multiple statements.
			statement_count = 1;
			qry = query;
			parse();
		}

		public int getQueryType() {
			if (qry == null)
				return 0;
			// Trims the stored text in place, so getQuery returns the trimmed text once this has
			// run.
			qry = qry.trim();
			// Case-insensitive prefix match on the leading keyword; text such as DELETE or a null
			// query returns 0.
			if (qry.regionMatches(true, 0, "SELECT", 0, "SELECT".length())) {
				return SELECT;
			} else if (qry.regionMatches(true, 0, "UPDATE", 0,
					"UPDATE".length())) {
				return UPDATE;
			} else if (qry.regionMatches(true, 0, "INSERT", 0,
					"INSERT".length())) {
				return INSERT;
			}

			return 0;
		}

		public int getParamCount() {
			return param_count;
		}

		/**
		 * True for any count above one, including text whose only ';' is at the end.
		 */
		public boolean isMultipleStatements() {
			if (statement_count == 1)
				return false;
			else
				return true;
		}

		private void parse() {
			boolean instring = false;
			boolean insquote = false;
			if (qry == null)
				return;

			for (int i = 0; i < qry.length(); i++) {
				// "INSERT INTO t VALUES (?, 'a;?')" counts one parameter and one statement, since
				// the ';' and second '?' sit inside single quotes.
				char c = qry.charAt(i);
				// Double and single quotes toggle skipping, so a '?' or ';' inside a quoted
				// identifier or literal is not counted.
				if (c == '"' && !insquote) {
					// A double quote is ignored while inside single quotes and vice versa, so
					// "'say \"x\"'" keeps the scan inside the literal.
					instring = !instring;
				} else if (c == '\'' && !instring) {
					insquote = !insquote;
				} else {
					if (instring == true || insquote == true)
						continue;
					if (c == '?') {
						param_count++;
					} else if (c == ';') {
						statement_count++;
					}
				}
			}
		}

		public String getQuery() {
			return qry;
		}

		public String toString() {
			return getQuery();
		}
	}

	// ---------------------------------------------------------
	// ---------------------------------------------------------
	class LobBinaryStream implements LobExecutor {
		private long remains;
		private InputStream ds;

		public LobBinaryStream(InputStream ds, int length) {
			remains = length;
			this.ds = ds;
		}
		// ---------------------------------------------------------
		// ---------------------------------------------------------
		public long remaining() {
			return remains;
		}
		// ---------------------------------------------------------
		// ---------------------------------------------------------
		public int execute(PreparedStatement pstmt, int offset)
				throws SQLException {
			// Remaining 15000 binds 7000 and leaves 8000; then 7000 leaves 1000; then 1000 leaves
			// 0.
			int len = (remains > VARBINSIZE) ? VARBINSIZE : (int) remains;
			pstmt.setBinaryStream(offset, ds, len);
			remains -= len;
			return 0;
		}
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	class LobAsciiStream implements LobExecutor {
		private long remains;
		private InputStream ds;

		public LobAsciiStream(InputStream ds, int length) {
			remains = length;
			this.ds = ds;
		}
		// ---------------------------------------------------------
		// ---------------------------------------------------------
		public long remaining() {
			return remains;
		}
		// ---------------------------------------------------------
		// ---------------------------------------------------------
		public int execute(PreparedStatement pstmt, int offset)
				throws SQLException {
			int len = (remains > VARBINSIZE) ? VARBINSIZE : (int) remains;
			pstmt.setAsciiStream(offset, ds, len);
			remains -= len;
			return 0;
		}
	}

	// ---------------------------------------------------------
	// ---------------------------------------------------------
	class LobCharacterStream implements LobExecutor {
		private long remains;
		private Reader ds;

		public LobCharacterStream(Reader ds, int length) {
			remains = length;
			this.ds = ds;
		}
		// ---------------------------------------------------------
		// ---------------------------------------------------------
		public long remaining() {
			return remains;
		}
		// ---------------------------------------------------------
		// ---------------------------------------------------------
		public int execute(PreparedStatement pstmt, int offset)
				throws SQLException {
			int len = (remains > VARCHARSIZE) ? VARCHARSIZE
					: (int) remains;
			pstmt.setCharacterStream(offset, ds, len);
			remains -= len;
			return 0;
		}
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	class LobBlob implements LobExecutor {
		private Blob blob;
		private InputStream in;
		private long remains;
		private SQLException error;

		public LobBlob(Blob b) {
			blob = b;
			if (b != null) {
				try {
					// If the length or the stream cannot be read, the error is kept and reported
					// by setBlob. A null Blob is empty.
					remains = b.length();
					in = b.getBinaryStream();
				} catch (SQLException e) {
					remains = 0;
					error = e;
				}
			} else
				remains = 0;
		}
		// ---------------------------------------------------------
		// ---------------------------------------------------------
		public long remaining() {
			return remains;
		}
		// ---------------------------------------------------------
		// ---------------------------------------------------------
		public int execute(PreparedStatement pstmt, int offset)
				throws SQLException {
			// Chunked like LobBinaryStream from the stream taken at construction.
			int len = (remains > VARBINSIZE) ? VARBINSIZE : (int) remains;
			pstmt.setBinaryStream(offset, in, len);
			remains -= len;
			return 0;
		}
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	class LobClob implements LobExecutor {
		private Clob clob;
		private InputStream in;
		private long remains;
		private SQLException error;

		public LobClob(Clob c) {
			clob = c;
			if (c != null) {
				try {
					remains = c.length();
					in = c.getAsciiStream();
				} catch (SQLException e) {
					remains = 0;
					error = e;
				}
			} else
				remains = 0;
		}
		// ---------------------------------------------------------
		// ---------------------------------------------------------
		public long remaining() {
			return remains;
		}
		// ---------------------------------------------------------
		// ---------------------------------------------------------
		public int execute(PreparedStatement pstmt, int offset)
				throws SQLException {
			int len = (remains > VARBINSIZE) ? VARBINSIZE : (int) remains;
			pstmt.setAsciiStream(offset, in, len);
			remains -= len;
			return 0;
		}
	}
	// ---------------------------------------------------------
	// ---------------------------------------------------------
	// Data member to support protocol with lob
	private boolean running_optimized = false;
	/**
	 * The current LOB value; null means none, set by the LOB setters and cleared by setNull on the
	 * LOB index and by clearParameters. Executing consumes it, so running executeUpdate again
	 * without setting the LOB again stores length 0.
	 */
	private LobExecutor sourceobj;

} // End class
