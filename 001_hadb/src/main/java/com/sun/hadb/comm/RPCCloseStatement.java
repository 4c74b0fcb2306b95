package com.sun.hadb.comm;

/** This class implements part of the RPC protocol between
 * C (OpenSQL) and Java (JDBC).
 * It corresponds to the Q_CLOSE case in the functional type Qfetch
 * in the file QCL.H (actually it has no response structure).
 */
public class RPCCloseStatement implements RPCProcedure {

    static final long QCL_KEEP_STATE      = 0;
    static final long QCL_OPEN_NEXT       = 1;
    static final long QCL_FREE_CURSOR     = 2;

    /**
     * rmt comes from an earlier call. option is expected to be one of the QCL_* values.
     */
    private long rmt;
    private long option;

    public int getProcedureNumber()
    {
	return RPC_QCLTBL;
    }

    public void write(MessageBuffer buffer)
    {
	// Wire order is the remote id, then the option, both as 32-bit values.
	RPCChannel.appendInt32(buffer, rmt);
	RPCChannel.appendInt(buffer, option);
    }

    public void read(MessageBuffer buffer)
    {
	buffer.close();
    }

    public void setOption(long opt)
    {
	option = opt;
    }

    public void setRemoteTableId(long rem_tab_id)
    {
	rmt = rem_tab_id;
    }
}
