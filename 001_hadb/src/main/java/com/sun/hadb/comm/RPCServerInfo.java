/*
 * Requests server information of the kind chosen by setKind. write sends that kind; read takes a
 * 32-bit number and a variable-length string, then closes the buffer, so the getters hold data
 * only after read.
 */
package com.sun.hadb.comm;

/**
 * Get server information.
 *
 * This is internal ASP-RPC Protocol interface class.
 */
public class RPCServerInfo implements RPCProcedure {
    private long kind;
    private long idno;
    private RPCVarChar str = new RPCVarChar();

    public RPCServerInfo() { }

    public int getProcedureNumber() {
        return RPCProcedure.RPC_QGSINF;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public long getNumericData() {
        return idno;
    }

    public String getStringData() {
        return str.getValue();
    }

    public void write(MessageBuffer buffer) {
        RPCChannel.appendInt(buffer, kind);
    }

    public void read(MessageBuffer buffer) {
        idno = RPCChannel.getInt32(buffer); 
        str.read(buffer);
        buffer.close();
    }

}
