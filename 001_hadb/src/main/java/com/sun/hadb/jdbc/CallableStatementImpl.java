/*
 * Exposes a CallableStatement on top of the prepared-statement implementation but refuses all
 * callable work. Each method shown raises a DbException with the NOT_IMPLEMENTED code and the text
 * "CallableStatement", and none returns a value. The constructor first lets PreparedStatementImpl
 * set itself up from the connection, SQL text and result-set options, then throws, so new never
 * hands back an object. No state is kept here; every member is an interface method with the same
 * one-statement body. Index-based readers, out-parameter registration, named setters and named
 * readers all end the same way.
 */
package com.sun.hadb.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * JDBC Callable Statement.
 * Stored procedures are not supported; every method throws.
 */
public final class CallableStatementImpl
  extends PreparedStatementImpl
  implements CallableStatement {

    public CallableStatementImpl(ConnectionImpl connection,
				       String sql,
				       int resultSetType,
				       int resultSetConcurrency)
    throws SQLException {
	// The superclass constructor must run as the first statement, so whatever it does with the
	// connection and SQL text happens before the throw below.
	super(connection, sql, resultSetType, resultSetConcurrency,
	      2);
	// Because this throw is unconditional, the caller of new gets a DbException instead of an
	// instance, so preparing a call through this class fails at creation, before any parameter is
	// bound or registered.
	throw new DbException(DbException.NOT_IMPLEMENTED,
			      "CallableStatement");
    }

    // javadoc from interface
    public BigDecimal getBigDecimal(int i, int j) throws SQLException {
	// This is the two-int getBigDecimal form that JDBC deprecates, where the second int is a
	// scale; the scale is never read, and the call fails like the one-argument form further down.
	throw new DbException(DbException.NOT_IMPLEMENTED,
			      "CallableStatement");
    }

    // javadoc from interface
    public boolean getBoolean(int i) throws SQLException {
	// Reading an OUT parameter by 1-based index is what a caller does after executing a call; here
	// it stops with NOT_IMPLEMENTED for any index, including zero or negative ones, since no range
	// check is made first.
	throw new DbException(DbException.NOT_IMPLEMENTED,
			      "CallableStatement");
    }

    // javadoc from interface
    public byte getByte(int i) throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED,
			      "CallableStatement");
    }

    // javadoc from interface
    public byte[] getBytes(int i) throws SQLException {
	// No byte array comes back, not even null or an empty one; the caller sees only the exception.
	throw new DbException(DbException.NOT_IMPLEMENTED,
			      "CallableStatement");
    }

    // javadoc from interface
    public Date getDate(int i) throws SQLException {
	// The plain Date reader applies no time zone; the Calendar form below fails the same way, so
	// neither offers a fallback.
	throw new DbException(DbException.NOT_IMPLEMENTED,
			      "CallableStatement");
    }

    // javadoc from interface
    public double getDouble(int i) throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED,
			      "CallableStatement");
    }

    // javadoc from interface
    public float getFloat(int i) throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED,
			      "CallableStatement");
    }

    // javadoc from interface
    public int getInt(int i) throws SQLException {
	// Primitive getters such as this one cannot report SQL NULL as null, which is why JDBC pairs
	// them with wasNull; both halves of that pairing throw here.
	throw new DbException(DbException.NOT_IMPLEMENTED,
			      "CallableStatement");
    }

    // javadoc from interface
    public long getLong(int i) throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED,
			      "CallableStatement");
    }

    // javadoc from interface
    public Object getObject(int i) throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED,
			      "CallableStatement");
    }

    // javadoc from interface
    public short getShort(int i) throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED,
			      "CallableStatement");
    }

    // javadoc from interface
    public String getString(int i) throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED,
			      "CallableStatement");
    }

    // javadoc from interface
    public Time getTime(int i) throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED,
			      "CallableStatement");
    }

    // javadoc from interface
    public Timestamp getTimestamp(int i) throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED,
			      "CallableStatement");
    }

    // javadoc from interface
    public void registerOutParameter(int param, int sqlType)
    throws SQLException {
	// In JDBC an OUT parameter is registered before execution and before its getter is called;
	// since registration itself throws, a caller never gets past this first step.
	throw new DbException(DbException.NOT_IMPLEMENTED,
			      "CallableStatement");
    }

    // javadoc from interface
    public void registerOutParameter(int param, int sqlType, int scale)
    throws SQLException {
	// The scale argument, used for NUMERIC and DECIMAL in JDBC, is not checked; a negative scale
	// gets the same exception as a valid one.
	throw new DbException(DbException.NOT_IMPLEMENTED,
			      "CallableStatement");
    }

    // javadoc from interface
    public boolean wasNull() throws SQLException {
	// wasNull reports on the last getter called; as no getter here yields a value, this method
	// throws instead of returning false.
	throw new DbException(DbException.NOT_IMPLEMENTED,
			      "CallableStatement");
    }

    // javadoc from jdbc 2.0 extension
    public Array getArray (int parameterIndex) throws SQLException {
        // Readers for structured and large-object types follow, each taking a 1-based index; none
        // of them reads anything.
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 2.0 extension
    public BigDecimal getBigDecimal (int parameterIndex) throws SQLException {
        // Single-argument getBigDecimal, which in JDBC keeps the full precision; it fails like the
        // deprecated two-int form above.
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 2.0 extension
    public Blob getBlob (int parameterIndex) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 2.0 extension
    public Clob getClob (int parameterIndex) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 2.0 extension
    public Date getDate (int parameterIndex, Calendar cal)  throws SQLException {
        // The Calendar would choose the time zone used to build the Date; it is neither read nor
        // checked for null.
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 2.0 extension
    public Object getObject (int parameterIndex, Map map)  throws SQLException {
        // The raw Map is the JDBC type map from SQL type names to classes; null, an empty map and
        // a full one all lead to the same exception.
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 2.0 extension
    public Ref getRef (int parameterIndex)  throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 2.0 extension
    public Time getTime (int parameterIndex, Calendar cal)  throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 2.0 extension
    public Timestamp getTimestamp (int parameterIndex, Calendar cal) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 2.0 extension
    public void registerOutParameter (int parameterIndex, int sqlType, String typeName)
    throws SQLException {
        // In JDBC, typeName names a user-defined or REF type; it is not checked for null or
        // emptiness.
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 2.0 extension
    public void addBatch () throws SQLException {
        // This override replaces whatever addBatch the prepared-statement superclass offers, so a
        // parameter set cannot be queued for batch execution through this class.
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void registerOutParameter (String parameterName, int sqlType)
    throws SQLException {
        // Named forms find parameters by name instead of position; the name is never looked up, so
        // an unknown name and a known one fail alike.
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void registerOutParameter (String parameterName, int sqlType, int scale)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    /**
     * Named registration carrying a type name, the counterpart of the index-based form above, with
     * the same outcome.
     */
    public void registerOutParameter (String parameterName, int sqlType, String typeName)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public URL getURL (int parameterIndex)
    throws SQLException {
        // No java.net.URL is built from the parameter; the exception comes before any conversion.
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void setURL (String parameterName, URL val)
    throws SQLException {
        // Named setters from here on are for IN parameters; the index-based setters of
        // PreparedStatement are not overridden in this class, so they keep the superclass
        // behaviour.
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void setNull (String parameterName,int sqlType)
    throws SQLException {
        // The sqlType code is not checked against java.sql.Types, so an unknown code fails the
        // same way as a known one.
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void setBoolean (String parameterName, boolean x)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void setByte (String parameterName, byte x)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void setShort (String parameterName, short x)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void setInt (String parameterName, int x)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void setLong (String parameterName, long x)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void setFloat (String parameterName, float x)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void setDouble (String parameterName, double x)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void setBigDecimal (String parameterName, BigDecimal x)
    throws SQLException {
        // A null BigDecimal is not turned into SQL NULL here; null and non-null values fail alike.
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void setString (String parameterName, String x)
    throws SQLException {
        // Unlike the index-based setString inherited from the superclass, this named form binds
        // nothing, so a caller mixing index and name binding gets the exception only on the named
        // call.
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void setBytes (String parameterName, byte[] x)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void setDate (String parameterName,java.sql.Date x)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void setTime (String parameterName, Time x)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void setTimestamp (String parameterName, Timestamp x)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void setAsciiStream (String parameterName, InputStream x, int length)
    throws SQLException {
        // The int length is the stream byte count; the stream is neither read nor closed, so the
        // caller keeps ownership of it and must close it.
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void setBinaryStream (String parameterName, InputStream x,  int length)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    /**
     * Named setObject with a target SQL type and a scale; neither value is checked before the
     * throw.
     */
    public void setObject (String parameterName, Object x, int targetSqlType, int scale)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void setObject (String parameterName, Object x, int targetSqlType)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void setObject (String parameterName, Object x)
    throws SQLException {
        // Without a target type, JDBC infers the SQL type from the object's class; no inference
        // happens here, and any object, null included, gets the exception.
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void setCharacterStream (String parameterName, Reader reader, int length)
    throws SQLException {
        // The Reader is left untouched and open, as with the stream setters above.
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void setDate (String parameterName, Date x, Calendar cal)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void setTime(String parameterName, Time x, Calendar cal)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void setTimestamp (String parameterName, Timestamp x, Calendar cal)
    throws SQLException {
        // Calendar-based timestamp binding; the Calendar is not read and may be null without any
        // change in outcome.
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public void setNull (String parameterName, int sqlType, String typeName)
    throws SQLException{
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public String getString (String parameterName)
    throws SQLException {
        // Named readers for OUT parameters begin here, mirroring the index-based ones; each throws
        // before the name is looked at.
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public boolean getBoolean (String parameterName)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public byte getByte (String parameterName)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public short getShort (String parameterName)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public int getInt (String parameterName)
    throws SQLException {
        // Like getInt(int), this primitive reader has no null result to give; the exception is its
        // only outcome.
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public long getLong (String parameterName)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public float getFloat (String parameterName)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public double getDouble (String parameterName)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public byte[] getBytes (String parameterName)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public Date getDate (String parameterName)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public Time getTime (String parameterName)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public Timestamp getTimestamp (String parameterName)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public Object getObject (String parameterName)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public BigDecimal getBigDecimal (String parameterName)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public Object getObject (String parameterName,  Map map)
    throws SQLException {
        // Named getObject with a type map; the map is never read.
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public Ref getRef (String parameterName)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public Blob getBlob (String parameterName)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public Clob getClob (String parameterName)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public Array getArray (String parameterName)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public Date getDate (String parameterName, Calendar cal)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public Time getTime (String parameterName, Calendar cal)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public Timestamp getTimestamp (String parameterName, Calendar cal)
    throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 3.0 extension
    public URL getURL (String parameterName)
    throws SQLException {
        // Last of the named readers with the older layout; the members below keep the same
        // behaviour with the throw on a single line.
        throw new DbException(DbException.NOT_IMPLEMENTED,
                              "CallableStatement");
    }

    // javadoc from jdbc 4 interface
    public Reader getCharacterStream (int parameterIndex) throws SQLException {
        // From here the members come in pairs, first by index and then by name, and both halves of
        // each pair fail identically.
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public Reader getCharacterStream (String parameterName) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    /**
     * National-character stream readers; no charset decoding is set up, unlike
     * CharacterColumn.getCharacterStream, which wraps the field bytes in an InputStreamReader
     * using the column charset.
     */
    public Reader getNCharacterStream (int parameterIndex) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public Reader getNCharacterStream (String parameterName) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public NClob getNClob (int parameterIndex) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public NClob getNClob (String parameterName) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public String getNString (int parameterIndex) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public String getNString (String parameterName) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    /**
     * The Class argument asks for a target Java type; no conversion to T is tried, and the generic
     * return never yields a value.
     */
    public <T> T getObject (int parameterIndex, Class<T> type) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public <T> T getObject (String parameterName, Class<T> type) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    /**
     * No row identifier is produced, whether asked for by index or by name.
     */
    public RowId getRowId (int parameterIndex) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public RowId getRowId (String parameterName) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public SQLXML getSQLXML (int parameterIndex) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public SQLXML getSQLXML (String parameterName) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    /**
     * Stream setters come in two further forms, with no length and with a long length, beside the
     * older int-length form above; all three leave the stream unread and open.
     */
    public void setAsciiStream (String parameterName, InputStream x) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public void setAsciiStream (String parameterName, InputStream x, long length) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public void setBinaryStream (String parameterName, InputStream x) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public void setBinaryStream (String parameterName, InputStream x, long length) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    /**
     * Blob setters take either an InputStream or a Blob; for comparison, ClobColumn.setClob wraps
     * a Clob's ASCII stream with its length, while these build no wrapper at all.
     */
    public void setBlob (String parameterName, InputStream x) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public void setBlob (String parameterName, InputStream x, long length) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public void setBlob (String parameterName, Blob x) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public void setCharacterStream (String parameterName, Reader reader) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public void setCharacterStream (String parameterName, Reader reader, long length) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    /**
     * Clob setters by name; the Reader, the length and the Clob are left as passed.
     */
    public void setClob (String parameterName, Reader reader) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public void setClob (String parameterName, Reader reader, long length) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public void setClob (String parameterName, Clob x) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public void setNCharacterStream (String parameterName, Reader reader) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public void setNCharacterStream (String parameterName, Reader reader, long length) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public void setNClob (String parameterName, Reader reader) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public void setNClob (String parameterName, Reader reader, long length) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public void setNClob (String parameterName, NClob x) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    /**
     * setNString would bind national-character text; the String is not checked for null.
     */
    public void setNString (String parameterName, String x) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public void setRowId (String parameterName, RowId x) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    /**
     * SQLXML binding by name fails like every other member declared in this class, so none of them
     * has a path that returns normally.
     */
    public void setSQLXML (String parameterName, SQLXML x) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }
}
