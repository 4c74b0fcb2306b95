package com.sun.hadb.comm;

/** This class implements part of the RPC protocol between
 * C (OpenSQL) and Java (JDBC).
 * It corresponds to the EXE_DESCR type in the file PP_RPC.H,
 * but does not yet support costinfo, retparams, prepdesc or execerror.
 */
public class RPCExeDescr implements RPCType {

    private long retparam;
    private long count;
    private long fetched;
    private long eof;

    private long errno;
    private long errlevel;
    private int rpc_version;

    /**
     * Must be the channel's negotiated version, or the read below falls out of step with the
     * stream.
     */
    public RPCExeDescr(int rpc_version)
    {
	this.rpc_version = rpc_version;
    }

    public void write(MessageBuffer buffer)
    {
    }

    public void read(MessageBuffer buffer)
    {
	retparam = RPCChannel.getInt(buffer);
	// count is 64-bit on the wire, while the other fields are 32-bit.
	count = RPCChannel.getInt64(buffer);
	fetched = RPCChannel.getInt(buffer);
	eof = RPCChannel.getInt(buffer);

	// Version 5 replies lack these two fields, so errno and errlevel stay 0.
	if (rpc_version >= RPCChannel.RPC_CUR_VERS) {
	    errno = RPCChannel.getInt32(buffer);
	    errlevel = RPCChannel.getInt32(buffer);
	}
    }

    public long getErrNo()
    {
	return errno;
    }

    public long getErrLevel()
    {
	return errlevel;
    }

    /**
     * Narrowed to int, so values above Integer.MAX_VALUE wrap negative.
     */
    public int getFetched()
    {
	return (int)fetched;
    }

    public int getCount()
    {
	return (int)count;
    }

    public boolean isEof()
    {
	return eof != 0;
    }

    public long getRetparam()
    {
	return retparam;
    }

    public String toString()
    {
	StringBuffer sb = new StringBuffer();
	sb.append("RPCExe: ");
	sb.append("retparam=0x").append(Long.toHexString(retparam));
	sb.append(", count=0x").append(Long.toHexString(count));
	sb.append(", fetched=0x").append(Long.toHexString(fetched));
	sb.append(", eof=0x").append(Long.toHexString(eof));
	if (rpc_version >= RPCChannel.RPC_CUR_VERS) {
	    sb.append(", errno=0x").append(Long.toHexString(errno));
	    sb.append(", errlevel=0x").append(Long.toHexString(errlevel));
	}
	return sb.toString();
    }
}
