/*
 * Maps a fixed-length BINARY column between tuples and JDBC calls. The declared byte length comes
 * from the attribute descriptor and is passed with the fill mode to every ParameterTuple setter.
 * Every getter returns null for a SQL NULL and otherwise reads the field from the Tuple as bytes,
 * text or a stream; BigDecimal reads are rejected.
 */
package com.sun.hadb.jdbc;

import com.sun.hadb.comm.RPCAttrDescr;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Class that mimics the object column of the result set.
 */
class BinaryColumn extends Column {
    /**
     * Declared byte length; it stays 0 when no attribute descriptor is given.
     */
    int length;
    /**
     * Fill mode passed to every setter; nothing here changes it from 0.
     */
    int padMode = 0;

    BinaryColumn(RPCAttrDescr att, int fieldNo) throws SQLException {
        super(att, fieldNo);
        if (att != null) {
            length = att.getLength();
        }
    }

    int getLength() {
        // Reports one more than the declared length, e.g. 11 for BINARY(10).
        return length + 1;
    }

    int getColumnDisplaySize() {
        // Two display characters per byte, e.g. BINARY(4) has a display size of 8.
        return 2 * length;
    }

    int getColumnType() {
        return java.sql.Types.BINARY;
    }

    String getColumnTypeName() {
        return "BINARY(" + length + ")";
    }

    final boolean isCaseSensitive() {
        return true;
    }

    Object getObject(Tuple r) throws SQLException {
        if (checkCluNull(r)) {
            return null;
        }
        return r.getFieldAsBytes(fieldNo);
    }

    String getClassName() throws SQLException {
        return "[B";
    }

    byte[] getBytes(Tuple r) throws SQLException {
        if (checkCluNull(r)) {
            return null;
        }
        return r.getFieldAsBytes(fieldNo);
    }

    String getString(Tuple r) throws SQLException {
        if (checkCluNull(r)) {
            return null;
        }
        // Text comes from the Tuple's binary-to-string conversion, not from decoding the bytes as
        // characters.
        return r.getBinaryFieldAsString(fieldNo);
    }

    InputStream getAsciiStream(Tuple r) throws SQLException {
        if (checkCluNull(r)) {
            return null;
        }
        return r.getFieldAsAsciiStream(fieldNo);
    }

    InputStream getBinaryStream(Tuple r) throws SQLException {
        if (checkCluNull(r)) {
            return null;
        }
        return r.getFieldAsAsciiStream(fieldNo);
    }

    BigDecimal getBigDecimal(Tuple r) throws SQLException {
        // Binary data has no numeric meaning, so both BigDecimal getters throw TYPE_MISMATCH.
        throw new DbException(DbException.TYPE_MISMATCH);
    }

    BigDecimal getBigDecimal(Tuple r, int scale) throws SQLException {
        throw new DbException(DbException.TYPE_MISMATCH);
    }

    void setBytes(ParameterTuple r, byte[] bytes) throws SQLException {
        r.setCluBinary(fieldNo, length, bytes, padMode);
    }

    void setString(ParameterTuple r, String value) throws SQLException {
        r.setCluBinary(fieldNo, length, value, padMode);
    }

    void setAsciiStream(ParameterTuple r, InputStream stream, int alen)
            throws SQLException {
        // The three stream setters differ only in the sixth argument: 1 here, 3 for binary and 2
        // for Unicode streams.
        r.setStream(fieldNo, length, stream, alen, padMode, 1, null);
    }

    void setBinaryStream(ParameterTuple r, InputStream stream, int alen)
            throws SQLException {
        r.setStream(fieldNo, length, stream, alen, padMode, 3, null);
    }

    void setUnicodeStream(ParameterTuple r, InputStream stream, int alen)
            throws SQLException {
        r.setStream(fieldNo, length, stream, alen, padMode, 2, null);
    }

    InputStream getUnicodeStream(Tuple r) throws SQLException {
        if (checkCluNull(r)) {
            return null;
        }
        return r.getFieldAsUnicodeStream(fieldNo);
    }

    Reader getCharacterStream(Tuple r) throws SQLException {
        if (checkCluNull(r)) {
            return null;
        }
        // Without a charset argument, InputStreamReader decodes the ASCII stream with the platform
        // default charset.
        return new InputStreamReader(getAsciiStream(r));
    }

    void setCharacterStream(ParameterTuple r, java.io.Reader val, int arraylen)
            throws SQLException {
        r.setReader(fieldNo, length, val, arraylen, padMode, null);
    }

    public String valueAsString(Tuple r) throws SQLException {
        // Delegates to getString, so a NULL value gives null rather than text.
        return getString(r);
    }
}
