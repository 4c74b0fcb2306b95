/*
 * Defines a byte buffer whose single bytes are read and written by offset as unsigned values 0 to
 * 255, with bulk copy and stream-fill operations.
 */
package com.sun.hadb.comm;

import java.io.IOException;
import java.io.InputStream;

public interface UnsignedByteBuffer {
    public void putUInt8(int offset, int octet);

    public void putBytes(byte[] bytes, int offs);

    public int putByteStream(InputStream stream, int offs, int byteCnt)
            throws IOException;

    public int getUInt8(int offset);

    public int size();

    public byte[] getBuffer();

    public byte[] getBytes(int offs, int byteCnt);

    public void close();
}
