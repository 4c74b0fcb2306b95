package com.sun.hadb.comm;

/** This class implements part of the RPC protocol between
 * C (OpenSQL) and Java (JDBC).
 * It corresponds to the Q_GET_PATH case in the function type
 * RPC_Q_ITEL_OPERATION in the file QCL.H.
 */
public class RPCGetPath implements RPCProcedure {
    long table_id;
    long maxlen;

    RPCVarChar path_name = new RPCVarChar();

    public int getProcedureNumber()
    {
	return RPC_HGTPTH;
    }

    public void setTableId(long id)
    {
	table_id = id;
    }

    public void setMaxlen(int len)
    {
	maxlen = len;
    }

    public String getPathName()
    {
	return path_name.getValue();
    }

    public void write(MessageBuffer buffer)
    {
	// Wire order is table id, then maxlen, both as 32-bit values.
	RPCChannel.appendInt32(buffer, table_id);
	RPCChannel.appendInt(buffer, maxlen);
    }

    public void read(MessageBuffer buffer)
    {
	// The reply body is only the variable-length path.
	path_name.read(buffer);
	buffer.close();
    }
}
