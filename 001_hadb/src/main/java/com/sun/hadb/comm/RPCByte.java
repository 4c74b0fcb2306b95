package com.sun.hadb.comm;

/** This class implements part of the RPC protocol between
 * C (OpenSQL) and Java (JDBC).
 * It corresponds to the NET_BYTE type in the file PP_RPC.H
 */
public class RPCByte implements RPCType {

    /**
     * Fixed length, set at construction, and read or written byte for byte.
     */
    private byte[] value;
    
    public RPCByte(int size) 
    {
	value = new byte[size];
    }
    
    /**
     * Returns a copy, so callers cannot alter the stored bytes.
     */
    public byte[] getValue() 
    {
	byte[] barr = new byte[value.length];
	System.arraycopy(value, 0, barr, 0, value.length);
	return barr;
    }
    
    /**
     * Longer input is truncated and shorter input is padded with zero bytes, so the length never
     * changes.
     */
    public void setValue(byte[] val) 
    {
	int len = val.length;
	for (int i = 0; i < value.length; i++) {
	    value[i] = (i >= len) ? (byte)0 : val[i];
	}
    }

    public void write(MessageBuffer buffer) 
    {
	for (int i = 0; i < value.length; i++) {
	    buffer.appendUInt8(value[i]);
	}
    }

    public void read(MessageBuffer buffer) 
    {
	for (int i = 0; i < value.length; i++) {
	    value[i] = (byte)buffer.getUInt8();
	}
    }
}
