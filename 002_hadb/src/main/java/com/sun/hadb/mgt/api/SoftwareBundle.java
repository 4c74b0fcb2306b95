package com.sun.hadb.mgt.api;

import com.sun.hadb.mgt.MgtException;

/**
 * The <code>SoftwareBundle</code> encapsulates a specific release of the 
 * HADB software.
 */

public interface SoftwareBundle {

    /**
     * Returns the logical name of the software bundle.  
     */
    public String getName();

    /**
     * Returns the physical location on disk of the software bundle.  
     */
    public String getLocation();
    
    /**
     * Returns the names of all the hosts that are associated with this 
     * software bundle.  
     */
    public String[] getHostNames();
    
    /**
     * Creates a new database configuration, based on this software  
     * bundle.
     */
    public DatabaseConfig createDatabaseConfig() throws MgtException;
    
    /**
     * Creates a new database configuration, based on this software bundle and 
     * an existing database.
     */
    public DatabaseConfig createDatabaseConfig(Database database) 
            throws MgtException;
    
}
