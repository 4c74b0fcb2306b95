/*
 * Builds a set-work-mode request: write sends a constant 1, then the mode, then param as a 32-bit
 * value. setParameter must run before write, or both are sent as 0. read only closes the reply
 * buffer.
 */
package com.sun.hadb.comm;

/** 
 *	Set work mode.
 */
public class RPCSetMode implements RPCProcedure {

    /* input part */
    private long mode;
    private long param;

    public int getProcedureNumber() {
        return RPCProcedure.RPC_QSTMOD;
    }

    //Should be call after constructor
    public void setParameter(int mode, long param) {
        this.mode = mode;
        this.param = param;
    }

    public void write(MessageBuffer buffer) {
        RPCChannel.appendInt(buffer, 1L);
 
        RPCChannel.appendInt(buffer, mode);
        RPCChannel.appendInt32(buffer, param);
    }

    public void read(MessageBuffer buffer) {
        buffer.close();
    }
}
