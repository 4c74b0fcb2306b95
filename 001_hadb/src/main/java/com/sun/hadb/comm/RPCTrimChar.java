/*
 * Holds a string that is trimmed when set and given a fixed size. getValue pads it with spaces or
 * cuts it to size; write sends at most size bytes, padded to an even length.
 */
package com.sun.hadb.comm;

import java.nio.charset.StandardCharsets;

/**
 * Trim char.
 *
 * This is internal ASP-RPC Protocol interface class.
 */
public class RPCTrimChar extends RPCVarChar {
    private int size;

    public RPCTrimChar(int size) {
        this.size = size;
    }

    public void setValue(String val) {
        this.value = val.trim();
    }

    public String getValue() {
        int len = value.length();

        // With size 4, "abcdef" gives "abcd" and "ab" gives "ab  ".
        if (len > size) {
            return value.substring(0, size);
        } else {
            StringBuffer b = new StringBuffer(value);
            for (int i = len; i < size; i++) {
                b.append(' ');
            }
            return b.toString();
        }
    }

    public void write(MessageBuffer buffer) {
        int len = value.length();
        byte arr[];
        if (len > size) {
            len = size;
        }

        buffer.appendUInt16(len);
        arr = value.getBytes(StandardCharsets.ISO_8859_1);
        for (int i=0; i<len; i++) {
            buffer.appendUInt8(arr[i]);
        }
        // The pad depends on the written length, not on size. With size 4, "abc" is sent as length
        // 3, three bytes and a space.
        if (len % 2 != 0) {
            buffer.appendUInt8(' ');
        }
    }
}
