package com.sun.hadb.comm;

public class RPCGetTuplesDescr implements RPCType {

    public RPCGetTuplesDescr(int rpc_version) {
	this.rpc_version = rpc_version;
    }

    /**
     * This is a read-only object.
     */
    public void write(MessageBuffer buffer) {
    }


    public void read(MessageBuffer buffer) {
	count = RPCChannel.getInt(buffer);
        mrkcount = RPCChannel.getInt(buffer);
        eof = RPCChannel.getInt(buffer);
	if (rpc_version >= 6) {
	    option = RPCChannel.getInt(buffer);
	}
	tuples = buffer;
    }

    /**
     *@return the returned count of records
     */
    public int getCount() { 
	return (int) count;
    }

    /**
     *@return the boolean indicating if this is the last records
     */
    public boolean isEof() { 
	return eof != 0L;
    }

    /**
     *@return the buffer containing the tuples read
     */
    public MessageBuffer getTuples() { 
	return tuples;
    }

    /**
     *@return the long indicating if run-time bulk is enabled 
     */

    public long getOption() { 
	return option;
    } 

    public RPCStatus getRPCStatus() {
        return status;
    }
 
    public void setRPCStatus(RPCStatus status) {
	this.status = status;
    }

    public String toString() {
	StringBuffer sb = new StringBuffer();
	sb.append("count=").append(count);
	sb.append(" eof=").append(eof);
	sb.append(" mrkcount=").append(mrkcount);
	if (rpc_version >= 6) {
	    sb.append(" option=" + getOption());
	}
	sb.append(" buffer.size()=").append(getTuples().size());
	return sb.toString();
    }

    private int rpc_version;
    private RPCTransStatus transstat;
    private RPCStatus status;
    private long count;	
    private long mrkcount;
    private long eof; 
    private long marks; // not used
    private long option; // run-time bulk
    private MessageBuffer tuples;

}
