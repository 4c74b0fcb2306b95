package com.sun.hadb.comm;

public
class RPCGetTuples implements RPCProcedure {

    private static final int FETCH_BUFFER_SIZE = 32000;

    public RPCGetTuples(int rpc_version) {
	// given the rpc_version, construct the RPCGetTuplesDescr object properly:
	this.tuples_descr = new RPCGetTuplesDescr(rpc_version);
	this.maxlen = FETCH_BUFFER_SIZE;
    }

    /*
     *@return the procedure number
     */
    public int getProcedureNumber() {
	return RPC_FGTTPS;
    }

    /*
     *Reads the result of the function call from the specified buffer.
     *@param buffer the buffer containing the encoded function call
     */
    public void read(MessageBuffer buffer) {
	tuples_descr.read(buffer);
    }

    /*
     *Writes the encoded function call to the buffer.
     *@param buffer the buffer containing the encoded function call
     */
    public void write(MessageBuffer buffer) {
	RPCChannel.appendInt32(buffer, rmt);
	RPCChannel.appendInt(buffer, fmode);
	RPCChannel.appendInt(buffer, maxcnt);
	RPCChannel.appendInt(buffer, maxlen);
	RPCChannel.appendInt(buffer, option);
	RPCChannel.appendInt32(buffer, vmark);
    }

    public void setRemoteTableId(long rmt) {
	this.rmt = rmt;
    }

    /**
     * fmode is the fetch direction.
     */
    public void setDirection(int fmode) {
	this.fmode = fmode;
    }

    /**
     * maxcnt is the maximum # of records to get per call.
     */
    public void setMaxCount(long count) {
	this.maxcnt = count;
    }

    /**
     * option is used to specify the fetch mode; i.e.,
     * single mode vs. bulk mode.
     */
    public void setOption(long opt) {
	this.option = opt;
    }

    /**
     *@return the output from the execute
     */
    public RPCGetTuplesDescr getTuplesDescriptor() {
	return tuples_descr;
    }
    
    public String toString() {	
	StringBuffer sb = new StringBuffer();
	sb.append("INPUT: rmt=").append(rmt);
	sb.append(" fetch direction=").append(fmode);
	sb.append(" max count=").append(maxcnt);
	sb.append("\n");
	sb.append("OUTPUT: ");
	sb.append(tuples_descr.toString());
	return sb.toString();
    }

    private RPCGetTuplesDescr tuples_descr;

    // input...
    private long rmt;
    private long fmode;
    private long maxcnt;
    private long maxlen;
    private long option;
    private long vmark;

}
