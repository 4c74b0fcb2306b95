/*
 * Reads rows through a wrapped JDBC ResultSet and swaps in side-table data for one column. Each
 * LOB-aware getter first asks isLob whether the index is the LOB column. If it is, getChunks reads
 * the stored length from rs, binds the current row's key values into selLobStmt and runs it, and
 * the getter wraps the returned chunk rows and that length in a LobInputStream, BlobImpl or
 * ClobImpl. The length field is the only state these getters share: getChunks writes it and the
 * caller reads it straight after, before another LOB read can overwrite it. Cursor moves, metadata
 * and every update reach rs unchanged.
 */
package com.sun.hadb.jdbc;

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
 * The result set of a SELECT through a LobPrepStatement. Everything is forwarded to rs, except
 * the LOB column: rs holds its length, and its data is read from the side table's lob_data rows
 * that selLobStmt selects by the current row's key columns. Without selLobStmt (outside the simple
 * SELECT path) the LOB column is forwarded too. Running selLobStmt again closes the chunk rows of
 * the previous LOB value.
 */
class LobResultSet implements ResultSet {
    /**
     * The underlying result set, which owns the cursor; navigation, the key reads and the length
     * read all go to it.
     */
    private ResultSet rs;
    /**
     * Gives the LOB column's name and its key columns; only isLob and getChunks read it.
     */
    private LOBDescr lobDescr;
    /**
     * Query over the side table with one parameter per key column, bound in KeyDescr order from 1;
     * when null, every LOB check answers false.
     */
    private PreparedStatement selLobStmt;
    // Length of the LOB value last passed to getChunks
    private long length;

    /**
     * Stores the three references as given and copies nothing; a null selLobStmt makes the LOB
     * column behave as an ordinary forwarded column.
     */
    LobResultSet(ResultSet rs, LOBDescr lobDescr, PreparedStatement selLobStmt) {
	this.rs = rs;
	this.lobDescr = lobDescr;
	this.selLobStmt = selLobStmt;
    }

    /**
     * Resolves the LOB column's name to an index on every call, then compares it with the index
     * asked for; with a null selLobStmt the short-circuit skips findColumn entirely. Example: with
     * the LOB column selected third, a call with 3 is true and a call with 2 is false.
     */
    private boolean isLob(int columnIndex) {
	try {
	    return selLobStmt != null
		&& columnIndex == rs.findColumn(lobDescr.getLOBColumnName());
	} catch (SQLException e) {
	    // The LOB column is not selected, or rs is closed and says so itself.
	    return false;
	}
    }

    /**
     * The chunk rows of the LOB value in column columnIndex of the current row, or null when the
     * value is NULL. Sets length.
     */
    private ResultSet getChunks(int columnIndex) throws SQLException {
	// The length is read first and wasNull tested at once: wasNull reports only the latest read on
	// rs, so a key-column read placed between the two would decide NULL-ness from the wrong
	// column.
	length = rs.getLong(columnIndex);
	if (rs.wasNull())
	    return null;
	// Each key value comes from the current row by column name and goes to parameter i + 1, since
	// JDBC parameters start at 1; for a two-column key, parameters 1 and 2 get the values of key
	// columns 0 and 1.
	KeyDescr kd = lobDescr.getKeyDescr();
	for (int i = 0; i < kd.size(); i++)
	    selLobStmt.setObject(i + 1, rs.getObject(kd.getColumnName(i)));
	// The query runs again on every LOB getter call, even on the same row, so nothing is cached
	// between calls and each wrapper is built on the chunk rows of its own execution.
	return selLobStmt.executeQuery();
    }

    /**
     * Navigation goes straight to rs; no per-row LOB data is kept here, so after a move the next
     * LOB getter binds the new row's keys.
     */
    public boolean absolute(int rows) throws SQLException {
	return rs.absolute(rows);
    }

    public void afterLast() throws SQLException {
	rs.afterLast();
    }

    public void beforeFirst() throws SQLException {
	rs.beforeFirst();
    }

    /**
     * Pending updates are those of rs alone; nothing is buffered in this wrapper.
     */
    public void cancelRowUpdates() throws SQLException {
	rs.cancelRowUpdates();
    }

    /**
     * Clears the warnings of rs only; selLobStmt keeps its own.
     */
    public void clearWarnings() throws SQLException {
	rs.clearWarnings();
    }

