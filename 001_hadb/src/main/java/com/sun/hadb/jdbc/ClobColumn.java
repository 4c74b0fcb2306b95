package com.sun.hadb.jdbc;

import com.sun.hadb.comm.ExtData;
import com.sun.hadb.comm.RPCAttrDescr;

import java.io.InputStream;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The CLOB value travels separately through clobWrapper. The tuple field holds only its 8-byte
 * length, and the data is fetched through getStream.
 */
class ClobColumn extends Column {
    // Instance data

    // Wrapper for the binary data and streams used in setting CLOBs.
    private LobWrapper clobWrapper = null;

    ClobColumn(RPCAttrDescr att, int fieldNo) {
        super(att, fieldNo);
    }

    // returns java.sql.Types JDBC constant
    int getColumnType() {
        return Types.CLOB;
    }

    // returns SQL type name
    String getColumnTypeName() {
        return "CLOB";
    }

    // Clob is locator type - the length field is an int64 (8 bytes)
    int getColumnDisplaySize() {
        return 8;
    }

    // Methods related to get value from this column.

    // throw SQLException if the value of this column cannot be represented
    // in the requested type.

    Object getObject(Tuple t) throws SQLException {
        return (Object) getClob(t);
    }

    // Returns the name of the class of the java value this column
    // maps to
    String getClassName() {
        return "java.sql.Clob";
    }

    Clob getClob(Tuple t)
    throws SQLException {
        if(checkCluNull(t)) return null;
	return new RClobImpl(t, fieldNo);
    }

    // methods related to set value of this column.

    void setString(ParameterTuple t, String s)
    throws SQLException {
        if (s != null) {
            // getBytes uses the platform default charset, so the recorded length is a byte count,
            // not a character count.
            clobWrapper = new ByteArrayWrapper(s.getBytes());
            setInternalValue(t);
	} else
	    localSetNull(t);
    }

    void setObject(ParameterTuple t, Object obj)
    throws SQLException {
	if (obj != null) {
	    // Only Clob and byte[] are accepted. Any other type, including String, raises
	    // DbException(5).
	    if (obj instanceof Clob)
		setClob(t, (Clob) obj);
	    else if (obj instanceof byte[])
		setBytes(t, (byte[]) obj);
	    else
		throw new DbException(DbException.TYPE_MISMATCH);
	} else
	    localSetNull(t);
    }

    void setClob(ParameterTuple t, Clob val)
    throws SQLException {
        if (val != null) {
            clobWrapper = new StreamWrapper(val.getAsciiStream(), val.length());
            setInternalValue(t);
	} else
	    localSetNull(t);
    }

    void setBytes(ParameterTuple t, byte[] val)
    throws SQLException {
        if (val != null) {
            clobWrapper = new ByteArrayWrapper(val);
            setInternalValue(t);
	} else
	    localSetNull(t);
    }

    void setAsciiStream(ParameterTuple t, InputStream stream, int length)
    throws SQLException {
        if (stream != null) {
            clobWrapper = new StreamWrapper(stream, length);
            setInternalValue(t);
	} else
	    localSetNull(t);
    }
    void setNull(ParameterTuple t, int i)
    throws SQLException {
        // Non-nullable columns reject null before the tuple is touched.
        if (!isNullable()) throw new DbException(DbException.PARAMETER_NOT_NULLABLE);
	t.setCluNull(fieldNo);
	// Clearing the wrapper makes getStream return null and getStreamLength return 0.
	clobWrapper = null;
    }

    // overrides Column.valueAsString()
    // returns a special string for this class, as the data size can be too large
    // for holding in memory at once.
    public String valueAsString(Tuple t) throws SQLException {
        StringBuffer sb = new StringBuffer();
        if (checkCluNull(t)) {
            sb.append("NULL");
        } else {
            // The locator field holds the 64-bit size at offset 0, shown as, for example,
            // "[1024]".
            long size = t.getField(fieldNo).getInt64(0);
            sb.append('[').append(size).append(']');
        }
        return sb.toString();
    }

    public InputStream getStream() {
        return clobWrapper == null ? null : clobWrapper.getStream();
    }

    public long getStreamLength() {
        return clobWrapper == null ? 0 : clobWrapper.getLength();
    }

    private void setInternalValue(ParameterTuple t) {
        // The field is 8 bytes for the int64 length, matching getColumnDisplaySize.
        ExtData field = t.allocField(fieldNo, 8);
        field.putInt64(getStreamLength(), 0);
    }
    private void localSetNull(ParameterTuple t) throws SQLException {
        // Routes every null through setNull so the nullability check applies.
        setNull(t, Types.CLOB);
    }
}
