package com.sun.hadb.mgt;

/***
 * A class to hold a bitfield of debug flag bits (a debug bit mask).
 * Each flag bit ({@link DebugFlag}) has its own bit mask.
 * Testing a particular bit performs a bitwise 
 * AND operation of that bit with the bitmask and returns true if
 * the AND is non-zero (the bit <b>is</b> set) or false
 * if the particular bit was not on.
 * Setting a particular <code>DebugFlag</code> bit returns a new mask
 * that is the bitwise OR of this mask and the flag bit.
 */
public final class DebugMask {

    /**
     * Construct a <code>DebugMask</code> from bits encoded into
     * a hexadecimal <code>String</code>.
     * @param mask A hexadecimal <code>String</code>
     * such as <code>0xffffffd</code>.
     */
    public DebugMask(String mask) {
        String debugMaskString = mask;
        // Only a lowercase "0x" prefix is removed; "0X" or any other non-hex text makes parseLong
        // throw NumberFormatException. For example, "0xffffffd" gives 268435453. A null mask
        // throws NullPointerException.
        if (debugMaskString.startsWith("0x")) {
            debugMaskString = debugMaskString.substring(2);
        }
        this.bitmask = Long.parseLong(debugMaskString, 16);
    }


    /***
     * Construct a <code>DebugMask</code> instance from an OR mask.
     * It is up to the client to build the OR mask from possible
     * the result of several {@link DebugFlag#getLong} queries.
     * @param bits a <code>long</code> value were the bits are
     * used to initialize the bitfield.
     */
    public DebugMask(long bits) {
        this.bitmask = bits;
    }


    /**
     * Check whether a particular <code>DebugFlag</code> bit 
     * has been set.  
     * @param flag the particular flag which is tested to see if it has been
     *  enabled.
     * @return true if the flag bit is set. 
     */
    public boolean 
    test(DebugFlag flag) {
        // All the flags shown lie below bit 63, so the AND is never negative and "> 0" means the
        // bit is set.
        return((this.bitmask & flag.getLong()) > 0L);
    }


    /***
     * Turn on a flag bit of the bitmask. 
     * @param flag the particular flag which is set
     * in the bitfield.
     * Bitwise ORs the flag bitmask with this debug mask.
     * @return the new resulting bitmask
     */
    public DebugMask 
    set(DebugFlag flag) {
        // Instances are immutable; set and unset return a new mask and leave this one unchanged.
        return(new DebugMask(this.bitmask | flag.getLong()));
    }


    /***
     * Turn off a flag bit of the bitmask. 
     * @param flag the particular flag which is cleared
     * in the bitfield.
     * Bitwise ANDs this debug mask with the complement of the flag bitmask.
     * @return the new resulting bitmask
     */
    public DebugMask 
    unset(DebugFlag flag) {
        return(new DebugMask(this.bitmask & ~flag.getLong()));
    }


    /**
     * @return a String representation of the object
     * which in this case is the sequence of bit mask
     * bits, padded to at least 8 hex digits, with a "0x" prepended.
     */
    public String 
    toString() {
        String str;
        // Left-pads with zeros to 8 hex digits, while longer values are kept whole. For example,
        // 0x41 prints as "0x00000041".
        for (str = Long.toHexString(this.bitmask); 
             str.length() < 8; 
             str = "0" + str);
        return("0x" + str);
    }


    /***
     * Compares this object against the specified object.
     * The result is <code>true</code> if and only if these
     * two objects have the same <code>bitmask</code> field.  
     */
    public boolean 
    equals(Object o) {
        if (!(o instanceof DebugMask)) {
            return(false);
        }
        DebugMask other = (DebugMask)o;
        return(this.bitmask == other.bitmask);
    }


    public int
    hashCode() {
        // Keeps only the low 32 bits. This stays consistent with equals, because equal masks
        // truncate to equal values.
        return((int)this.bitmask);
    }


    /**
     * Return the bitmask that encodes the set
     * {@link DebugFlag} bits.
     * @return bitmask
     */
    public long 
    getLong() {
        return(this.bitmask); 
    }


    /**
     * Mask value with no bits set.
     */
    public final static DebugMask dNone = new DebugMask(0L);

    /**
     * Mask value with the lower 32 bits set.
     */
    public final static DebugMask dAll = new DebugMask(0xffffffffL);

    private final long bitmask;
}
