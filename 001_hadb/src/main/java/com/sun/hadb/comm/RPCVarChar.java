package com.sun.hadb.comm;

import java.nio.charset.StandardCharsets;

/**
 * Variable length string data.
 *
 * This is internal ASP-RPC Protocol interface class.
 */
public class RPCVarChar implements RPCType {
    protected String value;

    public void setValue(String val) {
        value = val;
    }

    public String getValue() {
        return value;
    }

    /**
     * The prefix counts characters, each written as one ISO-8859-1 byte, and an odd length gets
     * one pad byte; "abc" is written as length 3, three bytes and one space.
     */
    public void write(MessageBuffer buffer) {
        int len = value.length();
        byte arr[] = value.getBytes(StandardCharsets.ISO_8859_1);
        buffer.appendUInt16(len);
        for (int i=0; i<len; i++) {
            buffer.appendUInt8(arr[i]);
        }
        if (len % 2 != 0) {
            buffer.appendUInt8(' '); // pad to an even length
        }
    }

    /**
     * The pad byte after an odd length is read and dropped, mirroring write, so the next field
     * starts aligned.
     */
    public void read(MessageBuffer buffer) {
        int len = buffer.getUInt16();
        byte arr[] = new byte[len];
        for (int i=0; i<len; i++) {
            arr[i] = (byte)(buffer.getUInt8() & 0xFF);
        }
        value = new String(arr, StandardCharsets.ISO_8859_1);
        if (len % 2 != 0) {
            buffer.getUInt8();
        }
    }
}
