/*
 * Defines a closed set of named debug bits as shared constants, each pairing a long mask with its
 * display name, and maps names back to those constants. The private constructor means the
 * constants below are the only instances. So parse, and code holding a constant directly, always
 * reach the same objects, and == between two DebugFlag values means the same named flag. The masks
 * are meant to be combined into a DebugMask through getLong. Some names share a bit, so a mask
 * cannot tell those flags apart, though the objects stay distinct.
 */
package com.sun.hadb.mgt;

/**
 * A single bit of a debug flag bitfield. 
 * Each flag bit contains its bit mask as a <code>long</code> value
 * that can be retrieved with {@link #getLong}.
 */
public final class DebugFlag {

    /***
     * Instances of this enumerated class. 
     */
    public final static DebugFlag dRestart = new DebugFlag(1L, "dRestart");
    /**
     * Each value from here on is the next power of two: dCore is 2 = 1<<1 and dBuffer below is
     * 16384 = 1<<14.
     */
    public final static DebugFlag dCore = new DebugFlag(2L, "dCore");
    public final static DebugFlag dMsg = new DebugFlag(4L, "dMsg");
    public final static DebugFlag dNsup = new DebugFlag(8L, "dNsup");
    public final static DebugFlag dHeap = new DebugFlag(16L, "dHeap");
    public final static DebugFlag dLog = new DebugFlag(32L, "dLog");
    public final static DebugFlag dConfig = new DebugFlag(64L, "dConfig");
    public final static DebugFlag dLock = new DebugFlag(128L, "dLock");
    public final static DebugFlag dDisk = new DebugFlag(256L, "dDisk");
    public final static DebugFlag dDict = new DebugFlag(512L, "dDict");
    public final static DebugFlag dRepair = new DebugFlag(1024L, "dRepair");
    public final static DebugFlag dRWT = new DebugFlag(2048L, "dRWT");
    public final static DebugFlag dBTree = new DebugFlag(4096L, "dBTree");
    public final static DebugFlag dRecovery = new DebugFlag(8192L, "dRecovery");
    public final static DebugFlag dBuffer = new DebugFlag(16384L, "dBuffer");
    public final static DebugFlag dPret = new DebugFlag(32768L, "dPret");
    public final static DebugFlag dComm = new DebugFlag(65536L, "dComm");
    public final static DebugFlag dAlgebra = new DebugFlag(131072L, "dAlgebra");
    public final static DebugFlag dTest = new DebugFlag(262144L, "dTest");
    /**
     * Uses the same bit, 262144 = 1<<18, as dTest. A mask with that bit set tests true for both
     * flags, yet dTest == dSMTflag is false.
     */
    public final static DebugFlag dSMTflag = new DebugFlag(262144L, "dSMTflag");
    public final static DebugFlag dSession = new DebugFlag(524288L, "dSession");
    public final static DebugFlag dFetchWait = new DebugFlag(1048576L, 
                                                             "dFetchWait");
    public final static DebugFlag dTransAlloc = new DebugFlag(2097152L, 
                                                              "dTransAlloc");
    public final static DebugFlag dRegAlloc = new DebugFlag(4194304L, 
                                                            "dRegAlloc");
    public final static DebugFlag dBackup = new DebugFlag(8388608L, 
                                                          "dBackup");
    public final static DebugFlag dXSUP = new DebugFlag(16777216L, 
                                                        "dXSUP");
    public final static DebugFlag dSQLC = new DebugFlag(33554432L, 
                                                        "dSQLC");
    public final static DebugFlag dStatdict = new DebugFlag(67108864L, 
                                                            "dStatdict");
    /**
     * Shares bit 67108864 = 1<<26 with dStatdict, so setting either one sets both in a mask.
     */
    public final static DebugFlag d1Safe = new DebugFlag(67108864L, 
                                                         "d1Safe"); 
    public final static DebugFlag dSnmp = new DebugFlag(134217728L, 
                                                        "dSnmp");
    public final static DebugFlag dRelalg = new DebugFlag(268435456L, 
                                                          "dRelalg");
    public final static DebugFlag dCoreFile = new DebugFlag(536870912L, 
                                                            "dCoreFile");
    /**
     * The highest bit used, 1073741824 = 1<<30, so every flag fits in the lower 32 bits of the
     * long.
     */
    public final static DebugFlag dDebug = new DebugFlag(1073741824L, 
                                                         "dDebug");
    /**
     * Uses bit 8388608 = 1<<23, the same bit as dBackup rather than a new higher bit.
     */
    public final static DebugFlag dNoman = new DebugFlag(8388608L, 
                                                         "dNoman");

    /***
     * Return the long value of the <code>DebugFlag</code> bit mask.
     * @return long value of the <code>DebugFlag</code> bit mask.
     */
    public long 
    getLong() {
        // The single-bit value to OR into, or AND against, a combined debug mask.
        return(this.bitmask);
    }


