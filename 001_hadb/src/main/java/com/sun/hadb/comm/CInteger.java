package com.sun.hadb.comm;

/**
 * Counter over the closed range 0..max. max itself is a valid value, so one full cycle holds max+1
 * values.
 */
public class CInteger {
    private long  max;
    private long  val;

    //
    // Construct an integer which rolls over to 0
    // after its <maxvalue> has been reached.
    //
    public CInteger(long maxvalue) {
	if (maxvalue <= 0L) 
	    throw new IllegalArgumentException();
	max = maxvalue;
	setValue(0L);
    }

    //
    // Increment with rollover at max
    //
    public void inc() {
	if (val != max)
	    val++;
	else
	    val = 0L;
    }

    //
    // Set the integer's current value
    //
    public void setValue(long newval) {
	if (newval < 0L || newval > max)
	    throw new IllegalArgumentException();
	val = newval;
    }

    //
    // Return current value
    //
    public long getValue() {
	return val;
    }

    //
    // Return next value
    //
    public long nextValue() {
	if (val != max)
	    return val + 1L;
	else
	    return 0L;
    }

    //
    // Return previous value
    //
    public long prevValue() {
	if (val != 0L)
	    return val - 1L;
	else
	    return max;
    }

    //
    // Test whether current value equals given value
    //
    public boolean equals(long value) {
	if (val == value)
	    return true;
	else
	    return false;
    }

    //
    // Compare current value with given value
    // accounting for rollover at max
    //
    public int compareTo(long value) {
	// Values less than half the range apart compare directly; a larger gap is read as a rollover.
	// For example, with max=100, val=95 and value=3, the gap is 92 > 50, so val counts as behind
	// and -1 is returned.
	if (val == value)
	    return 0;
	else if ((val < value && value - val < max / 2L) ||
				 (val > value && val - value > max / 2L))
	    return -1;
	else
	    return 1;
    }
}
