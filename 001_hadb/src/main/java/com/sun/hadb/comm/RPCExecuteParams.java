package com.sun.hadb.comm;

import java.util.ArrayList;

/** This class implements part of the RPC protocol between
 * C (OpenSQL) and Java (JDBC).
 * It corresponds to the Q_EXECUTE_PARAMS case in the file QCL.H.
 * QUERY_DESCR and ATTR_DESCR *atrl are not implemented,
 * and the PARAMVALUE *parmbuf is sent as a MessageBuffer
 * rather than as a separate PARAMVALUE class.
 * The exe[] array is only created when a reply is read.
 */
public class RPCExecuteParams implements RPCProcedure {

    private int rpc_version;
    // input
    private long rmt;
    private MessageBuffer parmbuf;
    // output
    private long execount;
    private RPCExeDescr[] exe;

    /**
     * This version is handed to every RPCExeDescr read from the reply.
     */
    public RPCExecuteParams(int rpc_version) {
	this.rpc_version = rpc_version;
    }

    public int getProcedureNumber()
    {
	return RPC_EXEPAR;
    }

    /** Set the remote statement identifier.
     */
    public void setRemoteTableId(long rmt)
    {
	this.rmt = rmt;
    }

    /** Sets the parameter buffer.
     */
    public void setParameters(MessageBuffer buffer)
    {
	this.parmbuf = buffer;
    }

    public void read(MessageBuffer buffer)
    {
	// Overwrites the id that was sent with the server's value.
	rmt = RPCChannel.getInt32(buffer);
	execount = RPCChannel.getInt(buffer);
	// With a count of 0, exe stays null.
	if (execount > 0L) {
	    ArrayList list = new ArrayList();
	    for (long i = 0L; i < execount; i++) {
		RPCExeDescr descr = new RPCExeDescr(rpc_version);
		descr.read(buffer);
		list.add(descr);
	    }
	    exe = (RPCExeDescr[]) list.toArray(new RPCExeDescr[list.size()]);
	}
	buffer.close();
    }

    /** Write the execute parameter buffer.
     */
    public void write(MessageBuffer buffer)
    {
	// parmbuf must be set before write(), and it is appended after the 32-bit id.
	RPCChannel.appendInt32(buffer, rmt);
	buffer.append(parmbuf);
    }

    public int getExeCount()
    {
	return (int)execount;
    }

    /**
     * Returns null before a reply is read or when the count was 0. An index at or past the count
     * throws.
     */
    public RPCExeDescr getExe(int i)
    {
	if (exe == null)
	    return null;

	return exe[i];
    }

    public RPCExeDescr[] getExe()
    {
	return exe;
    }
}
