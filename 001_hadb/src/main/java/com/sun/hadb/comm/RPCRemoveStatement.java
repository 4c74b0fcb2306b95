package com.sun.hadb.comm;

/**
 * Remove Statement.
 *
 * This is internal ASP-RPC Protocol interface class.
 */
public class RPCRemoveStatement implements RPCProcedure {

    /* input part */
    private long rmt;

    /**
     * Procedure number 33 selects this call in the request.
     */
    public int getProcedureNumber() {
        return RPCProcedure.RPC_QRMTAB;
    }

    public void setRemoteTableId(long rmt) {
        this.rmt = rmt;
    }

    public void write(MessageBuffer buffer) {
        RPCChannel.appendInt32(buffer, rmt);
    }

    /**
     * The reply carries no data; the buffer is only released.
     */
    public void read(MessageBuffer buffer) {
        buffer.close();
    }
}
