package com.sun.hadb.comm;

/** This class implements part of the RPC protocol between
 * C (OpenSQL) and Java (JDBC).
 * It corresponds to the Q_CONNECT case in the function type Q_DISCONNECT
 * in the file QCL.H.
 */
public class RPCConnect implements RPCProcedure {

    private static final int procno = 0;
    private long low_versno;
    private long high_versno;
    private RPCByte pwdkey = new RPCByte(20);

    public RPCConnect()
    {
    }

    public int getProcedureNumber()
    {
	return procno;
    }

    /**
     * The request carries only the header.
     */
    public void write(MessageBuffer buffer)
    {
    }

    public void read(MessageBuffer buffer)
    {
	// The server sends its lowest and highest version, then a 20-byte key. The version pair is
	// what RPCChannel.setVersion() takes.
	low_versno = RPCChannel.getInt(buffer);
	high_versno = RPCChannel.getInt(buffer);
	pwdkey.read(buffer);
	buffer.close();
    }

    public long getLowVersionNo()
    {
	return low_versno;
    }

    public long getHighVersionNo()
    {
	return high_versno;
    }

    public byte[] getPasswordKey()
    {
	return pwdkey.getValue();
    }
}
