package com.sun.hadb.jdbc;

import com.sun.hadb.comm.CliStatement;
import com.sun.hadb.comm.CommException;
import com.sun.hadb.comm.ExtData;
import com.sun.hadb.comm.MessageBuffer;
import com.sun.hadb.comm.RPCExeDescr;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 *  This is the basic ResultSet implementation. It does most of the
 *  work using a set of Tuples.
 *  ResultSetImpl and its Tuple functionality is intended to only
 *  be used by StatementImpl and its derived classes.
 *
 */
public class ResultSetImpl implements ResultSet, ColumnAccessor {
    /**
     * The statement that created the result set
     */
    private StatementImpl statement;
    /**
     * the current row
     */
    private Tuple row;
    /**
     * were we closed?
     */
    private boolean isOpen = true;
    /**
     * the next warning
     */
    private SQLWarning warnings = null;
    /**
     * maximum number of rows
     */
    private int maxRows = 0;
    /**
     * fetch size in rows
     */
    private int fetchSize = 0;
    /**
     * the cursor name
     */
    private String cursorName;
    /**
     * the ResultSets metadata
     */
    private ResultSetMetaDataImpl metadata;
	/**
	 * The statement reference number for the statement
	 * that created the result set.
	 */
	private int stmId;
	/**
	 * The number of the current row, 0 before the first row.
	 */
	private int currentRowno = 0;
	/**
	 * Set to false when the result set has been exhausted.
	 */
	private boolean cursorActive;
	/**
	 * set to true of eof of result set is reached.
	 */
	private boolean isEof;
    /**
     * Holds the buffered rows. It is created last in the constructor and set to null in close(),
     * so any use after close must be preceded by checkOpen.
     */
    private TupleStore tupleStore;
	/**
	 * Used only to read the auto-commit flag when the cursor is exhausted. It must be non-null
	 * before eventEndOfResultSet can run.
	 */
	private ConnectionImpl con;

    /**
     *  Create a ResultSet whose rows are read through a TupleStore
     *
     *  @param	statement.
     *  @param  metadata.
     *  @param  maxRows.
     */
    public ResultSetImpl(StatementImpl statement, ConnectionImpl con, int stmId, 
						 ResultSetMetaDataImpl metadata, 
						 int fetchSize,
						 int maxRows, RPCExeDescr exe,
						 MessageBuffer buf, int offset) throws SQLException {

        // The null check comes after this assignment, but a null statement still throws before any
        // member of it is read.
        this.statement = statement;
		if (statement == null) {
			throw new DbException(DbException.INTERNAL);
		}
		this.con = con;
        this.metadata = metadata;
		this.stmId = stmId;
        this.fetchSize = fetchSize;
        this.maxRows = maxRows;
		// Field initializers run before this body, so the concurrency taken from the statement
		// replaces the CONCUR_READ_ONLY default declared further down.
		this.resultSetConcurrency = statement.getResultSetConcurrency();
		// Marks the server-side cursor as open. eventEndOfResultSet clears this flag, so the
		// cursor is closed at most once.
		this.cursorActive = true;

		// These checks must come before eventEndOfResultSet below, which dereferences con and the
		// statement's CliStatement. metadata, buf and exe are all used right after.
		if (statement.getCliStatement() == null || con == null || metadata == null || buf == null || exe == null) {
			throw new DbException(DbException.INTERNAL);
		}

		// When the execute reply already reports end of data, the cursor is released here, before
		// any row is read. The TupleStore is told the same flag.
		isEof = exe.isEof();
		if (isEof) {
			eventEndOfResultSet();
		}
		
		// As close method is optional for ResultSetMetaData, some
		// implementations close it while closing the statement.
		// Since its activation cannot be established from outside
		// metadata is notified about the calls being made to column
		// accessor methods.
		metadata.setColumnAccessor(this);

		// Built only after every argument check above has passed. Row data starts at offset inside
		// buf.
		tupleStore = new TupleStore(con, statement, metadata, new ExtData(buf, offset), isEof, fetchSize);
    }

    // ---------------------- Public Methods -----------------------------------

    /**
     * As per the JDBC specification, after this is called, getWarnings
     * returns null until a new warning is reported for this result set.
     *
     * @exception  SQLException  if an SQL exception occurs
     *
     * @see  #getWarnings
     */
    synchronized public void clearWarnings() throws SQLException {
        // next() also calls this, so the chain only holds warnings added since the last move.
        warnings = null;
    }

    /**
     * This closes the ResultSet.
     *
     * @exception  SQLException  if an SQL exception occurs
     */
    synchronized public void close() throws SQLException {
        // Repeat calls do nothing. Only the first close releases the cursor and the TupleStore.
        if (isOpen) {
			// Must run before statement is set to null, because it reads statement to reach the
			// server-side cursor.
			eventEndOfResultSet();
			clearWarnings();

			// After this, column reads fail in checkOpen instead of on a stale row, and
			// getStatement returns null.
			metadata = null;
			statement = null;
			row = null;
			currentRowno = 0;

			// Cleared before tupleStore.close(). If that call throws, the result set still counts
			// as closed, and a later close or finalize does not try again.
			isOpen = false;
			tupleStore.close();
			tupleStore = null;
		}
    }

    /**
     *  Map a resultset column name to a ResultSet column index
     *
     * @param  columnName  the name of the column
     * @return  the column index
     */
    public int findColumn(String columnName) throws SQLException {
		// checkOpen must run before the lookup, because close() sets metadata to null.
		checkOpen();
        return metadata.findColumn(columnName);
    }

