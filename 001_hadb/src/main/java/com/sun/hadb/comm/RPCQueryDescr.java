/*
 * Decodes a query descriptor reply from a MessageBuffer. read takes the remote table id, the query
 * mode and a flag for an optional parameter table type descriptor, then three counted lists in
 * fixed order: error messages, prepare descriptors and execute descriptors. After these, the same
 * buffer is kept as the tuple stream, so getTuples and close act on the reply buffer itself. The
 * RPC status is not decoded here; a caller attaches it with setRPCStatus. write sends nothing.
 */
package com.sun.hadb.comm;

/**
 * Query descriptor reply.
 *
 * This is internal ASP-RPC Protocol interface class.
 */
public class RPCQueryDescr implements RPCType {

    /* input part */
    private RPCTransStatus transstat;           /* Transaction Status part */
    private RPCStatus   status;                 /* RPC Status part */

    private long rmt;
    private long qrymode;

    private long paramdescr;
    private RPCTableTypeDescr  pds;             /* TTD part */

    private long msgcount;
    private RPCErrMsgDescr messages[]; 

    private long prepcount;
    private RPCPrepDescr prep[]; 

    private long execount;
    private RPCExeDescr exe[];

    private MessageBuffer tuples;

    /* save the version of rpc user protocol during read */
    private int rpc_version;

    /**
     * The version is passed to every RPCExeDescr created in read. rmt stays -1 until a reply has
     * been read.
     */
    public RPCQueryDescr(int rpc_version)
    {
        this.rpc_version = rpc_version;
        rmt = -1;
        execount = 0;

    }

    public void write(MessageBuffer buffer) {
    }
    public void read(MessageBuffer buffer) {
        rmt = RPCChannel.getInt(buffer);
        qrymode = RPCChannel.getInt(buffer);
        paramdescr = RPCChannel.getInt(buffer);

        // A nonzero flag means a table type descriptor follows. With zero, pds stays null and
        // nothing is consumed.
        if (paramdescr != 0) {
            pds = new RPCTableTypeDescr();
            pds.read(buffer);
        }

        msgcount = RPCChannel.getInt(buffer);
        // A count of zero or less leaves the array null, so the count getter may return 0 while
        // the array is null. The same holds for prep and exe below.
        if (msgcount > 0) {
            messages = new RPCErrMsgDescr[(int)msgcount];
            for (int i=0; i<messages.length; i++) {
                messages[i] = new RPCErrMsgDescr();
                messages[i].read(buffer);
            }
        }
        prepcount = RPCChannel.getInt(buffer);
        if (prepcount > 0) {
            prep = new RPCPrepDescr[(int)prepcount];
            for (int i=0; i<prep.length; i++) {
                prep[i] = new RPCPrepDescr();
                prep[i].read(buffer);
            }
        }
        execount = RPCChannel.getInt(buffer);
        if (execount > 0) {
            exe = new RPCExeDescr[(int)execount];
            for (int i=0; i<exe.length; i++) {
                exe[i] = new RPCExeDescr(rpc_version);
                exe[i].read(buffer);
            }
        }
        // The buffer is neither copied nor closed here. What follows the descriptors is left for
        // the caller to read as tuples, and close() later closes this buffer.
        tuples = buffer;

    }



    public int getPrepCount() {
        return (int) prepcount;
    }

    public int getMsgCount() {
        return (int) msgcount;
    }

    public int getExeCount() {
        return (int) execount;
    }

    public void setExeCount(int i) {
        execount = i;
    }

    public RPCTableTypeDescr getPDS() {
        return pds;
    }

    /**
     * Returns null when no execute descriptors were read. Otherwise the index must be below
     * getExeCount().
     */
    public RPCExeDescr getExe(int i) {
        if (exe != null) {
            return exe[i];
        } else {
            return null;
        }
    }

    public RPCExeDescr[] getExe() {
        return exe;
    }

    /**
     * Keeps execount equal to the array length. For example, three descriptors give a count of 3
     * and null gives 0.
     */
    public void setExe(RPCExeDescr[] exe) {
        this.exe = exe;
        this.execount = (exe != null) ? exe.length : 0;
    }

    public RPCPrepDescr getPrep(int i) {
        if (prep != null) {
            return prep[i];
        } else {
            return null;
        }
    }

    public RPCStatus getRPCStatus() {
        return status;
    }

    public void setRPCStatus(RPCStatus stat) {
        status = stat;
    }

    public long getQueryMode() {
        return qrymode;
    }

    public long getRemoteTableId() {
        return rmt;
    }

    public MessageBuffer getTuples() {
        return tuples;
    }

    public void close() {
        if (tuples != null) {
            tuples.close();
        }
    }

    public String toString() {
        StringBuffer str = new StringBuffer("RPCQueryDescr: ");

        str.append(", rmt=").append(Long.toHexString(rmt));
        str.append(", qrymode=").append(Long.toHexString(qrymode));
    
        if (pds != null) {
            str.append("\nPDS:\n");
	    str.append(pds.toString());
        }
        str.append("\n");

        // These loops trust the counts. Each list is printed with its own index, starting at 0.
        for (int i=0; i < msgcount; i++) {
            str.append("  " + i+ ": ");
            str.append(messages[i].toString());
	    str.append("\n");
        }
        for (int i=0; i < prepcount; i++) {
            str.append("  " + i+ ": ");
            str.append(prep[i].toString());
	    str.append("\n");
        }
        for (int i=0; i < execount; i++) {
            str.append("  " + i+ ": ");
            str.append(exe[i].toString());
	    str.append("\n");
        }
	return str.toString();
    }
    
}
