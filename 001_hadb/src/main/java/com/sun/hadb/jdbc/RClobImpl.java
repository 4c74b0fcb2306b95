/*
 * Read-only java.sql.Clob over a LOB column. The length is taken once from the field's first
 * 64-bit value, and characters are decoded from RLobInputStream by an InputStreamReader using the
 * platform default charset. getSubString skips to the position and collects characters one at a
 * time. Search and write methods throw NOT_IMPLEMENTED.
 */
package com.sun.hadb.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

public class
RClobImpl implements java.sql.Clob
{

	private TupleStore tstore;
	private Tuple tuple;
	private int fieldNo;
	private long blength;

	public RClobImpl ( Tuple r, int fieldNo ) {
		tstore = r.getTupleStore();
		tuple = r;
		this.fieldNo = fieldNo;
		blength = r.getField ( fieldNo ).getInt64 ( 0 );
	}
	public InputStream getAsciiStream() throws SQLException {
		RLobInputStream in =
			new RLobInputStream( tuple, tstore, fieldNo);
		return in;
	}
  	public Reader getCharacterStream() throws SQLException {
		// Each call opens a new stream from the start of the LOB.
		return new InputStreamReader ( getAsciiStream() );
	}

	/**
	 * Example with length 5: pos 3 and length 10 give skipcnt 2, siz 3 and cnt 3. Unlike
	 * RBlobImpl.getBytes, an early end of stream returns a shorter string instead of failing.
	 */
	public String getSubString(long pos, int length) throws SQLException {
		// Thrown outside the try, so it reaches the caller unwrapped.
		if ( pos < 1) throw  new IllegalArgumentException (
								"pos < 1" );
		try {
			  // convert pos from JDBC's 1-based to 0-based notation,
			  // and do not skip beyond the end of stream
			int skipcnt = (int) Math.max ( Math.min( length(), pos-1 ), 0 );
			  // do not skip more than available
			int siz = (int) ( length() - skipcnt );
			  // do not read more than requested or available
			int cnt = Math.max ( Math.min( length, siz ), 0);
			StringBuffer sb = new StringBuffer ();
			Reader stream = getCharacterStream();
			for ( ; skipcnt > 0; ) {
				long l = stream.skip ( skipcnt );
				if ( l <= 0 ) break;
				skipcnt -= (int) l;
			}
			for ( ; cnt > 0; ) {
				int ch = stream.read ();
				if ( ch == -1 ) break;
				sb.append ( (char) ch );
				--cnt;
			}
			return sb.toString ();
		} catch ( IOException e ) {
			// Any I/O failure while skipping or reading is reported as a truncated read.
			throw new DbException ( DbException.TRUNCATED_READ, e );
		}
	}
	public long length() throws SQLException {
		return blength;
	}
	public long position(Clob searchstr, long start) throws SQLException  {
		throw new DbException(DbException.NOT_IMPLEMENTED);
	}
	public long position(String searchstr, long start) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
	}
  	public OutputStream setAsciiStream(long pos)  throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
	}
  	public Writer setCharacterStream(long pos)  throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
	}
	public int setString(long pos, String str) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
	}
	public int setString(long pos, String str, int offset, int len)
		throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
	}
  	public void truncate(long len) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
	}
	public Reader getCharacterStream(long pos, long length) throws SQLException {
		// The length is narrowed to int and the substring is fully read before the reader is
		// returned.
		return new StringReader(getSubString(pos, (int) length));
	}
	public void free() throws SQLException {
		// nothing to release
	}
}
