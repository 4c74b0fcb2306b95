/*
 * Holds a data device's full path and derives its directory.
 */
package com.sun.hadb.mgt.config;

import java.io.File;

public class DeviceDef {

    public DeviceDef(String pathAndName) {
	this.pathAndName = pathAndName;
    }

    public String getPath() { 
	// Example: "/d/dev0" gives "/d", while "/dev0" or a bare name gives the separator.
	int lastChar = pathAndName.lastIndexOf(File.separatorChar);
	if (lastChar > 0)
	    return pathAndName.substring(0, lastChar);
	else
	    return File.separator;
    }
    public String getPathAndName() { return pathAndName; }

    private String pathAndName;
}
