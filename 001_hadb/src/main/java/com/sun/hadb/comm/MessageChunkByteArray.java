/*
 * Keeps a chunk in a growable byte array whose live bytes run from startptr up to stopptr. Appends
 * write at stopptr and grow the array when it fills, and sequential reads consume from startptr.
 * Indexed access also counts from startptr, so bytes already consumed shift every indexed offset.
 * Growth copies the whole array upward by half its old length, so the live region stays intact.
 */
package com.sun.hadb.comm;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class MessageChunkByteArray extends MessageChunk implements
        UnsignedByteBuffer, Cloneable {

    private static final int DEFAULT_APPEND_SIZE = 200;

    public MessageChunkByteArray() {
        super();
        setupBuffers(DEFAULT_APPEND_SIZE);
    }

    /**
     * A negative size falls back to 200; zero is allowed and grows to 1 byte on the first append.
     */
    public MessageChunkByteArray(int appendsize) {
        super();
        if (appendsize < 0)
            appendsize = DEFAULT_APPEND_SIZE;
        setupBuffers(appendsize);
    }

    public MessageChunkByteArray(byte[] buf, int length) {
        super();
        setupBuffers(length);
        System.arraycopy(buf, 0, buffer, 0, length);
        stopptr += length;
    }

    /**
     * Reads limit bytes from the buffer's current position, so the position must be 0 or get
     * throws BufferUnderflowException.
     */
    public MessageChunkByteArray(ByteBuffer buf) {
        super();
        setupBuffers(buf.limit());
        stopptr += buf.limit();
        buf.get(buffer, 0, buf.limit());
    }

    public MessageChunkByteArray(InputStream indata) throws IOException {
        super();
        int value;
        // Starts at 65536 bytes and appends one byte per read until read returns -1, doubling
        // through reallocate when full.
        setupBuffers(65536 * 1);

        for (value = indata.read(); value >= 0; value = indata.read())
            appendUInt8(value);
    }

    /**
     * Only the live bytes are copied, so bytes already consumed by getUInt8 are absent and the
     * clone's cursor starts at 0.
     */
    public Object clone() {
        int size = size();
        MessageChunkByteArray clone = new MessageChunkByteArray(size);
        System.arraycopy(buffer, startptr, clone.buffer, 0, size);
        clone.stopptr = size;
        return clone;
    }

    public void close() {
        buffer = null;
    }

    public MessageChunkByteArray(byte[] buf) {
        super();
        setupBuffers(buf.length);
        System.arraycopy(buf, 0, buffer, 0, buf.length);
        stopptr += buf.length;
    }

    private void setupBuffers(int appendsize) {
        buffer = new byte[appendsize];
        startptr = 0;
        stopptr = startptr;
    }

    /**
     * Math.max lets a zero-length array grow to 1. With length 10, start 0 and stop 10, the new
     * array has 20 bytes, the old ones sit at 5..14, and start and stop become 5 and 15.
     */
    private void reallocate() {
        int orgsize = buffer.length;
        int oldstart = orgsize / 2;
        byte[] newbuf = new byte[Math.max(orgsize * 2, 1)];
        System.arraycopy(buffer, 0, newbuf, oldstart, orgsize);

        buffer = newbuf;
        startptr += oldstart;
        stopptr += oldstart;
        realloc_count++;
    }

    /**
     * Grows when fewer than size bytes remain from stopptr to the array end. The new length is
     * need plus one and a half times the old length, and the old contents move up by half the old length.
     */
    private void ensureSpace(int size) {
        int orgsize = buffer.length;
        int oldstart = orgsize / 2;
        int whatsleft = buffer.length - stopptr;
        // With length 10, stopptr 8 and size 5: 2 bytes are left and need is 3, so the new array
        // has 18 bytes and stopptr moves to 13, leaving 5 free.
        int need = size - whatsleft;
        if (need > 0) {
            byte[] newbuf = new byte[need + orgsize + oldstart];
            System.arraycopy(buffer, 0, newbuf, oldstart, orgsize);

            buffer = newbuf;
            startptr += oldstart;
            stopptr += oldstart;
            realloc_count++;
        }
    }

    public int size() {
        return stopptr - startptr;
    }

    /**
     * Reserves size bytes past stopptr without writing them and returns an ExtData over this
     * chunk.
     */
    public ExtData allocate(int size) {
        ensureSpace(size);
        stopptr += size;
        return new ExtData(this);
    }

    public void appendUInt8(int value) {
        if (stopptr == buffer.length) {
            reallocate();
        }
        buffer[stopptr] = (byte) (value & 0xff);
        stopptr++;
    }

    public int getUInt8() throws IndexOutOfBoundsException {
        // Consumes one byte by advancing startptr; once it meets stopptr the chunk is exhausted
        // and the method throws.
        if (startptr < stopptr) {
            int value = buffer[startptr];
            startptr++;
            if (value < (byte) 0)
                return 256 + value;
            return value;
        }
        throw new IndexOutOfBoundsException("tried to read beyond buffer");
    }

    public int getUInt8(int offset) throws IndexOutOfBoundsException {
        // Doesn't move the cursor; an index past the array end throws
        // ArrayIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException.
        int value = buffer[startptr + offset];

        if (value < (byte) 0)
            return 256 + value;
        return value;
    }

    public void putUInt8(int v, int offset)
            throws IndexOutOfBoundsException {
        buffer[startptr + offset] = (byte) (v & 0xff);
    }

    public void putBytes(byte[] v, int offset)
            throws IndexOutOfBoundsException {
        System.arraycopy(v, 0, buffer, startptr + offset, v.length);
    }

    public int putByteStream(InputStream stream, int length, int offset)
            throws IndexOutOfBoundsException, IOException {
        // A single InputStream.read may fill fewer than length bytes; it returns the count read,
        // or -1 at end of stream.
        return stream.read(buffer, startptr + offset, length);
    }

    public byte[] getBytes(int offset, int count)
            throws IndexOutOfBoundsException {
        byte[] barr = new byte[count];
        System.arraycopy(buffer, startptr + offset, barr, 0, count);
        return barr;
    }

    /**
     * Copies the live bytes without moving the cursor; dst needs size() free bytes from offset.
     */
    public void get(byte[] dst, int offset) {
        System.arraycopy(buffer, startptr, dst, offset, stopptr - startptr);
    }

    public void get(ByteBuffer dst) {
        dst.put(buffer, startptr, stopptr - startptr);
    }

    public MessageChunk getFragment(int offset, int count) {

        MessageChunk newChunk;

        if (offset < 0 || count <= 0)
            throw new IllegalArgumentException();
        if (offset + count > size())
            throw new IndexOutOfBoundsException("Fragment outside chunk");

        // The full range returns this chunk itself; any smaller range is copied into a new chunk.
        if (offset == 0 && count == size()) {
            newChunk = this;
        } else {
            byte[] chunkData = getBytes(offset, count);
            newChunk = new MessageChunkByteArray(chunkData, count);
        }
        return newChunk;
    }

    public String getString(int offset, int count)
            throws IndexOutOfBoundsException {
        // Decodes with the platform default charset.
        return new String(buffer, startptr + offset, count);
    }

    public byte[] getChunk() {
        byte[] buf = new byte[size()];
        System.arraycopy(buffer, startptr, buf, 0, size());
        return buf;
    }

    public String toString() {
        String s = "len=" + buffer.length + ":siz=" + size() + ":startptr="
                + startptr + ":stopptr=" + stopptr + ":reallocs="
                + realloc_count;
        return s;
    }

    private byte buffer[];

    /**
     * Read cursor and start of the live bytes; space before it is left over from reads and growth.
     */
    private int startptr;

    /**
     * One past the last live byte; appends write here.
     */
    private int stopptr;

    /**
     * Counts growths for toString.
     */
    private int realloc_count = 0;
}
