package com.sun.hadb.mgt;

import java.io.Serializable;

/**
 * An enumeration of states of existence in which a
 * database can be.
 */
public enum DatabaseState implements Serializable {

    unknown(-10),

    stopped(10),

    nonOperational(20), 

    operational(30),

    faultTolerant(40),

    haFaultTolerant(50);


    /**
     * The numeric code orders the states, and only it drives isFaultTolerant, not the declaration
     * order. Java serializes enum constants by name, so the code is not written to the stream.
     */
    private int state;


    /**
     * Check whether the state is fault tolerant. Either FaultTolerant
     * or HAFaultTolerant states are fault tolerant.
     */
    public boolean isFaultTolerant() {

	// Any state coded 40 or above counts, which here means faultTolerant and haFaultTolerant.
	if (this.state >= faultTolerant.state) {
	    return true;
	}
	return false;
    }


    public String toString() {

	switch (this) {

	case haFaultTolerant: return "HAFaultTolerant";
	case faultTolerant: return "FaultTolerant";
	case operational: return "Operational";
	case nonOperational: return "NonOperational";
	case stopped: return "Stopped";
        default: return "Unknown";
	}
    }


    /**
     * Check whether the state is stopped.
     */
    public boolean isStopped() {

	if (this.state == stopped.state) {
	    return true;
	}
	return false;
    }


    private DatabaseState(int state) {
	this.state = state;
    }


    /***
     * Parses a DatabaseState object from a String name.
     * @param state the name of the DatabaseState will be 
     * parsed into a DatabaseState object. The parsing
     * of the String is case insensitive.
     * @return DatabaseState the DatabaseState object based upon the parsing of
     * the supplied String name.
     */
    public static DatabaseState
    parse(String state) {

        // Accepts exactly the names toString returns, in any case, so parse(s.toString()) gives s
        // back. A null name throws NullPointerException.
        String r = state.toLowerCase();

        if (r.equals("hafaulttolerant")) {
            return(haFaultTolerant);
        }
        if (r.equals("faulttolerant")) {
            return(faultTolerant);
        } 
        if (r.equals("operational")) {
            return(operational);
        } 
        if (r.equals("nonoperational")) {
            return(nonOperational);
        } 
        if (r.equals("stopped")) {
            return(stopped);
        } 
        if (r.equals("unknown")) {
            return(unknown);
        } 

        throw (new IllegalArgumentException(
	    "DatabaseState.parse:" + r));
    }
}