    /**
     * Get the value of a column in the current row as an ASCII Stream.
     * <p> For the <code>getXXXX</code> methods, <code>XXXX</code> specifies the data type
     * of the parameter. Passing an invalid column number
     * will throw an exception
     * <p>The JDBC specification allows the return value to be null
     *
     * @param  columnIndex  the column number to get the value
     * @return  the column value converted to an ascii stream
     * @exception  SQLException  if an SQL exception occurs
     */
    synchronized public InputStream getAsciiStream(int columnIndex) throws SQLException {
		// Every typed getter follows this pattern: checkAccess first, because metadata is null
		// after close and there is no current tuple before next() or after the end.
		checkAccess(columnIndex);

        return metadata.getColumn(columnIndex).getAsciiStream(row);
    }

    /**
     * @param  columnName  the column name
     * @return  the column value as an ascii stream
     * @exception  SQLException  if an SQL exception occurs
     */
    public InputStream getAsciiStream(String columnName) throws SQLException {
        // The name is resolved by findColumn, which throws if the set is closed or the name is
        // unknown, before the index-based getter runs its own checks.
        return getAsciiStream(findColumn(columnName));
    }

    /**
     * Get the value of a column in the current row as a BigDecimal.
     * <p> This method is deprecated
     *
     * @param  columnIndex  the column number to get the value
     * @param  scale  the number of decimal places
     * @return  the column value as a BigDecimal
     * @exception  SQLException  if an SQL exception occurs
     * @deprecated
     */
    synchronized public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		checkAccess(columnIndex);

