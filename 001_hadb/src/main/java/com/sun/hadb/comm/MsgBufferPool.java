package com.sun.hadb.comm;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 *  This class manages a pool of ByteBuffers used to hold messages.
 */
public class MsgBufferPool {

    //
    // singleton MsgBufferPool instance
    //
    private static final MsgBufferPool INSTANCE = new MsgBufferPool();

    // Pool of msg buffers.
    ArrayList pool = new ArrayList();


    /** 
     * Returns the singleton MsgBufferPool instance. 
     */
    public static MsgBufferPool getInstance() {
	return INSTANCE;
    }

    private MsgBufferPool() {}

    /** 
     * Obtains a buffer from the pool.  Allocates a buffer if the pool
     * is empty.
     */
    public synchronized ByteBuffer getMsgBuffer() {
	// Use a pooled buffer if available
	ByteBuffer buf;
	// Reuses the most recently returned buffer first; new buffers are 32768-byte direct buffers.
	if (!pool.isEmpty()) {
	    //
	    // Use most recent buffer
	    //
	    buf = (ByteBuffer) pool.remove(pool.size() - 1);
	    buf.clear();
	}
	else
	    buf = ByteBuffer.allocateDirect(32768);
	return buf;
    }

    /**
     * Returns a buffer to the pool.
     */
    public synchronized void returnMsgBuffer(ByteBuffer buf) {
	// No size limit is applied, so the pool keeps every buffer handed back.
	pool.add(buf);
    }

}
