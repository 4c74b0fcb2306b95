package com.sun.hadb.comm;

import java.util.logging.Logger;

/**
 * Factory for obtaining the logger of the comm package.
 */

public class CommLogFactory {

    /**
     * All comm classes share this logger name, so one level setting controls the whole package.
     */
    public static final String name = "com.sun.hadb.comm";
    public static Logger getCommLogger() {
        return Logger.getLogger(name);
    }
}