    /**
     * Only rs is closed; selLobStmt and any chunk result sets handed out earlier are not touched
     * here.
     */
    public void close() throws SQLException {
	rs.close();
    }

    public void deleteRow() throws SQLException {
	rs.deleteRow();
    }

    /**
     * Label overloads of the LOB-aware getters come through here to get an index, so the same
     * isLob test applies whether the caller uses a name or a number.
     */
    public int findColumn(String columnLabel) throws SQLException {
	return rs.findColumn(columnLabel);
    }

    public boolean first() throws SQLException {
	return rs.first();
    }

    public Array getArray(int columnIndex) throws SQLException {
	return rs.getArray(columnIndex);
    }

    public Array getArray(String columnLabel) throws SQLException {
	return rs.getArray(columnLabel);
    }

    /**
     * For the LOB column the ASCII stream is the raw chunk bytes from getBinaryStream, with no
     * character conversion; other columns get rs's own ASCII stream.
     */
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
	return isLob(columnIndex) ? getBinaryStream(columnIndex) : rs.getAsciiStream(columnIndex);
    }

    public InputStream getAsciiStream(String columnLabel) throws SQLException {
	return getAsciiStream(findColumn(columnLabel));
    }

    /**
     * Decimal reads carry no LOB check; on the LOB column they return what rs holds there, which
     * is the stored length.
     */
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
	return rs.getBigDecimal(columnIndex);
    }

    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
	return rs.getBigDecimal(columnLabel);
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
	return rs.getBigDecimal(columnIndex, scale);
    }

    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
	return rs.getBigDecimal(columnLabel, scale);
    }

    /**
     * Returns null for a NULL LOB value; otherwise a stream built from the chunk rows and the
     * length just read.
     */
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
	if (!isLob(columnIndex))
	    return rs.getBinaryStream(columnIndex);
	// getChunks must run before the constructor is given length, since that call sets it for this
	// row; length is passed by value, so a later getChunks cannot change what this stream was
	// given.
	ResultSet chunks = getChunks(columnIndex);
	return chunks == null ? null : new LobInputStream(chunks, length);
    }

    public InputStream getBinaryStream(String columnLabel) throws SQLException {
	return getBinaryStream(findColumn(columnLabel));
    }

    /**
     * Same path as getBinaryStream, with the chunk rows and length handed to BlobImpl instead.
     */
    public Blob getBlob(int columnIndex) throws SQLException {
	if (!isLob(columnIndex))
	    return rs.getBlob(columnIndex);
	ResultSet chunks = getChunks(columnIndex);
	return chunks == null ? null : new BlobImpl(chunks, length);
    }

    public Blob getBlob(String columnLabel) throws SQLException {
	return getBlob(findColumn(columnLabel));
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
	return rs.getBoolean(columnIndex);
    }

    public boolean getBoolean(String columnLabel) throws SQLException {
	return rs.getBoolean(columnLabel);
    }

    public byte getByte(int columnIndex) throws SQLException {
	return rs.getByte(columnIndex);
    }

    public byte getByte(String columnLabel) throws SQLException {
	return rs.getByte(columnLabel);
    }

    /**
     * For the LOB column the whole value is copied out from position 1, the first Blob position; a
     * stored length of 5 asks for bytes 1 through 5. The long length is cast to int for
     * Blob.getBytes.
     */
    public byte[] getBytes(int columnIndex) throws SQLException {
	if (!isLob(columnIndex))
	    return rs.getBytes(columnIndex);
	// getBlob must come first, and length is read only after it, because getChunks inside getBlob
	// sets the value for this row.
	Blob blob = getBlob(columnIndex);
	return blob == null ? null : blob.getBytes(1, (int) length);
    }

    public byte[] getBytes(String columnLabel) throws SQLException {
	return getBytes(findColumn(columnLabel));
    }

    /**
     * The Reader is the one ClobImpl gives, so reading the LOB column as a Reader or as a Clob
     * decodes the chunk bytes alike.
     */
    public Reader getCharacterStream(int columnIndex) throws SQLException {
	if (!isLob(columnIndex))
	    return rs.getCharacterStream(columnIndex);
	Clob clob = getClob(columnIndex);
	return clob == null ? null : clob.getCharacterStream();
    }

    public Reader getCharacterStream(String columnLabel) throws SQLException {
	return getCharacterStream(findColumn(columnLabel));
    }

    /**
     * For a NULL LOB value this returns null without running selLobStmt, since getChunks returns
     * before it binds any key.
     */
    public Clob getClob(int columnIndex) throws SQLException {
	if (!isLob(columnIndex))
	    return rs.getClob(columnIndex);
	ResultSet chunks = getChunks(columnIndex);
	return chunks == null ? null : new ClobImpl(chunks, length);
    }

    public Clob getClob(String columnLabel) throws SQLException {
	return getClob(findColumn(columnLabel));
    }

    public int getConcurrency() throws SQLException {
	return rs.getConcurrency();
    }

    public String getCursorName() throws SQLException {
	return rs.getCursorName();
    }

    /**
     * Date, time and timestamp reads, by index or by label, forward with no LOB check.
     */
    public Date getDate(int columnIndex) throws SQLException {
	return rs.getDate(columnIndex);
    }

    public Date getDate(String columnLabel) throws SQLException {
	return rs.getDate(columnLabel);
    }

    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
	return rs.getDate(columnIndex, cal);
    }

    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
	return rs.getDate(columnLabel, cal);
    }

    public double getDouble(int columnIndex) throws SQLException {
	return rs.getDouble(columnIndex);
    }

    public double getDouble(String columnLabel) throws SQLException {
	return rs.getDouble(columnLabel);
    }

    /**
     * Fetch settings read and set here are those of rs; selLobStmt keeps its own.
     */
    public int getFetchDirection() throws SQLException {
	return rs.getFetchDirection();
    }

    public int getFetchSize() throws SQLException {
	return rs.getFetchSize();
    }

    public float getFloat(int columnIndex) throws SQLException {
	return rs.getFloat(columnIndex);
    }

    public float getFloat(String columnLabel) throws SQLException {
	return rs.getFloat(columnLabel);
    }

    public int getHoldability() throws SQLException {
	return rs.getHoldability();
    }

    public int getInt(int columnIndex) throws SQLException {
	return rs.getInt(columnIndex);
    }

    public int getInt(String columnLabel) throws SQLException {
	return rs.getInt(columnLabel);
    }

    /**
     * On the LOB column this returns the stored length of the value, the same number getChunks
     * reads before it fetches chunks.
     */
    public long getLong(int columnIndex) throws SQLException {
	return rs.getLong(columnIndex);
    }

    public long getLong(String columnLabel) throws SQLException {
	return rs.getLong(columnLabel);
    }

    /**
     * Metadata is that of rs, so the LOB column is described as rs stores it.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
	return rs.getMetaData();
    }

    /**
     * National-character reads forward unchecked, so on the LOB column they see the value rs holds
     * rather than chunk data.
     */
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
	return rs.getNCharacterStream(columnIndex);
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException {
	return rs.getNCharacterStream(columnLabel);
    }

    public NClob getNClob(int columnIndex) throws SQLException {
	return rs.getNClob(columnIndex);
    }

    public NClob getNClob(String columnLabel) throws SQLException {
	return rs.getNClob(columnLabel);
    }

    public String getNString(int columnIndex) throws SQLException {
	return rs.getNString(columnIndex);
    }

    public String getNString(String columnLabel) throws SQLException {
	return rs.getNString(columnLabel);
    }

    /**
     * Generic reads of the LOB column throw DbException instead of handing back rs's stored value
     * for it, which is the length and not the content.
     */
    public Object getObject(int columnIndex) throws SQLException {
	if (isLob(columnIndex))
	    throw new DbException(DbException.INVALID_CAST_FOR_LOB);
	return rs.getObject(columnIndex);
    }

    /**
     * Resolved through findColumn so a lookup by name meets the same LOB check.
     */
    public Object getObject(String columnLabel) throws SQLException {
	return getObject(findColumn(columnLabel));
    }

    /**
     * The typed and mapped overloads forward directly and skip the LOB check that getObject(int)
     * applies.
     */
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
	return rs.getObject(columnIndex, type);
    }

    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
	return rs.getObject(columnIndex, map);
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
	return rs.getObject(columnLabel, type);
    }

    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
	return rs.getObject(columnLabel, map);
    }

    public Ref getRef(int columnIndex) throws SQLException {
	return rs.getRef(columnIndex);
    }

    public Ref getRef(String columnLabel) throws SQLException {
	return rs.getRef(columnLabel);
    }

    /**
     * Row numbers are those of rs; running selLobStmt never moves this cursor.
     */
    public int getRow() throws SQLException {
	return rs.getRow();
    }

    public RowId getRowId(int columnIndex) throws SQLException {
	return rs.getRowId(columnIndex);
    }

    public RowId getRowId(String columnLabel) throws SQLException {
	return rs.getRowId(columnLabel);
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException {
	return rs.getSQLXML(columnIndex);
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException {
	return rs.getSQLXML(columnLabel);
    }

    public short getShort(int columnIndex) throws SQLException {
	return rs.getShort(columnIndex);
    }

    public short getShort(String columnLabel) throws SQLException {
	return rs.getShort(columnLabel);
    }

    /**
     * Returns the statement behind rs, not selLobStmt.
     */
    public Statement getStatement() throws SQLException {
	return rs.getStatement();
    }

    /**
     * Same rule as getObject: text of the LOB column has to come from getCharacterStream or
     * getClob.
     */
    public String getString(int columnIndex) throws SQLException {
	if (isLob(columnIndex))
	    throw new DbException(DbException.INVALID_CAST_FOR_LOB);
	return rs.getString(columnIndex);
    }

    public String getString(String columnLabel) throws SQLException {
	return getString(findColumn(columnLabel));
    }

    public Time getTime(int columnIndex) throws SQLException {
	return rs.getTime(columnIndex);
    }

    public Time getTime(String columnLabel) throws SQLException {
	return rs.getTime(columnLabel);
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
	return rs.getTime(columnIndex, cal);
    }

    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
	return rs.getTime(columnLabel, cal);
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
	return rs.getTimestamp(columnIndex);
    }

    public Timestamp getTimestamp(String columnLabel) throws SQLException {
	return rs.getTimestamp(columnLabel);
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
	return rs.getTimestamp(columnIndex, cal);
    }

    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
	return rs.getTimestamp(columnLabel, cal);
    }

    public int getType() throws SQLException {
	return rs.getType();
    }

    public URL getURL(int columnIndex) throws SQLException {
	return rs.getURL(columnIndex);
    }

    public URL getURL(String columnLabel) throws SQLException {
	return rs.getURL(columnLabel);
    }

    /**
     * Unicode stream reads forward to rs with no LOB check.
     */
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
	return rs.getUnicodeStream(columnIndex);
    }

    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
	return rs.getUnicodeStream(columnLabel);
    }

    public SQLWarning getWarnings() throws SQLException {
	return rs.getWarnings();
    }

    /**
     * Inserts go through rs only; no lob_data rows are written for the new row here.
     */
    public void insertRow() throws SQLException {
	rs.insertRow();
    }

    public boolean isAfterLast() throws SQLException {
	return rs.isAfterLast();
    }

    public boolean isBeforeFirst() throws SQLException {
	return rs.isBeforeFirst();
    }

    public boolean isClosed() throws SQLException {
	return rs.isClosed();
    }

    public boolean isFirst() throws SQLException {
	return rs.isFirst();
    }

    public boolean isLast() throws SQLException {
	return rs.isLast();
    }

    /**
     * Checks this wrapper first and then asks rs, so either type answers true.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
	return iface.isInstance(this) || rs.isWrapperFor(iface);
    }

    public boolean last() throws SQLException {
	return rs.last();
    }

    public void moveToCurrentRow() throws SQLException {
	rs.moveToCurrentRow();
    }

    /**
     * The insert row belongs to rs; a LOB getter used there binds whatever key values rs reports
     * for it.
     */
    public void moveToInsertRow() throws SQLException {
	rs.moveToInsertRow();
    }

    /**
     * Only rs advances; a wrapper already returned keeps the chunk rows of the row it was made on.
     */
    public boolean next() throws SQLException {
	return rs.next();
    }

    public boolean previous() throws SQLException {
	return rs.previous();
    }

    public void refreshRow() throws SQLException {
	rs.refreshRow();
    }

    public boolean relative(int rows) throws SQLException {
	return rs.relative(rows);
    }

    public boolean rowDeleted() throws SQLException {
	return rs.rowDeleted();
    }

    public boolean rowInserted() throws SQLException {
	return rs.rowInserted();
    }

    public boolean rowUpdated() throws SQLException {
	return rs.rowUpdated();
    }

    public void setFetchDirection(int direction) throws SQLException {
	rs.setFetchDirection(direction);
    }

    public void setFetchSize(int rows) throws SQLException {
	rs.setFetchSize(rows);
    }

    /**
     * Returns this when it fits the type asked for, else delegates; asking for ResultSet itself
     * returns this wrapper, not rs, since this class implements ResultSet.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
	return iface.isInstance(this) ? iface.cast(this) : rs.unwrap(iface);
    }

    /**
     * Updates all forward to rs unchanged; on the LOB column they reach the length stored in rs,
     * and the side table's lob_data rows are not written here.
     */
    public void updateArray(int columnIndex, Array x) throws SQLException {
	rs.updateArray(columnIndex, x);
    }

    public void updateArray(String columnLabel, Array x) throws SQLException {
	rs.updateArray(columnLabel, x);
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
	rs.updateAsciiStream(columnIndex, x);
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
	rs.updateAsciiStream(columnLabel, x);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
	rs.updateAsciiStream(columnIndex, x, length);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
	rs.updateAsciiStream(columnIndex, x, length);
    }

    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
	rs.updateAsciiStream(columnLabel, x, length);
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
	rs.updateAsciiStream(columnLabel, x, length);
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
	rs.updateBigDecimal(columnIndex, x);
    }

    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
	rs.updateBigDecimal(columnLabel, x);
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
	rs.updateBinaryStream(columnIndex, x);
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
	rs.updateBinaryStream(columnLabel, x);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
	rs.updateBinaryStream(columnIndex, x, length);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
	rs.updateBinaryStream(columnIndex, x, length);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
	rs.updateBinaryStream(columnLabel, x, length);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
	rs.updateBinaryStream(columnLabel, x, length);
    }

    /**
     * Blob updates go to rs like every other update; the blob contents are not split into chunk
     * rows here.
     */
    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
	rs.updateBlob(columnIndex, x);
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException {
	rs.updateBlob(columnIndex, x);
    }

    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
	rs.updateBlob(columnLabel, x);
    }

    public void updateBlob(String columnLabel, Blob x) throws SQLException {
	rs.updateBlob(columnLabel, x);
    }

    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
	rs.updateBlob(columnIndex, x, length);
    }

    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
	rs.updateBlob(columnLabel, x, length);
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
	rs.updateBoolean(columnIndex, x);
    }

    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
	rs.updateBoolean(columnLabel, x);
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
	rs.updateByte(columnIndex, x);
    }

    public void updateByte(String columnLabel, byte x) throws SQLException {
	rs.updateByte(columnLabel, x);
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
	rs.updateBytes(columnIndex, x);
    }

    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
	rs.updateBytes(columnLabel, x);
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
	rs.updateCharacterStream(columnIndex, x);
    }

    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
	rs.updateCharacterStream(columnLabel, x);
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
	rs.updateCharacterStream(columnIndex, x, length);
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
	rs.updateCharacterStream(columnIndex, x, length);
    }

    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
	rs.updateCharacterStream(columnLabel, x, length);
    }

    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
	rs.updateCharacterStream(columnLabel, x, length);
    }

    public void updateClob(int columnIndex, Reader x) throws SQLException {
	rs.updateClob(columnIndex, x);
    }

    /**
     * Clob updates forward the same way, leaving the side table as it was.
     */
    public void updateClob(int columnIndex, Clob x) throws SQLException {
	rs.updateClob(columnIndex, x);
    }

    public void updateClob(String columnLabel, Reader x) throws SQLException {
	rs.updateClob(columnLabel, x);
    }

    public void updateClob(String columnLabel, Clob x) throws SQLException {
	rs.updateClob(columnLabel, x);
    }

    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
	rs.updateClob(columnIndex, x, length);
    }

    public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
	rs.updateClob(columnLabel, x, length);
    }

    public void updateDate(int columnIndex, Date x) throws SQLException {
	rs.updateDate(columnIndex, x);
    }

    public void updateDate(String columnLabel, Date x) throws SQLException {
	rs.updateDate(columnLabel, x);
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
	rs.updateDouble(columnIndex, x);
    }

    public void updateDouble(String columnLabel, double x) throws SQLException {
	rs.updateDouble(columnLabel, x);
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
	rs.updateFloat(columnIndex, x);
    }

    public void updateFloat(String columnLabel, float x) throws SQLException {
	rs.updateFloat(columnLabel, x);
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
	rs.updateInt(columnIndex, x);
    }

    public void updateInt(String columnLabel, int x) throws SQLException {
	rs.updateInt(columnLabel, x);
    }

    /**
     * The parameter named length is just the new column value passed to rs.
     */
    public void updateLong(int columnIndex, long length) throws SQLException {
	rs.updateLong(columnIndex, length);
    }

    public void updateLong(String columnLabel, long length) throws SQLException {
	rs.updateLong(columnLabel, length);
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
	rs.updateNCharacterStream(columnIndex, x);
    }

    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
	rs.updateNCharacterStream(columnLabel, x);
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
	rs.updateNCharacterStream(columnIndex, x, length);
    }

    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
	rs.updateNCharacterStream(columnLabel, x, length);
    }

    public void updateNClob(int columnIndex, Reader x) throws SQLException {
	rs.updateNClob(columnIndex, x);
    }

    public void updateNClob(int columnIndex, NClob x) throws SQLException {
	rs.updateNClob(columnIndex, x);
    }

    public void updateNClob(String columnLabel, Reader x) throws SQLException {
	rs.updateNClob(columnLabel, x);
    }

    public void updateNClob(String columnLabel, NClob x) throws SQLException {
	rs.updateNClob(columnLabel, x);
    }

    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
	rs.updateNClob(columnIndex, x, length);
    }

    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
	rs.updateNClob(columnLabel, x, length);
    }

    public void updateNString(int columnIndex, String x) throws SQLException {
	rs.updateNString(columnIndex, x);
    }

    public void updateNString(String columnLabel, String x) throws SQLException {
	rs.updateNString(columnLabel, x);
    }

    /**
     * Setting the LOB column to NULL here changes only the value in rs; the side table's rows stay
     * as they are.
     */
    public void updateNull(int columnIndex) throws SQLException {
	rs.updateNull(columnIndex);
    }

    public void updateNull(String columnLabel) throws SQLException {
	rs.updateNull(columnLabel);
    }

    public void updateObject(int columnIndex, Object x) throws SQLException {
	rs.updateObject(columnIndex, x);
    }

    public void updateObject(String columnLabel, Object x) throws SQLException {
	rs.updateObject(columnLabel, x);
    }

    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
	rs.updateObject(columnIndex, x, scaleOrLength);
    }

    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
	rs.updateObject(columnLabel, x, scaleOrLength);
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException {
	rs.updateRef(columnIndex, x);
    }

    public void updateRef(String columnLabel, Ref x) throws SQLException {
	rs.updateRef(columnLabel, x);
    }

    /**
     * Writes the pending updates of rs alone.
     */
    public void updateRow() throws SQLException {
	rs.updateRow();
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
	rs.updateRowId(columnIndex, x);
    }

    public void updateRowId(String columnLabel, RowId x) throws SQLException {
	rs.updateRowId(columnLabel, x);
    }

    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
	rs.updateSQLXML(columnIndex, x);
    }

    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
	rs.updateSQLXML(columnLabel, x);
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
	rs.updateShort(columnIndex, x);
    }

    public void updateShort(String columnLabel, short x) throws SQLException {
	rs.updateShort(columnLabel, x);
    }

    public void updateString(int columnIndex, String x) throws SQLException {
	rs.updateString(columnIndex, x);
    }

    public void updateString(String columnLabel, String x) throws SQLException {
	rs.updateString(columnLabel, x);
    }

    public void updateTime(int columnIndex, Time x) throws SQLException {
	rs.updateTime(columnIndex, x);
    }

    public void updateTime(String columnLabel, Time x) throws SQLException {
	rs.updateTime(columnLabel, x);
    }

    /**
     * Timestamp updates forward like the others, with no LOB check.
     */
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
	rs.updateTimestamp(columnIndex, x);
    }

    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
	rs.updateTimestamp(columnLabel, x);
    }

    /**
     * Reports on the last read made on rs; after a LOB getter that found a value, that read was a
     * key column in getChunks, not the length.
     */
    public boolean wasNull() throws SQLException {
	return rs.wasNull();
    }
}
