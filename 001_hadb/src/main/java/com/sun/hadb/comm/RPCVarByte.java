/*
 * Carries raw bytes behind a 16-bit length prefix, written and read one byte at a time. Unlike
 * RPCVarChar, no pad byte follows an odd length, and an unset value is written as length 0.
 */
package com.sun.hadb.comm;

/**
 * Variable length byte data.
 *
 * This is internal ASP-RPC Protocol interface class.
 */
public class RPCVarByte implements RPCType {
    private byte value[] = new byte[0];

    public void setValue(byte[] val) {
        value = val;
    }

    public byte[] getValue() {
        return value;
    }

    public void write(MessageBuffer buffer) {
        int len = value.length;
        buffer.appendUInt16(len);
        for (int i=0; i<len; i++) {
            buffer.appendUInt8(value[i]);
        }
    }

    public void read(MessageBuffer buffer) {
        int len = buffer.getUInt16();
        value = new byte[len];
        for (int i=0; i<len; i++) {
            value[i] = (byte)buffer.getUInt8();
        }
    }

}
