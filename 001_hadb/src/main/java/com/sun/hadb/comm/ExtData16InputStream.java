package com.sun.hadb.comm;

import java.io.ByteArrayInputStream;

/**
 * Streams a len-byte UTF-16BE field as one byte per big-endian 16-bit unit; a unit above 0xFF
 * becomes '?'. Copied at construction, like ExtDataInputStream.
 */
public class ExtData16InputStream extends ByteArrayInputStream {

    public ExtData16InputStream(ExtData data, int len) {
        super(narrow(data, len));
    }

    private static byte[] narrow(ExtData data, int len) {
        byte[] b = new byte[len / 2];
        for (int i = 0; i < b.length; i++) {
            int c = data.getUInt8(2 * i) << 8 | data.getUInt8(2 * i + 1);
            b[i] = (byte) (c > 0xff ? '?' : c);
        }
        return b;
    }
}
