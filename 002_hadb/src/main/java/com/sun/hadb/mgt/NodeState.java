/*
 * Enumerates node states, with a numeric code for each constant, and maps status text to a
 * constant through parse.
 */
package com.sun.hadb.mgt;

import java.io.Serializable;

public enum NodeState implements Serializable {
     unknown(0), 
     running(1),
     repairing(2),
     recovering(3),
     halting(4),
     starting(5),
     stopped(6),
     stopping(7),
     waiting(8),
     backingup(9),
     restoring(10);
 
     private final int state;
    
     NodeState(int state) {
 	this.state = state;
     }
    
     /**
      * Comparison ignores case, but every constant name must be spelled in full; unlike
      * NodeRole.parse, unmatched text throws IllegalArgumentException whose message carries the
      * lowercased input, for example "Nodestate.parse:idle".
      */
     public static NodeState parse(String state) {
 	String r = state.toLowerCase();
 	if (r.equals("unknown"))
 	    return unknown;
 	if (r.equals("running"))
 	    return running;
 	if (r.equals("repairing"))
 	    return repairing;
 	if (r.equals("recovering"))
 	    return recovering;
 	if (r.equals("halting"))
 	    return halting;
 	if (r.equals("starting"))
 	    return starting;
 	if (r.equals("stopped"))
 	    return stopped;
        if (r.equals("stopping"))
            return stopping;
 	if (r.equals("waiting"))
 	    return waiting;
 	if (r.equals("backingup"))
 	    return backingup;
 	if (r.equals("restoring")) 
 	    return restoring;
 	throw new IllegalArgumentException("Nodestate.parse:" + r);
     }
 }
