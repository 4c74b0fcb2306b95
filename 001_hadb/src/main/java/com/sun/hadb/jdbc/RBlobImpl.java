/*
 * Read-only java.sql.Blob over a LOB column of a fetched row. The length is read once from the
 * field's first 64-bit value, and data comes from the row's tuple store through a new
 * RLobInputStream for each read. getBytes skips to the requested position and reads until the
 * count is filled, while every write or search method throws NOT_IMPLEMENTED.
 */
package com.sun.hadb.jdbc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class
RBlobImpl implements java.sql.Blob
{
	private TupleStore tstore;
	private Tuple tuple;
	private int fieldNo;
	private long blength;

	public RBlobImpl ( Tuple r, int fieldNo ) {
		tstore = r.getTupleStore();
		tuple = r;
		this.fieldNo = fieldNo;
		// Fixed at construction; later changes to the field are not seen by length() or getBytes.
		blength = r.getField ( fieldNo ).getInt64 ( 0 );
	}

	public InputStream getBinaryStream() throws SQLException {
		RLobInputStream in =
			new RLobInputStream( tuple, tstore, fieldNo);
		return in;
	}
	public long length() throws SQLException {
		return blength;
	}
	public long position(byte[] pattern, long start) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
	}
	public long position(Blob pattern, long start) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
	}
	/**
	 * Example with a 10-byte LOB: pos 8 and length 5 give skipcnt 7, siz 3 and cnt 3, so 3 bytes;
	 * pos 20 gives an empty array.
	 */
	public byte[] getBytes(long pos, int length) throws SQLException {
		try {
			if ( pos < 1) throw  new IllegalArgumentException (
									"pos < 1" );

			  // convert pos from JDBC's 1-based to 0-based notation
			int skipcnt = (int) Math.max ( Math.min( length(), pos-1 ), 0 );
			  // but do not skip more than available
			int siz = (int) ( length() - skipcnt );
			  // do not pass more bytes than asked or available
			int cnt = Math.max ( Math.min( length, siz ), 0);
			byte[] barr= new byte[cnt];
			InputStream in = getBinaryStream();
			// Stops when skip makes no progress, so reading then starts from wherever skipping
			// stopped.
			for ( ; skipcnt > 0; ) {
				long l = in.skip ( skipcnt );
				if ( l <= 0 ) break;
				skipcnt -= (int) l;
			}
			// Loops because RLobInputStream.read returns at most what is left in its current
			// fragment.
			for ( int off = 0; cnt > 0; ) {
				int a;
				a = in.read( barr, off, cnt);
				// The stream ended before the count taken from the stored length was reached.
				if ( a < 0) throw new DbException( DbException.INCONSISTENT_LOB_SIZE );
				off += a;
				cnt -= a;
			}
			return barr;
		} catch ( IOException e ) {
			throw new DbException ( e );
		}
	}
	public int setBytes(long pos, byte[] bytes) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
	}
	public int setBytes(long pos, byte[] bytes, int offset, int len)
	throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
	}
	public OutputStream setBinaryStream(long pos) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
	}
	public void truncate(long len) throws SQLException {
		throw new DbException(DbException.NOT_IMPLEMENTED);
	}
	public InputStream getBinaryStream(long pos, long length) throws SQLException {
		// Goes through getBytes, so the same position rules apply and length is narrowed to int.
		return new ByteArrayInputStream(getBytes(pos, (int) length));
	}
	public void free() throws SQLException {
		// nothing to release
	}
}