    /***
     * Return a descriptive string representation of this 
     * <code>DebugFlag</code>. 
     * @return a String 
     */
    public String 
    toString() {
        // The descriptor is the same text parse accepts, so parse(f.toString()) gives back f for
        // every constant.
        return(this.descriptor);
    }


    /**
     * Parses a <code>DebugFlag</code> object from a String name.
     * @param flag the DebugFlag will be 
     * parsed into a DebugFlag object. The parsing of the String is case 
     * insensitive.
     * @return the DebugFlag object based upon the parsing of
     * the supplied String flag.
     * @throws IllegalArgumentException if the name is not a known flag.
     */
    public static DebugFlag 
    parse(String flag) {

        // Checks run in declaration order and return the first case-insensitive match, so "DCORE"
        // and "dcore" both give dCore. A null name matches nothing, because equalsIgnoreCase
        // returns false for null.
        if ("dRestart".equalsIgnoreCase(flag)) {
            return(dRestart);
        }

        if ("dCore".equalsIgnoreCase(flag)) {
            return(dCore);
        }
  
        if ("dMsg".equalsIgnoreCase(flag)) {
            return(dMsg);
        }

        if ("dNsup".equalsIgnoreCase(flag)) {
            return(dNsup);
        }

        if ("dHeap".equalsIgnoreCase(flag)) {
            return(dHeap);
        }

        if ("dLog".equalsIgnoreCase(flag)) {
            return(dLog);
        }

        if ("dConfig".equalsIgnoreCase(flag)) {
            return(dConfig);
        }

        if ("dLock".equalsIgnoreCase(flag)) {
            return(dLock);
        }

        if ("dDisk".equalsIgnoreCase(flag)) {
            return(dDisk);
        }

        if ("dDict".equalsIgnoreCase(flag)) {
            return(dDict);
        }

        if ("dRepair".equalsIgnoreCase(flag)) {
            return(dRepair);
        }

        if ("dRWT".equalsIgnoreCase(flag)) {
            return(dRWT);
        }

        if ("dBTree".equalsIgnoreCase(flag)) {
            return(dBTree);
        }

        if ("dRecovery".equalsIgnoreCase(flag)) {
            return(dRecovery);
        }

        if ("dBuffer".equalsIgnoreCase(flag)) {
            return(dBuffer);
        }

        if ("dPret".equalsIgnoreCase(flag)) {
            return(dPret);
        }

        if ("dComm".equalsIgnoreCase(flag)) {
            return(dComm);
        }

        if ("dAlgebra".equalsIgnoreCase(flag)) {
            return(dAlgebra);
        }

        if ("dTest".equalsIgnoreCase(flag)) {
            return(dTest);
        }

        if ("dSMTflag".equalsIgnoreCase(flag)) {
            return(dSMTflag);
        }

        if ("dSession".equalsIgnoreCase(flag)) {
            return(dSession);
        }

        if ("dFetchWait".equalsIgnoreCase(flag)) {
            return(dFetchWait);
        }

        if ("dTransAlloc".equalsIgnoreCase(flag)) {
            return(dTransAlloc);
        }

        if ("dRegAlloc".equalsIgnoreCase(flag)) {
            return(dRegAlloc);
        }

        if ("dBackup".equalsIgnoreCase(flag)) {
            return(dBackup);
        }

        if ("dXSUP".equalsIgnoreCase(flag)) {
            return(dXSUP);
        }

        if ("dSQLC".equalsIgnoreCase(flag)) {
            return(dSQLC);
        }

        if ("dStatdict".equalsIgnoreCase(flag)) {
            return(dStatdict);
        }

        if ("d1Safe".equalsIgnoreCase(flag)) {
            return(d1Safe);
        }

        if ("dSnmp".equalsIgnoreCase(flag)) {
            return(dSnmp);
        }

        if ("dRelalg".equalsIgnoreCase(flag)) {
            return(dRelalg);
        }

        if ("dCoreFile".equalsIgnoreCase(flag)) {
            return(dCoreFile);
        }

        if ("dDebug".equalsIgnoreCase(flag)) {
            return(dDebug);
        }

        if ("dNoman".equalsIgnoreCase(flag)) {
            return(dNoman);
        }

        // Reached only when no name matched, including for null, in which case the exception
        // message is null.
        throw (new IllegalArgumentException(flag));
    }


    /**
     * One power-of-two bit per constant, fixed at construction; shared values are listed above.
     */
    private final long bitmask;
    private final String descriptor;

    /**
     * Private, so no flags beyond the static constants can exist, and callers get instances only
     * from those fields or from parse.
     */
    private 
    DebugFlag(long bits, String descriptor) {
        this.bitmask = bits;
        this.descriptor = descriptor;
    }
}
