/*
 * Presents a character LOB stored as a sequence of ResultSet rows, each holding one chunk in its
 * lob_data column, through the JDBC Clob interface. getAsciiStream and getCharacterStream wrap
 * that ResultSet in stream classes that move through it row by row and join the chunks into one
 * stream. At end of data they check that the number of characters read equals the length given to
 * the constructor. Every stream from one instance advances the same ResultSet cursor. Positional
 * reads, searches and writes throw DbException NOT_IMPLEMENTED, and length depends on the mode
 * that the set methods change.
 */
package com.sun.hadb.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 ** Internal implementation for the JDBC Clob interface.
 **        
 **/
public class ClobImpl implements Clob {
    /**
     * Column read from each row to get that row's chunk.
     */
    private static final String LOB_COLUMN = "lob_data";
    /**
     * length() reports the stored length only in OUTPUT_MODE; set calls switch the mode to
     * INPUT_MODE.
     */
    private static final int INPUT_MODE = 1;
    private static final int OUTPUT_MODE = 2;

    /**
     * Byte-stream view of the chunk rows; in is the current row's stream, null before the first
     * row and after end of data.
     */
    class AsciiStreamMultiplexer extends InputStream {
        private InputStream in;
	private java.sql.ResultSet rs;
	private long len;

	public AsciiStreamMultiplexer(java.sql.ResultSet rs, long len) {
	    this.rs = rs;
	    this.len = len;
	    in = null;
	}
	    
        public synchronized int read (byte[] b, int off, int len)
	    throws IOException
	{
	    if (rs == null) {
		throw new IOException("Stream is closed");
	    }

	    // Goes through read() one byte at a time, so chunk changes and the final length check
	    // apply here as well. At end of data it returns the count stored so far, or -1 if none.
	    for(int i = 0; i < len; i++) {
		int c = read();
		if (c == -1) {
		    return i == 0 ? -1 : i;	 // EOF
		}
		else {
		    b[off + i] = (byte) c;
		}
	    }

	    // Reached only when every requested byte was stored.
	    return len;
	}

        /**
         * Only one rs.next() is tried per call, so a row whose chunk is empty on its first read
         * yields -1 here.
         */
        public synchronized int read () throws IOException {
	    if (rs == null) {
		throw new IOException("Stream is closed");
	    }

	    try {
		int c;
		if (in == null) {
		    if (rs.next()) {
			in = rs.getAsciiStream(LOB_COLUMN);
			
			// Read the first char of the next chunk.
			c = in.read();
		    }
		    else {
			in = null;
			c = -1;  // EOF
		    }
		}
		else {
		    if ((c = in.read()) == -1) {
			if (rs.next()) {
			    in = rs.getAsciiStream(LOB_COLUMN);

			    // Read the first char of the next chunk.
			    c = in.read();
			}
			else {
			    in = null;
			    c = -1;  // EOF
			}
		    }
		}

		if (c == -1) {
		    // EOF
		    in = null;

		    // The total must match the constructor length: with len 10 and chunks of 4 and 5
		    // characters, end of data comes after 9 and INCONSISTENT_LOB_SIZE is thrown.
		    if (charsConsumed != len) {
			throw new DbException(DbException.INCONSISTENT_LOB_SIZE);
		    }
		}
		else {
		    charsConsumed++;
		}

		return c;
	    }
	    catch(SQLException e) {
		// read may only throw IOException, so the SQLException is wrapped with its cause kept.
		IOException ne = new IOException(e.toString());
		ne.initCause(e);
		throw ne;
	    }
	}

	/**
	 * Counts across all chunks and is never reset, so a stream can be read through only once.
	 */
	private long charsConsumed = 0;
    }

    /**
     * Same chunk walk as AsciiStreamMultiplexer but as a Reader: each byte of a row's ASCII stream
     * becomes one char, and all state changes happen under Reader.lock.
     */
    class CharacterStreamMultiplexer extends Reader {
        private InputStream in;
	private ResultSet rs;
	private long len;

	public CharacterStreamMultiplexer(ResultSet rs, long len) {
	    this.rs = rs;
	    this.len = len;
	    in = null;
	}

        /**
         * Drops the references without closing rs; later reads see rs null and report end of data.
         */
        public void close()
	    throws IOException
	{
	    synchronized (lock) {
		rs = null;
		in = null;
	    }
	}
	    
