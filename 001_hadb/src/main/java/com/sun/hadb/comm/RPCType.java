package com.sun.hadb.comm;

/**
 *  Interface describing ASP-Types of CRPC.
 *
 * This is internal ASP-RPC Protocol interface class.
 */
public interface RPCType {

    /**
     * read consumes this type's fields from the current buffer position, so calls must follow wire
     * order.
     */
    public void write(MessageBuffer buffer);
    public void read(MessageBuffer buffer);

}
