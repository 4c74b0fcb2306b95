package com.sun.hadb.jdbc;

import com.sun.hadb.comm.ExtData;
import com.sun.hadb.comm.RPCAttrDescr;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * Class that mimics the object column of the result set.
 */
class BlobColumn extends Column {
    /**
     * Last value set on this column. Each set call replaces it, and setNull clears it.
     */
    private LobWrapper blobWrapper;

    BlobColumn(RPCAttrDescr att, int fieldNo) {
        super(att, fieldNo);
    }

    int getColumnType() {
        return java.sql.Types.BLOB;
    }

    String getColumnTypeName() {
        return "BLOB";
    }

    int getColumnDisplaySize() {
        return 6;
    }

    Object getObject(Tuple r) throws SQLException {
        return getBlob(r);
    }

    String getClassName() {
        return "java.sql.Blob";
    }

    /**
     * Used to set BLOB data as a byte array. Provides a mechanism to
     * incorporate BLOB as byte data.
     */
    void setBytes(ParameterTuple r, byte[] bytes) throws SQLException {
        if (bytes != null) { // not null value
            blobWrapper = new ByteArrayWrapper((bytes));
            setInternalValue(r);
        } else { // null value
            localSetNull(r);
        }
    }

    /**
     * The stream is stored as given, and alen becomes the recorded length.
     */
    void setBinaryStream(ParameterTuple r, InputStream stream, int alen)
            throws SQLException {
        blobWrapper = new StreamWrapper(stream, alen);
        setInternalValue(r);
    }

    void setBlob(ParameterTuple r, Blob b) throws SQLException {
        if (b != null) { // not null value
            setBinaryStream(r, b.getBinaryStream(), (int) b.length());
        } else { // null value
            localSetNull(r);
        }

    }

    /**
     * Accepts only Blob or byte[]; any other type throws, and null sets SQL NULL.
     */
    void setObject(ParameterTuple r, Object obj) throws SQLException {
        if (obj != null) {
            if (obj instanceof Blob)
                setBlob(r, (Blob) obj);
            else if (obj instanceof byte[])
                setBytes(r, (byte[]) obj);
            else
                throw new DbException(DbException.TYPE_MISMATCH);
        } else { // null value
            localSetNull(r);
        }
    }

    boolean isCaseSensitive() {
        return true;
    }

    /**
     * Returns a new RBlobImpl on each call, reading from the given tuple.
     */
    Blob getBlob(Tuple r) throws SQLException {
        if (checkCluNull(r)) {
            return null;
        }
        return new RBlobImpl(r, fieldNo);
    }

    /**
     * The parameter field holds only the length, as a 64-bit value at offset 0. The data stays in
     * blobWrapper.
     */
    private void setInternalValue(ParameterTuple r) {
        ExtData p = r.allocField(fieldNo, 8);
        p.putInt64(getStreamLength(), 0);
    }

    public String valueAsString(Tuple r) throws SQLException {
        StringBuffer sb = new StringBuffer();
        if (checkCluNull(r))
            sb.append("NULL");
        else {
            // Reads back the stored length, shown as e.g. "[1024]".
            long size = r.getField(fieldNo).getInt64(0);
            sb.append('[').append(size).append(']');
        }
        return sb.toString();
    }

    /**
     * Used to return the input streams for the LOB fields.
     */
    public InputStream getStream() {
        return (blobWrapper == null) ? null : blobWrapper.getStream();
    }

    /**
     * Return the length of the attached InputStream.
     */
    public long getStreamLength() {
        // 0 when no value has been set or after setNull.
        return (blobWrapper == null) ? 0 : blobWrapper.getLength();
    }

    /**
     * Setting to null ignores type, as this is a null type.
     */
    void setNull(ParameterTuple r, int sqlType) throws SQLException {
        // A NOT NULL column rejects null before any state changes.
        if (!this.isNullable()) {
            throw new DbException(DbException.PARAMETER_NOT_NULLABLE);
        }
        r.setCluNull(fieldNo);
        // Cleared so that getStream does not return an earlier value after a null is set.
        blobWrapper = null;
    }

    // Set null with new type info
    private void localSetNull(ParameterTuple r) throws SQLException {
        setNull(r, java.sql.Types.BLOB);
    }
}
