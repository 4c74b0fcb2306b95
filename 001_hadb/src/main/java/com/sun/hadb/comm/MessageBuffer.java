/*
 * Holds a message as an ordered list of MessageChunk objects and presents it as one byte sequence.
 * Appends go to the last chunk and sequential reads to the first; both create a 10-byte chunk when
 * the list is empty. Offset-based reads and writes find the chunk with getChunkByOffset and
 * convert to a chunk-local offset with getOffset. insertAt can leave null slots, which size,
 * getBuffer, clone and toString skip. getBuffer flattens everything into one array, and
 * getMessageFragment builds a buffer over a byte range, sharing the chunks that lie fully inside
 * it.
 */
package com.sun.hadb.comm;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class MessageBuffer implements UnsignedByteBuffer, Cloneable {

    public MessageBuffer() {
    }

    /**
     * Appends size zero bytes into one chunk, growing it as needed; zero or a negative size leaves
     * the list empty.
     */
    public MessageBuffer(int size) {
        for (; size > 0; size--)
            appendUInt8(0);
    }

    /**
     * Each non-null chunk is cloned by its own clone method and null slots are dropped, so chunk
     * indices in the copy can differ from the original.
     */
    public Object clone() {
        MessageBuffer clone = new MessageBuffer();
        MessageChunk chunk;

        for (ListIterator li = chunkList.listIterator(); li.hasNext();) {
            chunk = (MessageChunk)li.next();
            if (chunk != null) {
                clone.append((MessageChunk) chunk.clone());
            }
        }
        return clone;
    }

    public void close() {
        MessageChunk cur_chunk;

        // Closing twice is harmless, but other methods dereference chunkList and fail once it is
        // null.
        if (chunkList != null) {
            for (ListIterator li = chunkList.listIterator(); li.hasNext();) {
                cur_chunk = (MessageChunk) li.next();
                if (cur_chunk != null)
                    cur_chunk.close();
            }
            chunkList = null;
        }
    }

    public void append(MessageChunk chunk) {
        chunkList.add(chunk);
    }

    /**
     * Adds the same chunk objects, not copies, so both buffers then share them.
     */
    public void append(MessageBuffer mb) {
        for (int i = 0; i < mb.count(); i++)
            append(mb.getChunk(i));
    }

    public void prepend(MessageChunk chunk) {
        chunkList.add(0, chunk);
    }

    /**
     * Inserts at index - 1 through insertAt, so insertBefore(0) clamps to 0.
     */
    public void insertBefore(int index, MessageChunk chunk) {
        insertAt(index - 1, chunk);
    }

    public void insertAfter(int index, MessageChunk chunk) {
        insertAt(index + 1, chunk);
    }

    /**
     * Past the end the list is padded with nulls: with 2 chunks, insertAt(4) adds nulls at 2 and 3
     * and the chunk at 4. A null slot inside the list is filled in place; otherwise later chunks
     * shift up by one.
     */
    public void insertAt(int index, MessageChunk chunk) {
        if (index < 0)
            index = 0;
        if (index >= this.chunkList.size()) {
            for (int i = this.chunkList.size(); i < index; i++)
                chunkList.add(null);
            chunkList.add(chunk);
        } else if (chunkList.get(index) == null)
            chunkList.set(index, chunk);
        else
            chunkList.add(index, chunk);
    }

    public MessageChunk getChunk(int index) {
        return (MessageChunk) chunkList.get(index);
    }

    public int count() {
        return chunkList.size();
    }

    public int size() {
        MessageChunk chunk;
        int sum = 0;
        for (ListIterator li = chunkList.listIterator(); li.hasNext();) {
            chunk = (MessageChunk) li.next();
            if (chunk != null) {
                sum += chunk.size();
            }
        }
        return sum;
    }

    /**
     * Copies the chunks back to back into an array of exactly size() bytes.
     */
    public byte[] getBuffer() {
        int writeptr = 0;
        byte[] buffer = new byte[size()];

        for (ListIterator li = chunkList.listIterator(); li.hasNext();) {
            MessageChunk chunk = (MessageChunk) li.next();
            if (chunk == null)
                continue;

            chunk.get(buffer, writeptr);
            writeptr += chunk.size();
        }
        return buffer;
    }

    /**
     * clear sets position 0 and limit to capacity. Each chunk is then put in turn, leaving the
     * position after the data with no flip. ByteBuffer.put throws BufferOverflowException if the
     * capacity is too small.
     */
    public ByteBuffer getBufferNIODirect(ByteBuffer buffer) {
        buffer.clear();
        MessageChunk chunk;

        for (ListIterator li = chunkList.listIterator(); li.hasNext();) {
            chunk = (MessageChunk) li.next();
            if (chunk != null)
                chunk.get(buffer);
        }
        return buffer;
    }

    /**
     * Subtracts chunk sizes until a chunk can hold the remaining offset. With chunks of 4 and 6
     * bytes, offset 7 gives the second chunk at local offset 3. An offset equal to a chunk's size
     * selects the next chunk, except at the end of the last chunk.
     */
    MessageChunk getChunkByOffset(int offset) throws IndexOutOfBoundsException {
        // A negative offset goes straight to the exception, whose message shows the offset as
        // reduced by the chunks already passed.
        if (offset >= 0) {
            for (ListIterator li = chunkList.listIterator(); li.hasNext();) {
                MessageChunk chunk = (MessageChunk) li.next();

                if (chunk.size() > offset
                        || (chunk.size() == offset && !li.hasNext()))
                    return chunk;
                offset -= chunk.size();
            }
        }
        throw new IndexOutOfBoundsException(
                "MessageChunk not found. index=" + offset);
    }

    int getOffset(MessageChunk wantedchunk) {
        int offset = 0;

        for (ListIterator li = chunkList.listIterator(); li.hasNext();) {
            MessageChunk chunk = (MessageChunk) li.next();
            // Matches by identity, not equals; a chunk not in the list raises
            // IndexOutOfBoundsException.
            if (chunk == wantedchunk)
                return offset;
            offset += chunk.size();
        }
        throw new IndexOutOfBoundsException(
                "MessageChunk not found. index=" + wantedchunk);
    }

    /**
     * Sequential getters read through the first chunk's own cursor alone and don't continue into
     * the second chunk.
     */
    public int getUInt8() {
        return getFirstChunk().getUInt8();
    }

    public int getUInt16() {
        return getFirstChunk().getUInt16();
    }

    public long getUInt32() {
        return getFirstChunk().getUInt32();
    }

    public int getInt8() {
        return getFirstChunk().getInt8();
    }

    public int getInt16() {
        return getFirstChunk().getInt16();
    }

    public int getInt32() {
        return getFirstChunk().getInt32();
    }

    public long getInt64() {
        return getFirstChunk().getInt64();
    }

    /**
     * The chunk holding offset is found first; the write then lands at offset minus that chunk's
     * start.
     */
    public void putUInt8(int v, int offset) {
        MessageChunk chunk = getChunkByOffset(offset);

        chunk.putUInt8(v, offset - getOffset(chunk));
    }

    public void putBytes(byte[] v, int offset) {
        MessageChunk chunk = getChunkByOffset(offset);

        chunk.putBytes(v, offset - getOffset(chunk));
    }

    public int putByteStream(InputStream stream, int length, int offset)
            throws IOException {
        MessageChunk chunk = getChunkByOffset(offset);
        return chunk.putByteStream(stream, length, offset - getOffset(chunk));
    }

    /**
     * Appends grow the last chunk only; earlier chunks keep their size.
     */
    public void appendUInt8(int value) {
        getLastChunk().appendUInt8(value);
    }

    public void appendUInt16(int value) {
        getLastChunk().appendUInt16(value);
    }

    public void appendUInt32(long value) {
        getLastChunk().appendUInt32(value);
    }

    public void appendInt16(int value) {
        getLastChunk().appendInt16(value);
    }

    public void appendInt32(int value) {
        getLastChunk().appendInt32(value);
    }

    /**
     * Offset getters read the whole value inside the chunk holding its first byte. With chunks of
     * 4 and 6 bytes, getUInt16(5) reads local offsets 1 and 2 of the second chunk.
     */
    public int getUInt8(int offset) throws IndexOutOfBoundsException {
        MessageChunk chunk = getChunkByOffset(offset);

        return chunk.getUInt8(offset - getOffset(chunk));
    }

    public int getUInt16(int offset) throws IndexOutOfBoundsException {
        MessageChunk chunk = getChunkByOffset(offset);

        return chunk.getUInt16(offset - getOffset(chunk));
    }

    public long getUInt32(int offset) throws IndexOutOfBoundsException {
        MessageChunk chunk = getChunkByOffset(offset);

        return chunk.getUInt32(offset - getOffset(chunk));
    }

    public String getString(int offset, int count)
            throws IndexOutOfBoundsException {
        MessageChunk chunk = getChunkByOffset(offset);

        return chunk.getString(offset - getOffset(chunk), count);
    }

    public byte[] getBytes(int offset, int count)
            throws IndexOutOfBoundsException {
        MessageChunk chunk = getChunkByOffset(offset);

        return chunk.getBytes(offset - getOffset(chunk), count);
    }

    public MessageBuffer getMessageFragment(int offset, int size)
            throws IndexOutOfBoundsException {
        // Empty and negative ranges are rejected before the end check.
        if (offset < 0 || size <= 0)
            throw new IllegalArgumentException();
        if (offset + size > size() ) 
            throw new IndexOutOfBoundsException("Fragment outside message buffer");
        
        MessageBuffer newMsgBuf;
        // The full range returns this buffer itself, not a copy.
        if (offset == 0 && size == size()) {
            newMsgBuf = this;
        } else {
            newMsgBuf = new MessageBuffer();
            int pos = 0;
            // Stops once pos reaches the end of the range. With chunks of 4 and 6 bytes, offset 2
            // and size 5 take bytes 2..3 of the first chunk and 0..2 of the second as copied
            // fragments, 5 bytes in all.
            for (ListIterator li = chunkList.listIterator(); 
                 li.hasNext() && (pos < offset + size ); ) {
                MessageChunk chunk = (MessageChunk) li.next();
                int chunkSize = chunk.size();

                if (pos + chunkSize > offset) { // beyond offset 
                    // Chunks lying wholly inside the range are shared by reference; only partly
                    // covered chunks go through getFragment.
                    if (pos >= offset   && // fully in fragment
                        pos + chunkSize <= offset + size) 
                        newMsgBuf.append(chunk); //append entire chunk
                    else {        // only part of chunk
                        int chunkPartStart = 0;
                        if (offset >= pos) {
                            chunkPartStart = offset - pos;
                        }
                        int chunkPartEnd = chunkSize;
                        if (offset + size <= pos + chunkSize) {
                            chunkPartEnd = offset + size - pos;
                        }
                        MessageChunk chunkFragment = 
                            chunk.getFragment(chunkPartStart, 
                                                    chunkPartEnd-chunkPartStart);
                        newMsgBuf.append(chunkFragment);
                    }
                }
                pos += chunkSize;
            }
        }            
        return newMsgBuf;
    }

    private MessageChunk getFirstChunk() {
        MessageChunk chunk;

        // An empty buffer gets a new chunk with room for 10 bytes, so a sequential read then meets
        // an empty chunk that throws.
        if (chunkList.size() == 0) {
            chunk = new MessageChunkByteArray(10);
            append(chunk);
        } else
            chunk = (MessageChunk) chunkList.get(0);
        return chunk;
    }

    private MessageChunk getLastChunk() {
        MessageChunk chunk;
        int siz = chunkList.size();

        if (siz == 0) {
            chunk = new MessageChunkByteArray(10);
            append(chunk);
        } else
            chunk = (MessageChunk) chunkList.get(siz - 1);
        return chunk;
    }

    public String toString() {
        byte[] buff = getBuffer();
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < buff.length; i++) {

            // Starts a new line before every 16 bytes, including the first.
            if ((i % 16) == 0)
                str.append('\n');

            byte value = buff[i];
            // Maps a negative byte into 0..255, e.g. -1 to 255, printed as FF.
            int unsigned = (value < (byte) 0) ? (256 + value) : value;
            str.append(getHexByte(unsigned));
            str.append(' ');
        }
        return str.toString();
    }

    private String getHexByte(int value) {
        return "" + getHexNibble(value >> 4) + getHexNibble(value);
    }

    private char getHexNibble(int value) {
        // Only the low 4 bits are used and all 16 values have a case, so the final 'X' isn't
        // reached.
        switch (value & 0xf) {
            case 0x0:
                return '0';
            case 0x1:
                return '1';
            case 0x2:
                return '2';
            case 0x3:
                return '3';
            case 0x4:
                return '4';
            case 0x5:
                return '5';
            case 0x6:
                return '6';
            case 0x7:
                return '7';
            case 0x8:
                return '8';
            case 0x9:
                return '9';
            case 0xa:
                return 'A';
            case 0xb:
                return 'B';
            case 0xc:
                return 'C';
            case 0xd:
                return 'D';
            case 0xe:
                return 'E';
            case 0xf:
                return 'F';
        }
        return 'X';
    }

    /**
     * May contain null slots from insertAt; close sets it to null.
     */
    private List chunkList = new ArrayList();

    /**
     * Reads the whole file into one chunk; the stream is closed in finally even if reading fails.
     */
    public MessageBuffer(String filename) throws FileNotFoundException,
            IOException {
        FileInputStream file;

        file = new FileInputStream(filename);
        try {
            append(new MessageChunkByteArray(file));
        } finally {
            file.close();
        }
    }
}
