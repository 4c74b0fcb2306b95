package com.sun.hadb.jdbc;

import java.io.IOException;
import java.io.InputStream;

/**
	LOB data input stream.
	This stream will fetch data directly into a buffer.
 */
public class
RLobInputStream extends InputStream {

	private static final int S_OPEN = 1;
	private static final int S_CLOSED = 2;

	private int state = S_OPEN;
	private Tuple tuple;
	private TupleStore store;
	private int colno;
	private byte[] lobBuffer;
	private int bufferPtr;


	/**
		Constructs an input stream for a LOB column of a tuple.
	 */
	public RLobInputStream(Tuple r, TupleStore store, int colno) {
		tuple = r;
		this.store = store;
		this.colno = colno;
		lobBuffer = null;
		bufferPtr = 0;
	}


	/**
		Read a byte
	 */
	public synchronized int read() throws IOException {
		if (!isOpen()) {
			return -1;
		}
		int val;
		if (availInBuffer() < 1) {
			fetchData();
		}
		// A null fragment from the store means there is no more data.
		if (!isOpen() || lobBuffer == null) {
			return -1;
		}
		// Bytes are signed, so negative values map to 128..255. For example, -16 becomes 240.
		val = lobBuffer[bufferPtr++];
		if (val < 0)
			val = 256 + val;
		return val;
	}

	/**
		Read a byte[].
		Returns at most the bytes left in the current buffer.
	 */
	public synchronized int read(byte[] userbuf, int offset, int length)
		throws IOException {

		if (!isOpen()) {
			return -1;
		}
		if (availInBuffer() < 1) {
			fetchData();
		}
		if (!isOpen() || lobBuffer == null) {
			return -1;
		}

		int bytecount = Math.min(length, availInBuffer());
		System.arraycopy(lobBuffer, bufferPtr, userbuf, offset, bytecount);
		bufferPtr += bytecount;
		return bytecount;
	}

	/**
	 *
	 * Returns the number of bytes available in the InputStream.
	 */
	public synchronized int available() throws IOException
	{
		return availInBuffer();
	}


	private int availInBuffer()
	{
		if (lobBuffer != null) {
			return lobBuffer.length - bufferPtr;
		} else {
			return 0;
		}
	}

	/**
		Closes the stream.
		The stream buffer data is deleted.
	 */
	public synchronized void close() {
		// After closing, every read returns -1.
		state = S_CLOSED;
		lobBuffer = null;
	}

	/*
		Get data from server that follow the last buffer
	*/
	private boolean fetchData() throws IOException {
		try {
			lobBuffer = store.getNextLobFragment(tuple, colno);
			bufferPtr = 0;
			return lobBuffer != null;
		} catch (DbException e) {
			IOException ioe = new IOException(e.toString());
			ioe.initCause(e);
			
			// Close the stream to prevent further fetches
			close();

			throw ioe;
		}
	}

	private boolean isOpen() {
		return state == S_OPEN;
	}

}