        return metadata.getColumn(columnIndex).getBigDecimal(row, scale);
    }

    /**
     * @deprecated
     * @param  columnName  the column name
     * @param  scale  the number of digits after the decimal point
     * @return  the column value as a BigDecimal
     * @exception  SQLException  if an SQL exception occurs
     * @deprecated
     */
    public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
        return getBigDecimal(findColumn(columnName), scale);
    }

    /**
     * Get the value of a column in the current row as a Stream of
     * uninterpreted bytes.
     *
     * @param  columnIndex  the column number to get the value
     * @return  the column value as a binary stream
     * @exception  SQLException  if an SQL exception occurs
     */
    synchronized public InputStream getBinaryStream(int columnIndex) throws SQLException {
		checkAccess(columnIndex);

        return metadata.getColumn(columnIndex).getBinaryStream(row);
    }

    public InputStream getBinaryStream(String columnName) throws SQLException {
        return getBinaryStream(findColumn(columnName));
    }

    /**
     * Get the value of a column in the current row as a Java boolean.
     *
     * @param  columnIndex  the column number to get the value (1 to N)
     * @return  the column value as a java boolean
     * @exception  SQLException  if an SQL exception occurs
     */
    synchronized public boolean getBoolean(int columnIndex) throws SQLException {
		checkAccess(columnIndex);

        return metadata.getColumn(columnIndex).getBoolean(row);
    }

    public boolean getBoolean(String columnName) throws SQLException {
        return getBoolean(findColumn(columnName));
    }

    /**
     * Get the value of a column in the current row as a Java byte.
     *
     * @param  columnIndex  the column number to get the value
     * @return  the column value as a java byte
     * @exception  SQLException  if an SQL exception occurs
     */
    synchronized public byte getByte(int columnIndex) throws SQLException {
		checkAccess(columnIndex);

        return metadata.getColumn(columnIndex).getByte(row);
    }

    public byte getByte(String columnName) throws SQLException {
        return getByte(findColumn(columnName));
    }

    /**
     * Get the value of a column in the current row as a Java byte array.
     *
     * <p>The bytes represent the raw values returned by the driver.
     *
     * @param  columnIndex  the column number to get the value
     * @return  the column value as a byte array
     * @exception  SQLException  if an SQL exception occurs
     */
    synchronized public byte[] getBytes(int columnIndex) throws SQLException {
		checkAccess(columnIndex);

        return metadata.getColumn(columnIndex).getBytes(row);
    }

    public byte[] getBytes(String columnName) throws SQLException {
        return getBytes(findColumn(columnName));
    }

    /**
     * Cursor names are not supported.
     *
     * @return  null
     * @exception  SQLException  if an SQL exception occurs
     */
    public String getCursorName() throws SQLException {
        return null;
    }

    /**
     * Get the value of a column in the current row as a java.sql.Date object.
     *
     * @param  columnIndex  the column number to get the value
     * @return  the column value as a java.sql.Date
     * @exception  SQLException  if an SQL exception occurs
     */
    synchronized public Date getDate(int columnIndex) throws SQLException {
		checkAccess(columnIndex);

        return metadata.getColumn(columnIndex).getDate(row);
    }

    public Date getDate(String columnName) throws SQLException {
        return getDate(findColumn(columnName));
    }

    /**
     * Get the value of a column in the current row as a Java double.
     *
     * @param  columnIndex  the column number to get the value
     * @return  the column value as double
     * @exception  SQLException  if an SQL exception occurs
     */
    synchronized public double getDouble(int columnIndex) throws SQLException {
		checkAccess(columnIndex);

        return metadata.getColumn(columnIndex).getDouble(row);
    }

    public double getDouble(String columnName) throws SQLException {
        return getDouble(findColumn(columnName));
    }

    /**
     * Get the value of a column in the current row as a Java Float
     *
     * @param  columnIndex  the column number to get the value (1 to N)
     * @return  the column value as a float
     * @exception  SQLException  if an SQL exception occurs
     */
    synchronized public float getFloat(int columnIndex) throws SQLException {
		checkAccess(columnIndex);

        return metadata.getColumn(columnIndex).getFloat(row);
    }

    public float getFloat(String columnName) throws SQLException {
        return getFloat(findColumn(columnName));
    }

    /**
     * Get the value of a column in the current row as a Java int
     *
     * @param  columnIndex  the column number to get the value (1 to N)
     * @return  the column value as an int
     * @exception  SQLException  if an SQL exception occurs
     */
    synchronized public int getInt(int columnIndex) throws SQLException {
		checkAccess(columnIndex);

        return metadata.getColumn(columnIndex).getInt(row);
    }

    public int getInt(String columnName) throws SQLException {
        return getInt(findColumn(columnName));
    }

    /**
     * Get the value of a column in the current row as a Java long
     *
     * @param  columnIndex  the column number to get the value (1 to N)
     * @return  the column value as a long
     * @exception  SQLException  if an SQL exception occurs
     */
    synchronized public long getLong(int columnIndex) throws SQLException {
		checkAccess(columnIndex);

        return metadata.getColumn(columnIndex).getLong(row);
    }

    public long getLong(String columnName) throws SQLException {
        return getLong(findColumn(columnName));
    }

    /**
     * The ResultSet data metadata
     *
     * @return  a ResultSetMetaData instance that corresponds to the
     *		ResultSet. A null corresponds to no ResultSet metadata
     * @exception  SQLException  if an SQL exception occurs
     */
    synchronized public ResultSetMetaData getMetaData() throws SQLException {
		checkOpen();

        return metadata;
    }

    /**
     * Get the value of a column in the current row as a Java object.
     *
     * @param  columnIndex  the column number to get the value
     * @return  the column value as a Java object
     * @exception  SQLException  if an SQL exception occurs
     */
    synchronized public Object getObject(int columnIndex) throws SQLException {
		checkAccess(columnIndex);

        return metadata.getColumn(columnIndex).getObject(row);
    }

    public Object getObject(String columnName) throws SQLException {
        return getObject(findColumn(columnName));
    }

    /**
     * Get the value of a column in the current row as a Java short.
     *
     * @param  columnIndex  the column number to get the value
     * @return  the column value as short
     * @exception  SQLException  if an SQL exception occurs
     */
    synchronized public short getShort(int columnIndex) throws SQLException {
		checkAccess(columnIndex);

        return metadata.getColumn(columnIndex).getShort(row);
    }

    public short getShort(String columnName) throws SQLException {
        return getShort(findColumn(columnName));
    }

    /**
     * Get the value of a column in the current row as a Java String.
     *
     * @param  columnIndex  the column number to get the value
     * @return  the column value as a java String
     * @exception  SQLException  if an SQL exception occurs
     */
    synchronized public String getString(int columnIndex) throws SQLException {
		checkAccess(columnIndex);

        return metadata.getColumn(columnIndex).getString(row);
    }

    public String getString(String columnName) throws SQLException {
        return getString(findColumn(columnName));
    }

    /**
     * Get the value of a column in the current row as a java.sql.Time
     * object.
     *
     * @param  columnIndex  the column number to get the value
     * @return  the column value as a java.sql.Time
     * @exception  SQLException  if an SQL exception occurs
     */
    synchronized public Time getTime(int columnIndex) throws SQLException {
		checkAccess(columnIndex);

        return metadata.getColumn(columnIndex).getTime(row);
    }

    public Time getTime(String columnName) throws SQLException {
        return getTime(findColumn(columnName));
    }

    /**
     * Get the value of a column in the current row as a
     * java.sql.Timestamp object.
     *
     * @param  columnIndex  the column number to get the value
     * @return  the column value as a java.sql.Timestamp
     * @exception  SQLException  if an SQL exception occurs
     */
    synchronized public Timestamp getTimestamp(int columnIndex) throws SQLException {
		checkAccess(columnIndex);

        return metadata.getColumn(columnIndex).getTimestamp(row);
    }

    public Timestamp getTimestamp(String columnName) throws SQLException {
        return getTimestamp(findColumn(columnName));
    }

    /**
     * A column may have the value of SQL NULL; wasNull reports whether
     * the last column read had this special value. Note that you must
     * first call getXXX on a column to try to read its value and then
     * call wasNull() to find if the value was SQL NULL.
     *
     * @return  true if last column read was SQL NULL
     * @exception  SQLException  if an SQL exception occurs
     */
    synchronized public boolean wasNull() throws SQLException {
		// Returns whatever setWasNull last stored. next() does not reset it, so the value reflects
		// the last getter call, even one on an earlier row.
		return lastGetWasNull;
	}

    // ------------------------- Advanced features -----------------------------

    /**
     * Get the value of a unicode character column in the current row as a
     * Stream of two byte unicode characters, in Java format )
     * <p>The return value is converted to a input stream.
     *
     * <p>Do not call getXXXStream more than once.
     * <p>Do not call getXXXStream after getXXX.
     *
     * @param  columnIndex  the column number to get the value (1 to N)
     * @return  the column value as a unicode Stream
     * @exception  SQLException  if an SQL exception occurs
     */
    synchronized public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		checkAccess(columnIndex);

        return metadata.getColumn(columnIndex).getUnicodeStream(row);
    }

    /**
     * @param  columnName  the column name
     * @return  the column value as a unicode Stream
     * @exception  SQLException  if an SQL exception occurs
     */
    public InputStream getUnicodeStream(String columnName) throws SQLException {
        return getUnicodeStream(findColumn(columnName));
    }

    /**
     *  get any warnings that have occurred on this ResultSet
     *
     * @return  the first SQLWarning or null
     * @exception  SQLException  if an SQL exception occurs
     */
    synchronized public SQLWarning getWarnings() throws SQLException {
        return warnings;
    }

    /**
     * Has the end of this ResultSet been reached?
     *
     * @return whether the result set has reached eof
     */
    private boolean isEof() {
		// Assigned only from the execute reply in the constructor. Reaching the end through next()
		// does not change it, and isLast depends on that.
		return isEof;
    }

    /**
     *  Makes the next row in the ResultSet available for reading.
     *  The possible return values are:
     *  <UL>
     *  <LI> true if there is a current row.
     *  <LI> false if there are no more rows or maxRows has been reached.
     *  </UL>
     *
     * @return  true if a row is available, false otherwise.
     * @exception  SQLException  if a database access error occurs
     */
    synchronized public boolean next() throws SQLException {
		// Warnings are cleared even when no row follows, so earlier warnings are gone after any
		// call.
		checkOpen();
        clearWarnings();

		// The limit is checked before fetching, so no tuple beyond maxRows is taken from the
		// store. With maxRows 3, the fourth call returns false and currentRowno stays 3. Zero
		// means no limit.
		if (maxRows > 0 && currentRowno >= maxRows) {
			eventEndOfResultSet();
			return false;
		}

		// A null tuple means the store has no more rows. eventEndOfResultSet also sets row to
		// null, which isAfterLast relies on.
		row = tupleStore.nextTuple();
		if (row == null) {
			eventEndOfResultSet();
			return false;
		}

		// Counted only for rows actually delivered, so after the end getRow() keeps the number of
		// the last row read.
		currentRowno++;
		return true;
    }

    /**
     * This is invoked when a result set is discovered to be exhausted.
     * Unless auto-commit is on or the statement is a prepared statement,
     * the server-side cursor is closed.
     */
    private void eventEndOfResultSet() throws SQLException {
		// Done before the remote call, so row is null even if closing the cursor throws below.
		row = null;

		if (cursorActive) {
			try {
				// Cleared before the remote call, so a failing closeCursor is not retried. Every
				// later call only sets row to null.
				cursorActive = false;
				if (con.getInternalAutoCommit() == false) {
					if ((statement instanceof PreparedStatement) == false) {
						CliStatement cstmt = statement.getCliStatement();
						// Skipped when the statement no longer has a CliStatement.
						if (cstmt != null) {
							cstmt.closeCursor();
						}
					}
				}
			} catch (CommException e) {
				// When the CommException carries an RPC status, it is passed into the DbException.
				// Otherwise only the cause is wrapped.
				if (e.getRPCStatus() != null) {
					throw new DbException(e.getRPCStatus(), e);
				} else {
					throw new DbException(e);
				}
			}
		}
    }

    /**
     * A default only. The constructor always replaces it with the creating statement's
     * concurrency.
     */
    protected int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;

    /**
     * <b>Not Implemented!</b>
     */
    public boolean absolute(int rowNumber) throws SQLException {
        // Rows only move forward through next(). Every positioning call fails, and the exception
        // carries the method name.
        throw new DbException(DbException.ILLEGAL_ON_FORWARD_ONLY, "absolute()");
    }


    /**
     * <b>Not Implemented!</b>
     */
    public void afterLast() throws SQLException {
        throw new DbException(DbException.ILLEGAL_ON_FORWARD_ONLY, "afterLast()");
    }

    /**
     * <b>Not Implemented!</b>
     */
    public void beforeFirst() throws SQLException {
        throw new DbException(DbException.ILLEGAL_ON_FORWARD_ONLY, "beforeFirst()");
    }

    /**
     * <b>Not Implemented!</b>
     */
    public void cancelRowUpdates() throws SQLException {
		// All row-update operations fail the same way, whatever getConcurrency reports.
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    /**
     * <b>Not Implemented!</b>
     */
    public void deleteRow() throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    /**
     * <b>Not Implemented!</b>
     */
    public boolean first() throws SQLException {
        throw new DbException(DbException.ILLEGAL_ON_FORWARD_ONLY, "first()");
    }

    /**
     * Get the value of a column in the current row as a java.sql.Array.
     *
     * @param i the first column is 1, the second is 2...
     * @return   the ResultSet column as an array
     * @exception SQLException on error
     */
    synchronized public Array getArray(int i) throws SQLException {
		checkAccess(i);

        return metadata.getColumn(i).getArray(row);
    }

    public Array getArray(String colname) throws SQLException {
        return getArray(findColumn(colname));
    }

    /**
     * Get the value of a column in the current row as a java.math.BigDecimal
     *
     * @param columnIndex the first column is 1, the second is 2...
     * @return the column value; if the value is SQL NULL, null
     * @exception SQLException on error
     */
    synchronized public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		checkAccess(columnIndex);

        return metadata.getColumn(columnIndex).getBigDecimal(row);
    }

    public BigDecimal getBigDecimal(String columnName) throws SQLException {
        return getBigDecimal(findColumn(columnName));
    }


    /**
     * Get the value of a column in the current row as a java.sql.Blob
     * @param columnIndex the first column is 1, the second is 2, ...
     * @return the value as a Blob in the Java programming language.
     * @exception SQLException on error
     */
    synchronized public Blob getBlob(int columnIndex) throws SQLException {
		checkAccess(columnIndex);

        return metadata.getColumn(columnIndex).getBlob(row);
    }

    public Blob getBlob(String colName) throws SQLException {
        return getBlob(findColumn(colName));
    }

    /**
     * Get the value of a column in the current row as a Reader.
     *
     * @param columnIndex the first column is 1, the second is 2...
     * @return the column value; if the value is SQL NULL, null
     * @exception SQLException on error
     */
    synchronized public Reader getCharacterStream(int columnIndex) throws SQLException {
		checkAccess(columnIndex);

        return metadata.getColumn(columnIndex).getCharacterStream(row);
    }

    public Reader getCharacterStream(String columnName) throws SQLException {
        return getCharacterStream(findColumn(columnName));
    }


    /**
     * Get the value of a column in the current row as a java.sql.Clob.
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     *
     * @return the value as a Clob in the Java programming language.
     * @exception SQLException on error
     */
    synchronized public Clob getClob(int columnIndex) throws SQLException {
		checkAccess(columnIndex);

        return metadata.getColumn(columnIndex).getClob(row);
    }

    public Clob getClob(String colName) throws SQLException {
        return getClob(findColumn(colName));
    }

    /**
     *  The concurrency of the ResultSet
     *
     * @return    the concurrency of the statement that created it
     * @exception SQLException on error
     */
    synchronized public int getConcurrency() throws SQLException {
        // Taken from the statement at construction time. The update methods throw regardless of
        // this value.
        return resultSetConcurrency;
    }

    /**
     * Get the value of a column in the current row as a java.sql.Date object
     *
     * @param columnIndex the first column is 1, the second is 2...
     *
     * @param cal the calendar
     *
     * @return the column value; if the value is SQL NULL, the value returned
     *         is null in the Java programming language.
     * @exception SQLException on error
     */
    synchronized public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		checkAccess(columnIndex);

        return metadata.getColumn(columnIndex).getDate(row, cal);
    }

    public Date getDate(String columnName, Calendar cal) throws SQLException {
        return getDate(findColumn(columnName), cal);
    }

    /**
     *  Default fetch direction is FORWARD
     *
     * @return fetch direction
     * @exception SQLException on error
     */
    public int getFetchDirection() throws SQLException {
        return ResultSet.FETCH_FORWARD;
    }

    /**
     * Returns the fetch size that was set.
     *
     * @return fetch size
     * @exception SQLException on error
     */
    synchronized public int getFetchSize() throws SQLException {
        // Returns the last value passed to setFetchSize. The TupleStore keeps the size it was
        // given at construction.
        return this.fetchSize;
    }

    /**
     * Get the value of a column in the current row as a Java object,
     * using the given type map.
     *
     * @param  columnIndex the first column is 1, the second is 2
     * @param  map contains the mapping of SQL user-defined types
     * @return the column value; null if SQL NULL
     * @exception SQLException on error
     */
    synchronized public Object getObject(int columnIndex, java.util.Map map) throws SQLException {
		checkAccess(columnIndex);

        return metadata.getColumn(columnIndex).getObject(row, map);
    }

    public Object getObject(String columnName, java.util.Map map) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    /**
     * Get the value of a column in the current row as a Ref.
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     * @return the column value as a Java "Ref" handle
     * @exception SQLException on error
     */
    synchronized public Ref getRef(int columnIndex) throws SQLException {
		checkAccess(columnIndex);

        return metadata.getColumn(columnIndex).getRef(row);
    }

    public Ref getRef(String colName) throws SQLException {
        return getRef(findColumn(colName));
    }

	/**
	 * Get current row number.
	 * Starts with 0 i.e. before first row.
	 */
	synchronized public int getRow() throws SQLException {
		// 0 before the first next(). After the end it keeps the last row's number, and close()
		// resets it to 0. There is no checkOpen, so it also answers after close.
		return currentRowno;
	}

	public Statement getStatement() throws SQLException {
		// Returns null after close(), because close drops the reference.
		return statement;
	}

	/**
	 * Get the value of a column in the current row as a java.sql.Time
	 * object.
	 *
	 * @param columnIndex the <B>first</B> column is 1
	 * @param cal
	 * @return the column value; if null,
	 *	the value returned is null in the Java programming language.
	 * @exception  SQLException  if an SQL exception occurs
	 */
	synchronized public Time getTime(int columnIndex, Calendar cal)
			throws SQLException {
		checkAccess(columnIndex);

		return metadata.getColumn(columnIndex).getTime(row, cal);
	}

	public Time getTime(String columnName, Calendar cal)
			throws SQLException {
		return getTime(findColumn(columnName), cal);
	}

	/**
	 *  Get the value of a column as a Timestamp
	 *
	 * @param  columnIndex the <B>first</B> column is 1
	 * @param cal
	 * @return the column value; null if SQL NULL
	 * @exception  SQLException  if an SQL exception occurs
	 */
	synchronized public Timestamp getTimestamp(int columnIndex, Calendar cal)
			throws SQLException {
		checkAccess(columnIndex);

		return metadata.getColumn(columnIndex).getTimestamp(row, cal);
	}

	public Timestamp getTimestamp(String columnName, Calendar cal)
			throws SQLException {
		return getTimestamp(findColumn(columnName), cal);
	}

    /**
     * The ResultSet is always FORWARD_ONLY
     *
     * @return the ResultSet type
     * @exception SQLException on error
     */
    public int getType() throws SQLException {
        return ResultSet.TYPE_FORWARD_ONLY;
    }


    /**
     * <b>Not Implemented!</b>
     */
    public void insertRow() throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

	/**
	 * Whether the ResultSet pointer is past the last row.
	 */
	synchronized public boolean isAfterLast() throws SQLException {
		// Needs a row already read and no current row. An empty result set is never after-last,
		// because getRow() stays 0.
		checkOpen();
		if (getRow() > 0 && row == null) {
			return true;
		}
		return false;
	}

        /**
         * Whether the ResultSet pointer is before the first row.
         */
        synchronized public boolean isBeforeFirst() throws SQLException {
		checkOpen();
		// Needs no row read yet and more tuples expected, so an empty result set reports false
		// here.
		if (getRow() == 0 && tupleStore.expectMoreTuples()) {
			return true;
		}
		return false;
	}

	/**
	 * Whether the ResultSet pointer is on the first row.
	 */
	synchronized public boolean isFirst() throws SQLException {
		// Both helpers call checkOpen, so this throws after close instead of returning false.
		if (isBeforeFirst() || isAfterLast() || getRow() != 1)
			return false;
		return true;
	}
	/**
	 * Whether the ResultSet pointer is on the last row.
	 */
    synchronized public boolean isLast() throws SQLException {
    	// If neither helper is true and getRow() is 0, the result set is empty, so it has no last
    	// row.
    	if (isBeforeFirst() || isAfterLast()) {
			return false;
    	} else {
    		if (getRow() == 0) {
				return false;
    		}

    		// Reaching maxRows counts as the last row even if the store holds more, because next()
    		// will not return them. With maxRows 5, row 5 is last.
    		if (maxRows > 0 && maxRows == getRow()) {
				return true;
    		}

                        /*
                         * Last only if eof has been reached and no more rows are expected.
                         */
            return isEof() && !tupleStore.expectMoreTuples();
        }
    }

    /**
      * ResultSet moves to last row, returns true if last row, false otherwise.
      * This is an optional method and a fully compliant JDBC driver is not
      * required.
      */
    public boolean last() throws SQLException {
        // Optional feature not implemented
        throw new DbException(DbException.ILLEGAL_ON_FORWARD_ONLY,new String("last()"));
    }
    /**
     * <b>Not Implemented!</b>
     */
    public void moveToCurrentRow() throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

	/**
	 * @exception DbException Not Supported
	 */
    public void moveToInsertRow() throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

	/**
	 * @exception DbException Not Supported
	 */
    public boolean previous () throws SQLException {
        throw new DbException(DbException.ILLEGAL_ON_FORWARD_ONLY,"previous()");
    }

	/**
	 * @exception SQLException Not Supported
	 */
    public void refreshRow() throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

	/**
	 * @exception DbException Not Supported
	 */
    public boolean relative(int rows) throws SQLException {
        throw new DbException(DbException.ILLEGAL_ON_FORWARD_ONLY,"relative(n)");
    }

    /**
     * For ResultSets with a concurrency of CONCUR_UPDATABLE, it is possible
     * to see if a row has been appropriately marked as deleted without being
     * refreshed.
     *
     * <p><b>Note:</b> Not Implemented!
     *
     * @return true if the current row has been deleted
     * @exception SQLException on error
     */
    public boolean rowDeleted() throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    /**
     * For ResultSets with a concurrency of CONCUR_UPDATABLE, it is possible
     * to see if a row has been appropriately marked as inserted without being
     * refreshed.
     * * <p><b>Note:</b> Not Implemented!
     *
     * @return true if the current row has been inserted
     * @exception SQLException on error
     */
    public boolean rowInserted() throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    /**
     * For ResultSets with a concurrency of CONCUR_UPDATABLE, it is possible
     * to see if a row has been appropriately marked as updated without being
     * refreshed.
     *
     * <p><b>Note:</b> Not Implemented!
     *
     * @return true if the current row has been updated
     * @exception SQLException on error
     */
    public boolean rowUpdated() throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    /**
     * Only FETCH_FORWARD is supported.
     *
     * @param direction the fetch direction
     * @exception SQLException if the direction is not FETCH_FORWARD
     */
    public void setFetchDirection(int direction) throws SQLException {
		// Nothing is stored. Any direction other than forward is rejected, because rows only move
		// forward.
		if (direction != FETCH_FORWARD)
			throw new DbException(DbException.FETCH_FORWARD);
    }

    /**
     *  Sets the fetch size.
     *
     * @param rows the number of rows to fetch
     * @exception SQLException if rows is negative
     */
    synchronized public void setFetchSize(int rows) throws SQLException {
		// Zero is accepted. Only negative sizes throw, and the rejected value goes into the
		// message.
		if (rows < 0)
			throw new DbException(DbException.ILLEGAL_FETCH_SIZE, Integer.toString(rows));
		this.fetchSize = rows;
    }

    /**
     *  <b>Not Implemented!</b>
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     * @param x the new column value
     * @param length of the stream
     * @exception SQLException on error
     */
    public void updateAsciiStream(int columnIndex, java.io.InputStream x,
			int length) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateAsciiStream(String name, java.io.InputStream is, int length)
			throws SQLException {
        // The name is resolved first, so an unknown name or a closed result set fails in
        // findColumn before the unsupported update throws.
        updateAsciiStream(findColumn(name), is, length);
    }

    /**
     *  <b>Not Implemented!</b>
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     * @param x the new value for the column
     * @exception SQLException on error
     */
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
        updateBigDecimal(findColumn(columnName), x);
    }

    /**
     *  <b>Not Implemented!</b>
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     * @param x the new value for the column
     * @param length of the stream
     * @exception SQLException on error
     */
    public void updateBinaryStream(int columnIndex, java.io.InputStream x,
			int length) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateBinaryStream(String columnName, java.io.InputStream x, int length) throws SQLException {
        updateBinaryStream(findColumn(columnName), x, length);
    }

    /**
     *  <b>Not Implemented!</b>
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     * @param x the new value for the column
     * @exception SQLException on error
     */
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateBoolean(String columnName, boolean x) throws SQLException {
        updateBoolean(findColumn(columnName), x);
    }

    /**
     *  <b>Not Implemented!</b>
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     * @param x the new value for the column
     * @exception SQLException on error
     */
    public void updateByte(int columnIndex, byte x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateByte(String columnName, byte x) throws SQLException {
        updateByte(findColumn(columnName), x);
    }

    /**
     *  <b>Not Implemented!</b>
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     * @param x the new value for the column
     * @exception SQLException on error
     */
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateBytes(String columnName, byte[] x) throws SQLException {
        updateBytes(findColumn(columnName), x);
    }

    /**
     *  <b>Not Implemented!</b>
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     * @param x the new column value
     * @param length of the stream
     * @exception SQLException on error
     */
    public void updateCharacterStream(int columnIndex, java.io.Reader x,
			int length) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateCharacterStream(String columnName, java.io.Reader reader, int length)
            throws SQLException {
        updateCharacterStream(findColumn(columnName), reader, length);
    }

    /**
     *  <b>Not Implemented!</b>
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     * @param x the new column value
     * @exception SQLException on error
     */
    public void updateDate(int columnIndex, Date x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateDate(String columnName, Date x) throws SQLException {
        updateDate(findColumn(columnName), x);
    }

    /**
     *  <b>Not Implemented!</b>
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     * @param x the new column value
     * @exception SQLException on error
     */
    public void updateDouble(int columnIndex, double x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateDouble(String columnName, double x) throws SQLException {
        updateDouble(findColumn(columnName), x);
    }

    /**
     *  <b>Not Implemented!</b>
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     * @param x the new column value
     * @exception SQLException on error
     */
    public void updateFloat(int columnIndex, float x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateFloat(String columnName, float x) throws SQLException {
        updateFloat(findColumn(columnName), x);
    }

    /**
     *  <b>Not Implemented!</b>
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     * @param x the new column value
     * @exception SQLException on error
     */
    public void updateInt(int columnIndex, int x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateInt(String columnName, int x) throws SQLException {
        updateInt(findColumn(columnName), x);
    }

    /**
     *  <b>Not Implemented!</b>
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     * @param x the new column value
     * @exception SQLException on error
     */
    public void updateLong(int columnIndex, long x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateLong(String columnName, long x) throws SQLException {
        updateLong(findColumn(columnName), x);
    }

    /**
     *  <b>Not Implemented!</b>
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     * @exception SQLException on error
     */
    public void updateNull(int columnIndex) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateNull(String columnName) throws SQLException {
        updateNull(findColumn(columnName));
    }

    /**
     *  <b>Not Implemented!</b>
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     * @param x the new column value
     * @exception SQLException on error
     */
    public void updateObject(int columnIndex, Object x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    /**
     *  <b>Not Implemented!</b>
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     * @param x the new column value
     * @param scale the scale factor for SQLTypes.DECIMAL or SQLTypes.NUMERIC
     * @exception SQLException on error
     */
    public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateObject(String columnName, Object x) throws SQLException {
        updateObject(findColumn(columnName), x);
    }

    public void updateObject(String columnName, Object x, int scale) throws SQLException {
        updateObject(findColumn(columnName), x, scale);
    }

    /**
     *  <b>Not Implemented!</b>
     *
     * @exception SQLException on error
     */
    public void updateRow() throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    /**
     *  <b>Not Implemented!</b>
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     * @param x the new column value
     * @exception SQLException on error
     */
    public void updateShort(int columnIndex, short x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateShort(String columnName, short x) throws SQLException {
        updateShort(findColumn(columnName), x);
    }

    /**
     *  <b>Not Implemented!</b>
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     * @param x the new column value
     * @exception SQLException on error
     */
    public void updateString(int columnIndex, String x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateString(String columnName, String x) throws SQLException {
        updateString(findColumn(columnName), x);
    }

    /**
     *  <b>Not Implemented!</b>
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     * @param x the new column value
     * @exception SQLException on error
     */
    public void updateTime(int columnIndex, Time x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateTime(String columnName, Time x) throws SQLException {
        updateTime(findColumn(columnName), x);
    }

    /**
     *  <b>Not Implemented!</b>
     *
     * @param columnIndex the first column is 1, the second is 2, ...
     * @param x the new column value
     * @exception SQLException on error
     */
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
        updateTimestamp(findColumn(columnName), x);
    }

    /**
     * Add a warning to the chain.
     * The warning is appended to the end of the chain.
     */
    synchronized public void addWarning(SQLWarning w) {
		// The first warning added becomes the head of the chain that getWarnings returns. next()
		// and close() drop the whole chain.
		if (warnings == null)
			warnings = w;
		else
			warnings.setNextWarning(w);
    }

	/**
	 * The only place that writes lastGetWasNull. It is public, so callers outside this class
	 * record the null state that wasNull() reports.
	 */
	synchronized public void setWasNull(boolean wasNull) {
		lastGetWasNull = wasNull;
	}

    /**
     * @param columnIndex the first column is 1, the second is 2
     * @return   the column as a URL, null if the value is null
     * @exception SQLException on error
     */
    synchronized public URL getURL(int columnIndex) throws SQLException {
        checkAccess(columnIndex);

        return metadata.getColumn(columnIndex).getURL(row);
    }


    public URL getURL(String colName) throws SQLException {
        return getURL(findColumn(colName));
    }


    /**
     * <b>Not Implemented!</b>
     * @param columnIndex the first column is 1.
     * @param x the new Ref column value
     * @exception SQLException on error
     */
    public void updateRef(int columnIndex, Ref x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }


    /**
     * <b>Not Implemented!</b>
     * @param colName the column name that is to be updated
     * @param x the new Ref column value
     * @exception SQLException on error
     */
    public void updateRef(String colName, Ref x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }


    /**
     * <b>Not Implemented!</b>
     * @param columnIndex the first column is 1.
     * @param x the new Blob column value
     * @exception SQLException on error
     */
    public void updateBlob(int columnIndex, Blob x)
	throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }


    /**
     * <b>Not Implemented!</b>
     * @param colName the column name that is to be updated
     * @param x the new Blob column value
     * @exception SQLException on error
     */
    public void updateBlob(String colName, Blob x)
			throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }


    /**
     * <b>Not Implemented!</b>
     * @param columnIndex the first column is 1.
     * @param x the new Clob column value
     * @exception SQLException on error
     */
    public void updateClob(int columnIndex, Clob x)
        throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }


    /**
     * <b>Not Implemented!</b>
     * @param colName the column name that is to be updated
     * @param x the new Clob column value
     * @exception SQLException on error
     */
    public void updateClob(String colName, Clob x)
	throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }


    /**
     * <b>Not Implemented!</b>
     * @param columnIndex the first column is 1.
     * @param x the new Array column value
     * @exception SQLException on error
     */
    public void updateArray(int columnIndex, Array x)
        throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }


    /**
     * <b>Not Implemented!</b>
     * @param colName the column name that is to be updated
     * @param x the new Array column value
     * @exception SQLException on error
     */
    public void updateArray(String colName, Array x)
	throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }


    /**
     * Renaming is refused once the set is closed, because metadata has been released.
     */
    void setColumnName(int colno, String name) throws SQLException {
		checkOpen();
		metadata.setColumnName(colno, name);
	}

    // ----------------------------- JDBC 4 ----------------------------------
    // National character columns read as the plain ones; everything that updates or needs a
    // type the driver lacks throws, as the methods above do.

    public String getNString(int columnIndex) throws SQLException {
		return getString(columnIndex);
    }

    public String getNString(String columnName) throws SQLException {
        return getString(columnName);
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return getCharacterStream(columnIndex);
    }

    public Reader getNCharacterStream(String columnName) throws SQLException {
        return getCharacterStream(columnName);
    }

    public boolean isClosed() throws SQLException {
		return !isOpen;
    }

    public int getHoldability() throws SQLException {
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public <T> T getObject(String columnName, Class<T> type) throws SQLException {
        return getObject(findColumn(columnName), type);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) return iface.cast(this);
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
    }

    public NClob getNClob(int columnIndex) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public NClob getNClob(String columnName) throws SQLException {
        return getNClob(findColumn(columnName));
    }

    public RowId getRowId(int columnIndex) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public RowId getRowId(String columnName) throws SQLException {
        return getRowId(findColumn(columnName));
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public SQLXML getSQLXML(String columnName) throws SQLException {
        return getSQLXML(findColumn(columnName));
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateAsciiStream(String columnName, InputStream x, long length) throws SQLException {
        updateAsciiStream(findColumn(columnName), x, length);
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateAsciiStream(String columnName, InputStream x) throws SQLException {
        updateAsciiStream(findColumn(columnName), x);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateBinaryStream(String columnName, InputStream x, long length) throws SQLException {
        updateBinaryStream(findColumn(columnName), x, length);
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateBinaryStream(String columnName, InputStream x) throws SQLException {
        updateBinaryStream(findColumn(columnName), x);
    }

    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateBlob(String columnName, InputStream x, long length) throws SQLException {
        updateBlob(findColumn(columnName), x, length);
    }

    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateBlob(String columnName, InputStream x) throws SQLException {
        updateBlob(findColumn(columnName), x);
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateCharacterStream(String columnName, Reader x, long length) throws SQLException {
        updateCharacterStream(findColumn(columnName), x, length);
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateCharacterStream(String columnName, Reader x) throws SQLException {
        updateCharacterStream(findColumn(columnName), x);
    }

    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateClob(String columnName, Reader x, long length) throws SQLException {
        updateClob(findColumn(columnName), x, length);
    }

    public void updateClob(int columnIndex, Reader x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateClob(String columnName, Reader x) throws SQLException {
        updateClob(findColumn(columnName), x);
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateNCharacterStream(String columnName, Reader x, long length) throws SQLException {
        updateNCharacterStream(findColumn(columnName), x, length);
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateNCharacterStream(String columnName, Reader x) throws SQLException {
        updateNCharacterStream(findColumn(columnName), x);
    }

    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateNClob(String columnName, Reader x, long length) throws SQLException {
        updateNClob(findColumn(columnName), x, length);
    }

    public void updateNClob(int columnIndex, Reader x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateNClob(String columnName, Reader x) throws SQLException {
        updateNClob(findColumn(columnName), x);
    }

    public void updateNClob(int columnIndex, NClob x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateNClob(String columnName, NClob x) throws SQLException {
        updateNClob(findColumn(columnName), x);
    }

    public void updateNString(int columnIndex, String x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateNString(String columnName, String x) throws SQLException {
        updateNString(findColumn(columnName), x);
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateRowId(String columnName, RowId x) throws SQLException {
        updateRowId(findColumn(columnName), x);
    }

    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void updateSQLXML(String columnName, SQLXML x) throws SQLException {
        updateSQLXML(findColumn(columnName), x);
    }

    // --------------------------- Helper methods ----------------------------

    private boolean lastGetWasNull = false;

    /**
     * Checks if the column is in the range and whether a row exists
     */
    private void checkAccess(int colix) throws SQLException {
		// checkOpen must run first, because metadata and tupleStore are null after close.
		checkOpen();
		// The index is checked before the row, so a bad column number fails even before the first
		// next().
		metadata.checkColumnIndex(colix);
		
		if (isRowInvalid()) {
			throw new DbException(DbException.INVALID_ROW);
		}
    }

    /**
     * Same as checkAccess without the column range check, for callers that only need a current
     * row.
     */
    protected void checkValidRow() throws SQLException {
		checkOpen();

		if (isRowInvalid()) {
			throw new DbException(DbException.INVALID_ROW);
		}
    }

    private boolean isRowInvalid() {
		// Checks the row field, which the getters read, not the store's current tuple.
		return row == null;
    }

    /**
     * Throw exception if closed.
     */
     protected void checkOpen() throws SQLException {
		// Any entry point that touches metadata, statement or tupleStore must call this first,
		// because close() sets them to null.
		if (!isOpen)
			throw new DbException(DbException.RESULT_SET_IS_CLOSED);
	}

    /**
     * Finalise the object by closing it if the user didn't.
     */
    protected void finalize() throws SQLException {
		// Runs close only if the set is still open, so a set closed explicitly is not closed
		// again. Exceptions thrown from a finalizer are ignored by the JVM.
		if (isOpen) {
			close();
		}
	}
}
