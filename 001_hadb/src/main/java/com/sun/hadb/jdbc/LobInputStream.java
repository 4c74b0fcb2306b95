package com.sun.hadb.jdbc;

/**
 * Streams one lob stored across the rows of rs, each row holding the next chunk in column
 * lob_data. size is the total length expected; if the rows end before that many bytes were
 * delivered, reads throw DbException instead of reporting end of stream.
 */
public class LobInputStream extends java.io.InputStream {

    public LobInputStream(java.sql.ResultSet rs, long size) {
        this.rs = rs;
        this.size = size;
    }

    /**
     * Closes this stream.
     * @exception  IOException  if an I/O error occurs.
     */
    public synchronized void close() throws java.io.IOException {
        // Once rs is null every read and skip throws "Stream is closed"; calling close again does
        // nothing more.
        rs = null;
	barr = null;
    }

    /**
     * Tests if this input stream supports the <code>mark</code> and
     * <code>reset</code> methods. This stream does not support them.
     *
     * @return  always <code>false</code>.
     */
    public boolean markSupported() {
        return false;
    }

    /**
     * Returns the number of bytes that can be read (or skipped over)
     * from this input stream without blocking by the next invocation
     * of a method for this input stream.
     * <p>
     * We always return 0.
     */
    public int available() throws java.io.IOException {
        return 0;
    }

    /**
     * Reads up to <code>len</code> bytes of data from this input
     * stream into an array of bytes.  If <code>len</code> is not zero, the
     * method blocks until some input is available; otherwise, no
     * bytes are read and <code>0</code> is returned.
     *
     * @param      b     the buffer into which the data is read.
     * @param      off   the start offset of the data.
     * @param      len   the maximum number of bytes read.
     * @return     the total number of bytes read into the buffer, or
     *             <code>-1</code> if there is no more data because the end of
     *             the stream has been reached.
     */
    public synchronized int read(byte[] b, int off, int len) throws java.io.IOException {
        if (rs == null)
            throw new java.io.IOException("Stream is closed");

        try {
            int count = readArray(b, off, len);
            // readArray returns 0 with len above zero only at the end of the lob, so that case
            // becomes -1; a len of 0 still returns 0.
            return (count == 0 && len > 0) ? -1 : count;
        } catch (java.sql.SQLException e) {
            java.io.IOException ne = new java.io.IOException(e.toString());
            ne.initCause(e);
            throw ne;
        }
    }

    /**
     * Reads the next byte of data from this input stream. The value
     * byte is returned as an <code>int</code> in the range
     * <code>0</code> to <code>255</code>. If no byte is available
     * because the end of the stream has been reached, the value
     * <code>-1</code> is returned. This method blocks until input data
     * is available, the end of the stream is detected, or an exception
     * is thrown.
     *
     * @return     the next byte of data, or <code>-1</code> if the end of the
     *             stream is reached.
     */
    public synchronized int read() throws java.io.IOException {
        if (rs == null)
            throw new java.io.IOException("Stream is closed");

        try {
            return readByte();
        } catch (java.sql.SQLException e) {
            java.io.IOException ne =  new java.io.IOException(e.toString());
            ne.initCause(e);
            throw ne;
        }
    }

    /**
     * Skips over and discards <code>n</code> bytes of data from this
     * input stream. The <code>skip</code> method may, for a variety of
     * reasons, end up skipping over some smaller number of bytes,
     * possibly <code>0</code>. This may result from any of a
     * number of conditions; reaching end of file before <code>n</code>
     * bytes have been skipped is only one possibility.
     * The actual number of bytes skipped is returned.  If <code>n</code> is
     * negative, no bytes are skipped.
     *
     * @param      n   the number of bytes to be skipped.
     * @return     the actual number of bytes skipped.
     */
    public synchronized long skip(long n) throws java.io.IOException  {
        if (rs == null)
            throw new java.io.IOException("Stream is closed");

        try {
            return skipBytes(n);
        } catch (java.sql.SQLException e){
            java.io.IOException ne =  new java.io.IOException(e.toString());
            ne.initCause(e);
            throw ne;
        }
    }

    /**
     * A zero or negative n skips nothing and returns 0. Skipping walks the rows as a read does,
     * fetching every chunk it passes over.
     */
    synchronized long skipBytes(long n) throws java.sql.SQLException {
        long totalSkipped = 0;
        long toBeSkipped, leftInBarr;
        long remaining = n;
        while (remaining > 0) {
            if (advanceInBlob() == false) {
		if (bytesConsumed != size)
		    // Rows ran out before the expected lob size was reached.
		    throw new DbException(DbException.INCONSISTENT_LOB_SIZE);
                else
                    return totalSkipped;
            }

            leftInBarr = barr.length - curptr;
            toBeSkipped = remaining < leftInBarr ? remaining: leftInBarr;
            curptr += toBeSkipped;

            totalSkipped += toBeSkipped;
            remaining -= toBeSkipped;
            bytesConsumed += toBeSkipped;
        }
        return totalSkipped;
    }

    /**
     * Copies across chunk boundaries. With chunks of 3 and 5 bytes and len 6, it takes 3 bytes
     * from the first row and 3 from the second, leaving curptr at 3. Fewer than len bytes come
     * back only at the end of the lob.
     */
    synchronized int readArray(byte[] b, int off, int len) throws java.sql.SQLException {

        int totalConsumed = 0;
        int toBeCopied, leftInBarr;
        int remaining = len;
        while (remaining > 0) {
            if (advanceInBlob() == false) {
		if (bytesConsumed != size)
		    // Rows ran out before the expected lob size was reached.
		    throw new DbException(DbException.INCONSISTENT_LOB_SIZE);
		else
                    return totalConsumed;
            }

            leftInBarr = barr.length - curptr;
            toBeCopied = remaining < leftInBarr ? remaining: leftInBarr;
            System.arraycopy(barr, curptr, b, off + totalConsumed, toBeCopied);
            curptr += toBeCopied;

            totalConsumed += toBeCopied;
            remaining -= toBeCopied;
            bytesConsumed += toBeCopied;
        }
        return totalConsumed;
    }

    /* Return value: 0 to 255, or -1 at the end of the lob.
     * Throws an exception if the rows end before the expected size.
     */
    private int readByte() throws java.sql.SQLException {
        if (advanceInBlob() == false) {
	    if (bytesConsumed != size)
		// Rows ran out before the expected lob size was reached.
		throw new DbException(DbException.INCONSISTENT_LOB_SIZE);
            else
                return -1;
        }
        // byte -> int
        int res = barr[curptr++];
        bytesConsumed++;

        // Java bytes are signed, so (byte)0x80 reads as -128 and becomes 128 here.
        if (res < 0) {
            res = 256 + res;
        }
        return res;
    }

    /**
     * Returns true while unread bytes remain in barr, fetching the next row once the current chunk
     * is used up. No further row, a null chunk or an empty chunk makes this call return false,
     * which callers treat as the end of the lob.
     */
    private boolean advanceInBlob() throws java.sql.SQLException {
        if (barr == null || curptr >= barr.length) {
            // Done with the previous data.
            // Go forward to the next row of the lob.
            if (rs == null)
                return false;
            if (rs.next() == false)
                return false;
            barr = rs.getBytes("lob_data");

            if (barr == null)
                return false;

            // Reset before the length check, so an empty chunk leaves curptr at its end and the
            // next call moves on to another row.
            curptr = 0;

            if (barr.length == 0)
                return false;
        }
        return true;
    }

    private int bytesConsumed = 0;
    private java.sql.ResultSet rs;
    private long size;
    private byte[] barr = null;
    private int curptr = 0;
}
