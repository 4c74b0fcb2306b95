/*
 * Enumerates the roles a node can have, each tied to a code from 0 to 6 that toString turns back
 * into the lowercase name.
 */
package com.sun.hadb.mgt;

import java.io.Serializable;

public enum NodeRole implements Serializable {
    unknown(0), active(1), spare(2),
    booting(3), shutdown(4), offline(5), other(6);

    private final int role;

    @Override
    public String toString() {
	switch (this.role) {
	case 0:
	    return "unknown";
	case 1:
	    return "active";
	case 2:
	    return "spare";
	case 3:
	    return "booting";
	case 4:
	    return "shutdown";
	case 5:
	    return "offline";
	case 6:
	    return "other";
	}
	return "VOID";
    }
    
    /**
     * Matching ignores case; any unrecognised text, including "unknown", yields unknown, while a
     * null role throws NullPointerException from toLowerCase.
     */
    public static NodeRole parse(String role) {
        String r = role.toLowerCase();
        if (r.equals("active"))
            return active;
        if (r.equals("spare"))
            return spare;
        if (r.equals("booting"))
            return booting;
        if (r.equals("shutdown"))
            return shutdown;
        if (r.equals("offline"))
            return offline;
        if (r.equals("other"))
            return other;
        return unknown;
    }
    
    private NodeRole(int role) {
	this.role = role;
    }
}
