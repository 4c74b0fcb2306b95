/*
 * Decodes a reply's transaction status. read takes a 32-bit flag word and, only when the closed
 * bit is set, a 64-bit transaction number. Each query method tests one bit of that word.
 */
package com.sun.hadb.comm;

/**
 * Transaction Status structure.
 *
 * This is internal ASP-RPC Protocol interface class.
 */
public class RPCTransStatus {

    private static final int TRN_INSIDE     = 0x0001;
    private static final int TRN_CLOSED     = 0x0002;
    private static final int TRN_COMMITTED  = 0x0004;
    private static final int TRN_ROLLEDBACK = 0x0008;

    public RPCTransStatus() {
    }

    public void read(MessageBuffer buffer) {
        error = false;
        transtat = buffer.getUInt32();

        // For example, 0x000A (closed and rolled back) sets error and reads transno. 0x0001 reads
        // nothing more and leaves transno unchanged.
        if ((transtat & TRN_CLOSED) != 0) {
           error = true;
           transno = RPCChannel.getInt64(buffer);
        }
    }

    public boolean isError() { 
	return error; 
    }

    public long getTransactionCode() { 
	return transtat; 
    }

    public boolean isRolledBack() { 
	return (transtat & TRN_ROLLEDBACK) != 0;
    }

    public boolean isInsideTransaction() { 
	return (transtat & TRN_INSIDE) != 0;
    }

    public boolean isClosed() { 
	return (transtat & TRN_CLOSED) != 0;
    }

    public long getTransNo() { 
	return transno;
    }

    private boolean error = false;

    /* input part */
    private long transtat;

    private long transno;
}
