/*
 * Base for one contiguous piece of a message. Subclasses supply the byte storage, a sequential
 * read cursor and indexed single-byte access. This class builds the multi-byte big-endian readers
 * and writers from those primitives, storing signed values with the top bit inverted.
 */
package com.sun.hadb.comm;

import java.nio.ByteBuffer;

public abstract class MessageChunk implements UnsignedByteBuffer, Cloneable {

    public abstract Object clone();

    public abstract void close();

    /**
     * Returns whatever getChunk returns; in MessageChunkByteArray that is a fresh copy of the live
     * bytes.
     */
    public byte[] getBuffer() {
        return getChunk();
    }

    public abstract int size();

    public abstract ExtData allocate(int size);

    public abstract void appendUInt8(int value);

    /**
     * Big-endian: 0x1234 is written as 12 then 34.
     */
    public void appendUInt16(int value) {
        appendUInt8((value >> 8) & 0xff);
        appendUInt8((value >> 0) & 0xff);
    }

    public void appendUInt32(long value) {
        appendUInt8((int) (value >> 24) & 0xff);
        appendUInt8((int) (value >> 16) & 0xff);
        appendUInt8((int) (value >> 8) & 0xff);
        appendUInt8((int) (value >> 0) & 0xff);
    }

    /**
     * The top bit is inverted, so -1 is written as 7F FF and 0 as 80 00, and unsigned byte order
     * then follows numeric order.
     */
    public void appendInt16(int value) {
        appendUInt8(((value >> 8) & 0xff) ^ 0x80);
        appendUInt8((value >> 0) & 0xff);
    }

    public void appendInt32(int value) {
        appendUInt8(((value >> 24) & 0xff) ^ 0x80);
        appendUInt8((value >> 16) & 0xff);
        appendUInt8((value >> 8) & 0xff);
        appendUInt8((value >> 0) & 0xff);
    }

    public abstract int getUInt8() throws IndexOutOfBoundsException;

    /**
     * Each getUInt8 call advances the cursor, so the statements must run high byte first.
     */
    public int getUInt16() throws IndexOutOfBoundsException {
        int high = getUInt8();
        int low = getUInt8();

        return (high << 8) | (low << 0);
    }

    /**
     * byte0 is a long so a top byte of 80 or more doesn't make the result negative: FF 00 00 00
     * gives 4278190080.
     */
    public long getUInt32() throws IndexOutOfBoundsException {
        long byte0 = getUInt8();
        int byte1 = getUInt8();
        int byte2 = getUInt8();
        int byte3 = getUInt8();

        return (byte0 << 24) | (byte1 << 16) | (byte2 << 8) | (byte3 << 0);
    }

    /**
     * The flipped byte is masked to 0..255 without sign extension, so a stored 7F yields 255.
     */
    public int getInt8() throws IndexOutOfBoundsException {
        int value = getUInt8() ^ 0x80;
        return value & 0xff;
    }

    /**
     * The result is masked to 0..65535: bytes 7F FF give 65535.
     */
    public int getInt16() throws IndexOutOfBoundsException {
        int high = getUInt8();
        int low = getUInt8();

        return ((high ^ 0x80) << 8 & 0xff00)
                | ((low << 0) & 0x00ff);
    }

    /**
     * Shifting the flipped top byte into bit 31 restores the sign: 7F FF FF FF gives -1.
     */
    public int getInt32() throws IndexOutOfBoundsException {
        int byte0 = getUInt8();
        int byte1 = getUInt8();
        int byte2 = getUInt8();
        int byte3 = getUInt8();

        return ((byte0 ^ 0x80) << 24) | (byte1 << 16)
                | (byte2 << 8) | (byte3 << 0);
    }

    /**
     * All bytes are longs, so the flipped top byte reaches bit 63 and the sign comes through as in
     * getInt32.
     */
    public long getInt64() throws IndexOutOfBoundsException {
        long byte0 = getUInt8();
        long byte1 = getUInt8();
        long byte2 = getUInt8();
        long byte3 = getUInt8();
        long byte4 = getUInt8();
        long byte5 = getUInt8();
        long byte6 = getUInt8();
        long byte7 = getUInt8();

        return ((byte0 ^ 0x80) << 56) & 0xff00000000000000L
                | ((byte1 << 48) & 0x00ff000000000000L)
                | ((byte2 << 40) & 0x0000ff0000000000L)
                | ((byte3 << 32) & 0x000000ff00000000L)
                | ((byte4 << 24) & 0x00000000ff000000L)
                | ((byte5 << 16) & 0x0000000000ff0000L)
                | ((byte6 << 8) & 0x000000000000ff00L)
                | ((byte7) & 0x00000000000000ffL);
    }

    public abstract int getUInt8(int offset) throws IndexOutOfBoundsException;

    public abstract void putUInt8(int v, int offset)
            throws IndexOutOfBoundsException;

    public abstract void putBytes(byte[] v, int offset)
            throws IndexOutOfBoundsException;

    /**
     * Indexed reads leave the sequential cursor where it is.
     */
    public int getUInt16(int offset) throws IndexOutOfBoundsException {
        int high = getUInt8(offset);
        int low = getUInt8(offset + 1);

        return (high << 8) | (low << 0);
    }

    public long getUInt32(int offset) throws IndexOutOfBoundsException {
        long byte0 = getUInt8(offset);
        int byte1 = getUInt8(offset + 1);
        int byte2 = getUInt8(offset + 2);
        int byte3 = getUInt8(offset + 3);

        return (byte0 << 24) | (byte1 << 16) | (byte2 << 8) | (byte3 << 0);
    }

    public abstract byte[] getBytes(int offset, int count)
            throws IndexOutOfBoundsException;

    public abstract void get(byte[] dst, int offset);

    public abstract void get(ByteBuffer dst);

    public abstract MessageChunk getFragment(int offset, int count);

    public abstract String getString(int offset, int len)
            throws IndexOutOfBoundsException;

    public abstract byte[] getChunk();

    public ExtData getAsExtData() {
        return new ExtData(this);
    }
}
