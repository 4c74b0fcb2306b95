/*
 * Reads BLOB bytes lazily from a result set through a fresh LobInputStream for each read, with
 * size as the length given at construction. After truncate, the kept bytes live in data and are
 * served from memory. Writing, searching and positioning calls all throw NOT_IMPLEMENTED.
 */
package com.sun.hadb.jdbc;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Blob whose data is read from a result set through a LobInputStream.
 */
public class BlobImpl implements java.sql.Blob {
    private ResultSet rs;
    private long size = 0;
    private byte[] data;

    /**
     * Each call opens a fresh stream at the start, so getBytes always skips from byte 1. After
     * truncate, the kept bytes are served from data.
     */
    public InputStream getBinaryStream() throws SQLException {
        if (data != null) {
            return new ByteArrayInputStream(data);
        }
        return new LobInputStream(rs, size);
    }

    /**
     * Positions are 1-based; pos 1 is the first byte.
     */
    public byte[] getBytes(long pos, int length) throws SQLException {
        if (pos < 1) {
            throw new IndexOutOfBoundsException("pos < 1");
        }
        if (data != null) {
            // In memory, start and count are clamped to the array: with 10 bytes, pos 8 and length
            // 5, copy starts at index 7 and returns 3 bytes.
            int from = (int) Math.min(pos - 1, data.length);
            return java.util.Arrays.copyOfRange(data, from, from + Math.max(0, Math.min(length, data.length - from)));
        }
        LobInputStream in = (LobInputStream) getBinaryStream();

        // The stream must skip exactly pos - 1 bytes, or the stored size and the stream disagree.
        long l = in.skipBytes(pos - 1);
        if (l != (pos - 1)) {
            throw new DbException(DbException.INCONSISTENT_LOB_SIZE);
        }
        int count;
        byte[] barr;
        // Clamp length to the bytes remaining after pos
        long our_len = length();
        // Example: size 10, pos 8, length 5 gives 10 - 8 + 1 = 3 bytes; a pos beyond the end gives
        // a negative count, raised to 0 below.
        if ((our_len - pos + 1) < length) {
            length = (int) (our_len - pos + 1);
        }
        if (length < 0) {
            length = 0;
        }
        barr = new byte[length];
        count = in.readArray(barr, 0, length);
        if (count != length) {
            throw new DbException(DbException.INCONSISTENT_LOB_SIZE);
        }
        return barr;
    }

    public long length() throws SQLException {
        // size is set at construction and again by truncate, so it normally decides the answer.
        if (size > -1) {
            return size;
        } else if (data != null) {
            return data.length;
        } else {
            return 0;
        }
    }

    public long position(Blob pattern, long start) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public long position(byte[] pattern, long start) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public OutputStream setBinaryStream(long pos) throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public int setBytes(long pos, byte[] bytes) throws SQLException {
        return setBytes(pos, bytes, 0, bytes.length);
    }

    public int setBytes(long pos, byte[] bytes, int offset, int len)
            throws SQLException {
        throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    /**
     * A len at or above the current length changes nothing.
     */
    public void truncate(long len) throws SQLException {
        if (len < length()) {
            if (data == null) {
                // The first truncate pulls the kept prefix from the stream; later truncates
                // shorten the array.
                data = getBytes(1, (int) len);
            }
            byte[] tmp = new byte[(int) len];
            System.arraycopy(data, 0, tmp, 0, (int) len);
            data = tmp;
            size = len;
        }
    }

    protected BlobImpl(ResultSet rs, long size) throws SQLException {
        this.size = size;
        this.rs = rs;
    }

    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        // length is narrowed to int, so only ranges below 2 GB are served.
        return new ByteArrayInputStream(getBytes(pos, (int) length));
    }

    public void free() throws SQLException {
        // nothing to release
    }
}
