package com.sun.hadb.adminapi;

/**
 * Allows configuration information to be retrieved from HADB. Some
 * configuration information may be updated but they take effect upon restarting
 * HADB.
 */
public interface NodeConfig extends ConfigurationAttributeSet {

    /**
     * Remove node's metadata in the HADB repository. This method does not
     * remove the node from the database nor destroy information on disks.
     */
    public void remove() throws LostConnectionException, MAException,
            ConfigDeletedException;

}
