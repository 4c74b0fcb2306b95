/*
 * Checks the outcome of one RPC call. A reply code other than 1 makes read throw at once;
 * otherwise read decodes the transaction and RPC status parts and throws CommException when the
 * server reports a nonzero I/O status.
 */
package com.sun.hadb.comm;

/**
 * Result of an RPC call.
 *
 * This is internal ASP-RPC Protocol interface class.
 */
public class RPCResult { 

    private long reply;
    private RPCStatus status = null;

    private RPCTransStatus transtat = null;

    private int procno;


    RPCResult(long rep, int no) {
        this.reply = rep;
        this.procno = no;
    }


    void read(MessageBuffer buffer) throws CommException {

        // The failing reply code is turned into a status by fill, and its message and I/O text
        // form the exception text.
        if (reply != 1) { /* error */
            status = new RPCStatus();
            status.fill(reply);
	    String iot = status.getIOSText();
	    throw new CommException(CommException.RPC_EXEC_FAILED,
		status.getErrorMessage() + " : " + iot);

        }

        // The null procedure carries no status, so status and transtat stay null.
        if (procno == RPCProcedure.RPC_NULL)
            return;

	// Replies to RPC_QGSIIA have no transaction status part, so getRPCTransStatus returns null for
	// them.
	if (procno != RPCProcedure.RPC_QGSIIA) {
	    transtat = new RPCTransStatus();
	    transtat.read(buffer);
	}

        status = new RPCStatus();
        status.read(buffer);

	if (status.getIOStatus() != 0) {
	    String iot = status.getIOSText();
	    if (iot == null) {
	        iot = "";
	    }
	    throw new CommException(CommException.RPC_EXEC_FAILED,
		status.getErrorMessage() + " : " + iot);
	}
    }

    
    public RPCStatus getRPCStatus() {
        return status;
    }

    public RPCTransStatus getRPCTransStatus() {
        return transtat;
    }

    public long getReply() {
        return reply;
    }
}
