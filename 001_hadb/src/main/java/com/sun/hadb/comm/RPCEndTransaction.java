package com.sun.hadb.comm;

/** This class implements part of the RPC protocol between
 * C (OpenSQL) and Java (JDBC).
 * It corresponds to the Q_END_TRANSACTION case in the file QCL.H.
 * It has no response structure.
 */
public class RPCEndTransaction implements RPCProcedure {

    public int getProcedureNumber()
    {
	return RPC_QNDTRN;
    }

    public void setMode(long mode)
    {
	this.mode = mode;
    }

    /**
     * The mode, 0 unless set, is the only argument, sent as one 32-bit value.
     */
    public void write(MessageBuffer buffer)
    {
	RPCChannel.appendInt(buffer, mode);
    }

    public void read(MessageBuffer buffer)
    {
	buffer.close();
    }

    private long mode = 0;
}