        public int read ()
	    throws IOException
	{
	    synchronized (lock) {
		try {
		    int c;
		    if (in == null) {
			// The rs null test lets a read after close return -1 instead of failing on rs.
			if (rs != null && rs.next()) {
			    in = rs.getAsciiStream(LOB_COLUMN);

			    // Read the first char of the next chunk.
			    c = in.read();
			}
			else {
			    in = null;
			    c = -1;  // EOF
			}
		    }
		    else {
			if ((c = in.read()) == -1) {
			    if (rs == null) {
				c = -1;  // already EOF
			    }
			    else if (rs.next()) {
				in = rs.getAsciiStream(LOB_COLUMN);
				
				// Read the first char of the next chunk.
				c = in.read();
			    }
			    else {
				in = null;
				c = -1;  // EOF
			    }
			}
		    }


		    if (c == -1) {
			// EOF
			in = null;

			if (charsConsumed != len) {
			    throw new DbException(DbException.INCONSISTENT_LOB_SIZE);
			}
		    }
		    else {
			charsConsumed++;
		    }

		    return c;
		}
		catch(SQLException e) {
		    IOException ne = new IOException(e.toString());
		    ne.initCause(e);
		    throw ne;
		}
	    }
	}

        /**
         * Stops at the first -1 and returns the number of chars stored, or -1 when already at end.
         */
        public synchronized int read (char [] cbuf, int off, int len)
	    throws IOException
	{
	    synchronized (lock) {
		int i;
		
		for(i = 0; i < len; i++) {
		    int c = read();
		    if (c == -1) {
			break;  // EOF
		    }
		    else {
			cbuf[off] = (char) c;
			off++;
		    }
		}

		// A request for 0 chars returns 0; -1 comes back only when chars were asked for and none
		// arrived.
		return i == 0 && len > 0 ? -1 : i;
	    }
	}

	private long charsConsumed = 0;
    }

    public InputStream getAsciiStream()
        throws SQLException
    {
	// Each call starts a new stream with its own count, but it continues from wherever the shared
	// rs cursor was left.
	return new AsciiStreamMultiplexer(rs, len);
    }

    public Reader getCharacterStream()
        throws SQLException
    {
	return new CharacterStreamMultiplexer(rs, len);
    }

    public String getSubString(long pos, int length) throws SQLException {
        throw new DbException (DbException.NOT_IMPLEMENTED);
    }

    public long length() throws SQLException {
        // Holds the constructor length until a set call has changed the mode.
        if (mode == OUTPUT_MODE) {
            return len;
        }
        else {
            return 0;
        }
    }

    public long position(Clob searchstr, long start) throws SQLException {
        throw new DbException (DbException.NOT_IMPLEMENTED);
    }

    public long position(String searchstr, long start) throws SQLException {
        throw new DbException (DbException.NOT_IMPLEMENTED);
    }

    public OutputStream setAsciiStream (long pos) throws SQLException {
        // The mode changes before the exception, so length() reports 0 afterwards.
        mode = INPUT_MODE;
        throw new DbException (DbException.NOT_IMPLEMENTED);
    }

    public Writer setCharacterStream (long pos) throws SQLException {
        mode = INPUT_MODE;
        throw new DbException (DbException.NOT_IMPLEMENTED);
    }

    public int setString(long pos, String str) throws SQLException {
        try {
            // Returns str.length() only if the write finishes; an IOException is rethrown as
            // DbException.
            Writer writer = setCharacterStream(pos);
            writer.write(str);
            return str.length();
        }
        catch(IOException e) {
            throw new DbException(e);
        }
    }

    public int setString(long pos, String str, int offset, int len)
        throws SQLException
    {
        // For example offset 2 and len 3 on "abcdefg" give "cde"; out-of-range values throw
        // StringIndexOutOfBoundsException.
        String sub = str.substring(offset, offset + len);
        return setString(pos, sub);
    }

    public void truncate(long len) throws SQLException {
    }

    public Reader getCharacterStream(long pos, long length) throws SQLException {
        throw new DbException (DbException.NOT_IMPLEMENTED);
    }

    public void free() throws SQLException {
        // nothing to release
    }

    //
    // NON-JDBC METHODS

    protected ClobImpl(ResultSet rs, long len) {
        // The streams call rs.next() before reading, so the first chunk is the row after rs's
        // current position.
        this.rs = rs;
        this.len = len;
    }
            

    //
    // MEMBER VARIABLES

    private int mode = OUTPUT_MODE;
    /**
     * Expected total character count, compared with what the streams read.
     */
    private long len;
    private ResultSet rs;
}
