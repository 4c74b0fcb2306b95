package com.sun.hadb.mgt.api;

import com.sun.hadb.mgt.MgtException;

/**
 * Interface used to access Host data
 */
public interface Host {
    String getHostname();
    String[] getInterfaces();
    /**
     * May return a value cached when the host object was built.
     */
    boolean isEnabled();
    void disable() throws MgtException;
}
