/*
 * Keeps one snapshot of tuple log figures: total and free log size, tuple count, block count,
 * block size and reserved block count. The constructor sets them once, and getters and toString
 * only read them.
 */
package com.sun.hadb.mgt;

import java.io.Serializable;

/** Class to represent information about
    tuple log blocks etc
  */

public class TupleLogInformation implements Serializable {

	static final long serialVersionUID = -912749343317282331L;

    /**
     * Maps the short arguments in order: ls to log size, fs to free size, tplcLS to tuples, blkcLS
     * to blocks, blkszLS to block size and blkrLS to reserved blocks.
     */
    public TupleLogInformation(
            long ls,
            long fs,
            long tplcLS,
            int  blkcLS, 
            int  blkszLS,
            int  blkrLS) 
    {
        logSize = ls;
        freeSize = fs;
        tplcountLS = tplcLS;
        blkcountLS = blkcLS;
        blksizeLS = blkszLS;
        blkresLS = blkrLS;
    }
    public long getNumberOfTuples() {
        return tplcountLS;
    }
    public int getNumberOfBlocks() {
        return blkcountLS;
    }
    public int getBlockSize() {
        return blksizeLS;
    }
    public int getNumberOfReserverdBlocks() {
        return blkresLS;
    }
    public long getLogSize() {
        return logSize;
    }
    public long getFreeSize() {
        return freeSize;
    }
	
	/**
	 * Lists all six values in constructor order as comma-separated name=value pairs.
	 */
	public String toString() {
		return "logSize=" + logSize
		+ ", freeSize=" + freeSize 
	    + ", tuples LS=" + tplcountLS
	    + ", blocks LS=" + blkcountLS
	    + ", block size LS=" + blksizeLS
	    + ", blocks reserved LS=" + blkresLS;
	}

    private final long   logSize;
    private final long   freeSize;
    private final long   tplcountLS;
    private final int    blkcountLS;
    private final int    blksizeLS;
    private final int    blkresLS;
}
