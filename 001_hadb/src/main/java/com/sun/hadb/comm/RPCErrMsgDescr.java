package com.sun.hadb.comm;

/** This class implements part of the RPC protocol between
 * C (OpenSQL) and Java (JDBC).
 * It corresponds to the ERR_MSG_DESCR type in the file QCL.H
 */
public class RPCErrMsgDescr implements RPCType {

    private long number;
    private long level;
    private long position;
    private long size;
    private RPCVarChar message = new RPCVarChar();

    /**
     * Only received, never sent.
     */
    public void write(MessageBuffer buffer)
    {
	//XXX the variable size RPC_ERR_MSG_DESCR is not handled yet
    }

    public void read(MessageBuffer buffer)
    {
	// Four 32-bit fields come first, then the variable-length message.
	number = RPCChannel.getInt(buffer);
	level = RPCChannel.getInt(buffer);
	position = RPCChannel.getInt(buffer);
	size = RPCChannel.getInt(buffer);
	message.read(buffer);
    }
}
