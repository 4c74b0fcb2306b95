/*
 * Presents a message chunk as a read-only window over a pooled ByteBuffer, covering the bytes from
 * position to limit. Unsigned getters mask the signed Java values up to wider types. Relative
 * getters advance the position, while offset-based reads and bulk copies use mark/reset so the
 * cursor stays put. Every write or allocate method throws ReadOnlyBufferException. Close hands the
 * buffer back to MsgBufferPool and drops the reference, so the chunk must not be read afterwards.
 */
package com.sun.hadb.comm;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;

/**
 *  This class represents a view of a MessageChunk implemented as a byte
 *  buffer.
 */
public class MessageChunkByteBuffer extends MessageChunk
                                    implements UnsignedByteBuffer, Cloneable {

    /**
     * Owned by this chunk until close returns it to the pool; null from then on.
     */
    private ByteBuffer byteBuffer = null;


    public MessageChunkByteBuffer(ByteBuffer buf) {
        this.byteBuffer = buf;
    }


    public Object clone() {
        throw new ReadOnlyBufferException();
    }


    /**
     * The null check inside a synchronized method keeps a second close from adding the same buffer
     * to the pool twice.
     */
    public synchronized void close() {
        // Hand the buffer back to the shared pool
        if (byteBuffer != null) {
            MsgBufferPool.getInstance().returnMsgBuffer(byteBuffer);
            byteBuffer = null;
        }
    }


    /**
     * Return the size of this buffer.
     */
    public int size() {
        // Counts bytes from position to limit, so it shrinks as relative getters consume data.
        return byteBuffer.remaining();
    }


    public ExtData allocate(int size) {
        throw new ReadOnlyBufferException();
    }


    public void appendUInt8(int value) {
        throw new ReadOnlyBufferException();
    }


    public int getUInt8() {
        // Byte 0xF0 reads as -16; masking with 0xFF gives 240.
        return byteBuffer.get() & 0xFF;
    }


    public int getUInt16() {
        return byteBuffer.getShort() & 0xFFFF;
    }


    public long getUInt32() {
        // The long mask keeps the top bit as magnitude: int -1 becomes 4294967295.
        return byteBuffer.getInt() & 0xFFFFFFFFL;
    }


    public int getUInt8(int offset) {
        // The offset is relative to the current position, and the position does not move.
        return byteBuffer.get(byteBuffer.position() + offset) & 0xFF;
    }


    public int getUInt16(int offset) {
        return byteBuffer.getShort(byteBuffer.position() + offset) & 0xFFFF;
    }


    public long getUInt32(int offset) {
        return byteBuffer.getInt(byteBuffer.position() + offset) & 0xFFFFFFFFL;
    }


    public int getInt32() {
        // Flipping the sign bit maps stored 0x80000005 to 5 and stored 0 to Integer.MIN_VALUE.
        return byteBuffer.getInt() ^ 0x80000000;
    }


    public void putUInt8(int value, int offset) {
        throw new ReadOnlyBufferException();
    }


    public void putBytes(byte[] bytes, int offset) {
        throw new ReadOnlyBufferException();
    }


    public int putByteStream(InputStream stream, int length, int offset) {
        throw new ReadOnlyBufferException();
    }


    public byte[] getBytes(int offset, int count) {
        byte[] bytes = new byte[count];
        // Mark and reset restore the position, so this is a peek; reading past the limit throws
        // BufferUnderflowException.
        byteBuffer.mark();
        byteBuffer.position(byteBuffer.position() + offset);
        byteBuffer.get(bytes);
        byteBuffer.reset();
        return bytes;
    }


    public void get(byte[] dst, int offset) {
        byteBuffer.mark();
        byteBuffer.get(dst, offset, byteBuffer.remaining());
        byteBuffer.reset();
    }


    public void get(ByteBuffer dst) {
        byteBuffer.mark();
        dst.put(byteBuffer);
        byteBuffer.reset();
    }


    public MessageChunk getFragment(int offset, int count) {
        if (offset < 0 || count <= 0) {
            throw new IllegalArgumentException();
        }

        if (offset + count > size()) {
            throw new IndexOutOfBoundsException("Fragment outside chunk");
        }

        System.out.println("MessageChunkByteBuffer.getFragment");
        MessageChunk newChunk;
        // A fragment covering the whole chunk returns this and shares the buffer. Other ranges are
        // copied: with size 10, offset 2 and count 3, bytes position+2 to position+4 go into a new
        // MessageChunkByteArray.
        if (offset == 0 && count == size()) {
            newChunk = this;
        } else {
            byte[] chunkData = getBytes(offset, count);
            newChunk = new MessageChunkByteArray(chunkData, count);
        }
        return newChunk;
    }


    public String getString(int offset, int count)
    throws IndexOutOfBoundsException
    {
        System.out.println("MessageChunkByteBuffer.getString");
        byte[] buf = new byte[count];
        for (int i = 0; i < count; i++) {
            // Indexes are absolute from the buffer start, not from position, and the String uses
            // the platform default charset.
            buf[i] = byteBuffer.get(offset + i);
        }
        return new String(buf);
    }


    /**
     * Create a byte array containing the contents of this chunk.
     */
    public byte[] getChunk() {
        System.out.println("MessageChunkByteBuffer.getChunk");
        // Copies all remaining bytes without consuming them.
        byte[] buf = new byte[size()];
        byteBuffer.mark();
        byteBuffer.get(buf);
        byteBuffer.reset();
        return buf;
    }


    public String toString() {
        // Reports cursor state for diagnostics.
        String s = new StringBuffer().append("capacity=")
            .append(byteBuffer.capacity())
            .append(" limit=")
            .append(byteBuffer.limit())
            .append(" position=")
            .append(byteBuffer.position())
            .toString();
        return s;
    }

}
