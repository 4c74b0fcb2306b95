/*
 * Carries RPC calls over a SepChannel connection. The constructor connects and fails at once if
 * the channel is not ready. Each execute() frames a procedure's request behind a call header,
 * sends it and waits for the reply, which an RPCResult and then the procedure itself decode, in
 * that order. Both execute methods, close, setVersion and getVersion are synchronized, so only one
 * of them runs at a time on a channel. After close(), execute and setTimeout throw. Headers carry
 * protocol version 6 until setVersion changes it.
 */
package com.sun.hadb.comm;

import java.util.logging.Level;

/** This class implements the RPC protocol between C (OpenSQL) and Java
 * (JDBC).
 * It delivers a connection to the server.
 */
public class RPCChannel {

    public static final int RPC_CALL             = 0;
    public static final int RPC_REPLY            = 1;
    public static final int RPC_MSG_OK           = 1;

    public static final int RPC_LINK             = 0;
    public static final int RPC_NOLINK           = 1;

    public static final int KVATRO_RPCVERSNO     = 23000;

    public static final int RPC_OLD_VERS         = 5;
    public static final int RPC_CUR_VERS         = 6;

    /**
     * If the SepChannel is not ready, its endpoint, or "null" when it has none, goes into the
     * exception text.
     */
    public RPCChannel(EndPoint[] endpoints, long timeout) throws CommException
    {
        sep = new SepChannel(endpoints, timeout);
        if (!sep.isReady()) {
            EndPoint ep = sep.getEndPoint();
            String epstr = "ep:"+((ep == null) ? "null" : ep.toString());
            throw new CommException(CommException.RPC_CONN_FAILED,
                epstr);
        }
    }

    /**
     * Applies preTimeout to this one call only; the finally block resets it to 0 even when the
     * call throws. The inner execute(proc) re-enters this object's monitor, which Java allows.
     */
    public synchronized RPCResult execute(RPCProcedure proc, long preTimeout) throws CommException
    {
	if (sep == null) {
	    throw new CommException(CommException.RPC_EXEC_FAILED,
		"execute() called on a closed session");
	}
	setTimeout(preTimeout);
	try {
	    return execute(proc);
	} finally {
	    setTimeout(0L);
	}
    }

    /**
     * The reply carries the result data before the procedure's own output, so reply.read must run
     * before proc.read. A null from receive() is reported as a query timeout.
     */
    public synchronized RPCResult execute(RPCProcedure proc) throws CommException
    {
	if (sep == null) {
	throw new CommException(CommException.RPC_EXEC_FAILED,
		"execute() called on a closed session");
	}
        MessageBuffer buffer = new MessageBuffer();
        writeHeader(buffer, proc.getProcedureNumber());
        proc.write(buffer);
        if (logger.isLoggable(Level.FINER)) {
	    logger.finer("Executing RPC procedure no. " + proc.getProcedureNumber());
	}
        sep.send(SepChannel.RPC_DATA_CODE, 0, 0, null, buffer);
        buffer = sep.receive();
        if (buffer == null) {
            throw new CommException(CommException.QUERY_TIMED_OUT);
        }
        RPCResult reply = new RPCResult(readHeader(buffer),
                                        proc.getProcedureNumber());
        reply.read(buffer);
        proc.read(buffer);
        return reply;
    }

    /**
     * A second close does nothing, because sep is null after the first.
     */
    public synchronized void close()
    {
	if (sep != null) {
	    sep.disconnect();
	    sep.close();
	    sep = null;
	}
    }

    /**
     * The call header is a 32-bit transaction number that rises by one per call, starting at 1,
     * followed by five 16-bit fields: 14 bytes in all.
     */
    private void writeHeader(MessageBuffer buffer, int procno)
    {
        appendInt32(buffer, transaction_number++);
        appendInt16(buffer, RPC_CALL);
        appendInt16(buffer, KVATRO_RPCVERSNO);
        appendInt16(buffer, rpc_version);
        appendInt16(buffer, procno);
        appendInt16(buffer, RPC_NOLINK);
    }

    /**
     * The reply header is 10 bytes: a 32-bit transaction number, a 16-bit message type and a
     * 32-bit reply code, which is returned and handed to RPCResult.
     */
    private long readHeader(MessageBuffer buffer) throws CommException
    {
        rpc_trans_no = getInt32(buffer);
        rpc_message_type = getInt16(buffer);
        rpc_reply = getInt32(buffer);
        return rpc_reply;
    }

    /** Set a new timeout for successive I/O communications.
       * @param timeout the new timeout.
       */
    public void setTimeout(long timeout) throws CommException {
	if (sep == null) {
	    throw new CommException(CommException.RPC_EXEC_FAILED,
		"setTimeout() called on a closed session");
	}
	this.timeout = timeout;
	sep.setTimeout(timeout);
    }

    /**
     * Picks 6 if the server range [low, high] includes it, else 5, else fails. For example, low 4
     * and high 5 gives 5, while low 7 and high 9 throws RPC_VERSION.
     */
    public synchronized void setVersion(long low, long high) throws CommException
    {
	// downgrading the version from internal default of 6 to
	// the server version when it is other than 6
	if (RPC_CUR_VERS <= (int) high && RPC_CUR_VERS >= (int) low) {
	    rpc_version = RPC_CUR_VERS;
	} else if (RPC_OLD_VERS <= (int) high && RPC_OLD_VERS >= (int) low) {
	    rpc_version = RPC_OLD_VERS;
	} else {
	    throw new CommException(CommException.RPC_VERSION);
	}
    }

    /**
     * Returns null once close() has run.
     */
    public SepChannel getSepChannel()
    {
	return sep;
    }

    public synchronized int getVersion()
    {
	return rpc_version;
    }

    /* Static methods that insert or extract
     * integer data in a MessageBuffer.
     */

    public static void appendInt16(MessageBuffer buffer, int val)
    {
	// Apart from getInt64, these helpers delegate to the unsigned MessageBuffer accessors;
	// appendInt behaves the same as appendInt32, and getInt the same as getInt32.
	buffer.appendUInt16(val);
    }

    public static void appendInt(MessageBuffer buffer, long val)
    {
	buffer.appendUInt32(val);
    }

    public static void appendInt32(MessageBuffer buffer, long val)
    {
	buffer.appendUInt32(val);
    }

    public static int getInt16(MessageBuffer buffer)
    {
	return buffer.getUInt16();
    }

    public static long getInt(MessageBuffer buffer)
    {
	return buffer.getUInt32();
    }

    public static long getInt32(MessageBuffer buffer)
    {
	return buffer.getUInt32();
    }

    public static long getInt64(MessageBuffer buffer)
    {
	return buffer.getInt64();
    }

    /**
     * writeHeader increments this after each use, so the first call carries 1.
     */
    private long transaction_number = 1L;
    private long timeout;

    private int rpc_version = RPC_CUR_VERS;
    private           long	rpc_trans_no;
    private           int	rpc_message_type;
    private           int	rpc_version_no;
    private           int	rpc_prog_version_no;
    private           int	rpc_proc_no;
    private           long	rpc_reply;
    private           int	rpc_linkstatus;

    private java.util.logging.Logger logger = CommLogFactory.getCommLogger();

    private SepChannel sep;

    private RPCResult reply = null;
}
