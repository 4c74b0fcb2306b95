package com.sun.hadb.comm;

/** This class implements part of the RPC protocol between
 * C (OpenSQL) and Java (JDBC).
 * It corresponds to one of the cases of the Q_DISCONNECT functional
 * type in the file PP_RPC.H (actually it has no response structure).
 */
public class RPCCloseDatabase implements RPCProcedure {

    private static final int RPC_QCLDBS = 3;

    public RPCCloseDatabase()
    {
    }

    public int getProcedureNumber()
    {
	return RPC_QCLDBS;
    }

    /**
     * The request has no arguments beyond the header.
     */
    public void write(MessageBuffer buffer)
    {
    }

    /**
     * There is no reply body, so the buffer is only closed.
     */
    public void read(MessageBuffer buffer)
    {
	buffer.close();
    }
}
