package com.sun.hadb.mgt;

import java.io.Serializable;

/**
 * A class to hold information about a database resource buffer.
 */
public class BufferInformation
implements Serializable {

    static final long serialVersionUID = 682021088759292751L;


    /**
     * Construct a representation of database
     * buffer information.
     */ 
    public 
    BufferInformation(int bufferSize, int nBuffers, int nFreeBuffers, 
    int nAccesses, int nMisses, int nCOW) {

        this.bufferSize = bufferSize;
        this.nBuffers = nBuffers;
        this.nFreeBuffers = nFreeBuffers;
        this.nAccesses = nAccesses;
        this.nMisses = nMisses;
        this.nCOW = nCOW;
    }


    /**
     * These -1 initializers run before the constructor body, which assigns all six fields, so a
     * constructed instance never keeps them.
     */
    private int bufferSize = -1;
    private int nBuffers = -1;
    private int nFreeBuffers = -1;
    private int nAccesses = -1;
    private int nMisses = -1;
    private int nCOW = -1;

    /**
     * Get the size of buffers, in bytes.
     */
    public int
    getBufferSize() {
        return(this.bufferSize);
    }


    /**
     * Get the number of buffers in the cache.
     */
    public int
    getNumberOfBuffers() {
        return(this.nBuffers);
    }


    /**
     * Get the number of buffers unused within the cache:
     * numberOfBuffers - numberOfFreeBuffers = numberOfUsedBuffers.
     */
    public int
    getNumberOfFreeBuffers() {
        // For example, 100 buffers with 30 free means 70 are in use. The value is stored as given
        // and never checked against the buffer count.
        return(this.nFreeBuffers);
    }


    /**
     * Get the number of accesses to the cache.
     */
    public int
    getNumberOfAccesses() {
        return(this.nAccesses);
    }


    /***
     * Get the number of misses in the cache.
     */
    public int
    getNumberOfMisses() {
        return(this.nMisses);
    }


    /**
     * Get the number of copy-on-write buffers allocated.
     */
    public int
    getNumberOfCOW() {
        return(this.nCOW);
    }


    public String
    toString() {

        // Fields are printed in constructor argument order.
        return("bufferSize=" + this.bufferSize + 
             " Buffers=" + this.nBuffers +
             " FreeBuffers=" + this.nFreeBuffers +
             " Accesses=" + this.nAccesses +
             " Misses=" + this.nMisses +
             " COW=" + this.nCOW);
    }
}
