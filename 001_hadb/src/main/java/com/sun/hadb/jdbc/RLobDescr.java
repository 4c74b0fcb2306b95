package com.sun.hadb.jdbc;

import java.io.InputStream;

/**
	Description of a LOB (blob,clob) column 
	including a stream for reading.
 */
public class
RLobDescr
{
	private int colno;
	private long length;
	private InputStream instream;
	private int type;

	/**
		Constructs a Lob descriptor
		for the given column number
	 */
	public RLobDescr(int colno) {
		this.colno = colno;
	}

	/**
		Sets the binary stream for this
		lob.
	 */
	public void setBinaryStream(InputStream in) {
		this.instream = in;
	}

	/**
		gets an input stream for
		blob data.
	 */
	public InputStream getBinaryStream() {
		return this.instream;
	}

	/**
		sets the stream length.
	 */
	public void setLength(long length) {
		this.length = length;
	}

	/**
		gets the stream length.
	 */
	public long getLength() {
		return this.length;
	}

	/**
		gets the column number
		associated with this lob descr.
	 */
	public int getColumnNo() {
		return this.colno;
	}

	/**
		sets the type of the column
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
		gets the type of the column
	 */
	public int getType() {
		return type;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("RLobDescr: colno=").append(colno);
		sb.append(", type=");
		// 2004 and 2005 are the java.sql.Types values for BLOB and CLOB.
		if (type == 2004)
		    sb.append("BLOB");
		else if (type == 2005)
		    sb.append("CLOB");
		else
		    sb.append(type);
		sb.append(", length=").append(length);
		return sb.toString();
	}
}
