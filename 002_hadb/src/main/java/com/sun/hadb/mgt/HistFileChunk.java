package com.sun.hadb.mgt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A chunk of raw history file bytes, transferred as a byte array
 * together with the chunk size and the number of bytes actually used.
 */
public class HistFileChunk
implements Serializable
{
    static final long serialVersionUID = -471227204437543645L;

    /**
     * The array is stored by reference, so later changes by the caller show up in this chunk.
     */
    public HistFileChunk(int chsz_in, byte bb_in[], int nb_in) {
	this.chunksize = chsz_in;
	this.bytebuffer = bb_in;
	this.nbytes = nb_in;
    }

    private int chunksize;
    private byte bytebuffer[];
    private int nbytes;

    /**
     * @return byte size of bytebuffer data structure. It has nothing
     * to do with the number of bytes in the bytebuffer that have been
     * read from the disk file
     */
    public int 
    get_chunksize() {
	return(this.chunksize);}

    /**
     * Retrieve the raw byte buffer that may contain the file information 
     */
    public byte[] 
    get_bytebuffer() {
	return(this.bytebuffer);
    }
    /**
     * Retrieve the number of raw bytes read from the file on the
     * agent host that fit within this chunk
     */ 
    public int 
    get_nbytes() {
	return(this.nbytes);
    }

    // only the first nbytes of the buffer are written
    private void 
    writeObject(ObjectOutputStream s) throws IOException {
	// The stream holds chunksize, then nbytes, then nbytes bytes, and readObject must read them in
	// this same order. For example, chunksize 8192 with nbytes 100 writes 108 bytes.
	s.writeInt(this.chunksize);
	s.writeInt(this.nbytes);
	s.write(this.bytebuffer, 0, this.nbytes);
    }

    private void 
    readObject(ObjectInputStream s) 
    throws IOException, ClassNotFoundException {
        this.chunksize = s.readInt();
        if (this.chunksize < 0) {
            throw new IllegalArgumentException("chunksize < 0");
	}
        this.nbytes = s.readInt();
        if (this.nbytes < 0) {
            throw new IllegalArgumentException("nbytes < 0");
	}
        if (this.nbytes > this.chunksize) {
            throw new IllegalArgumentException("nbytes > chunksize");
	}
        // After deserialization the buffer length is nbytes, not chunksize, so
        // get_bytebuffer().length can be smaller than get_chunksize().
        this.bytebuffer = new byte[this.nbytes];
        s.readFully(bytebuffer); // the buffer holds only the nbytes that were written
    }
}
