/*
 * Enumerates node start levels, each carrying a fixed numeric level that getValue exposes, and
 * converts user text to a constant through parse.
 */
package com.sun.hadb.mgt;

import java.io.Serializable;

/**
 * Legal startup levels.
 * Names are parsed case independently; besides the full names the
 * short forms auto, mem, disk, forcemem and forcedisk are accepted.
 */
public enum NodeStartLevel implements Serializable {
    autostart(0), memoryrecovery(1), diskrecovery(2), repair(3), firststart(4),	
    nomanstart(42), forcememoryrecovery(91), forcediskrecovery(92);

    private int level;
        
    /**
     * Full names are checked before the short forms, and repair has no short form; text matching
     * neither, such as "first", throws IllegalArgumentException with no message.
     */
    public static NodeStartLevel parse(String level) {
        String l = level.toLowerCase();
        if (l.equals("autostart"))
            return autostart;
        if (l.equals("memoryrecovery"))
            return memoryrecovery;
        if (l.equals("diskrecovery"))
            return diskrecovery;
        if (l.equals("firststart"))
            return firststart;
        if (l.equals("nomanstart"))
            return nomanstart;
        if (l.equals("forcememoryrecovery"))
            return forcememoryrecovery;
        if (l.equals("forcediskrecovery"))
            return forcediskrecovery;
	if (l.equals("auto"))
	    return autostart;
        if (l.equals("mem"))
            return memoryrecovery;
        if (l.equals("disk"))
            return diskrecovery;
        if (l.equals("repair"))
            return repair;
	if (l.equals("forcemem"))
	    return forcememoryrecovery;
        if (l.equals("forcedisk"))
            return forcediskrecovery;
        throw new IllegalArgumentException();
    }
    
    /**
     * Returns the level given in the constant declaration, for example 42 for nomanstart and 91
     * for forcememoryrecovery; the values are not consecutive, so ordinal() gives different
     * numbers (6 for forcememoryrecovery).
     */
    public int getValue() {
	return level;
    }

    private NodeStartLevel(int level) {
        this.level = level;
    }
}
