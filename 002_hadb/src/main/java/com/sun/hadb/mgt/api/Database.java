package com.sun.hadb.mgt.api;

import com.sun.hadb.mgt.AttributeNotHomogeneousException;
import com.sun.hadb.mgt.DatabaseState;
import com.sun.hadb.mgt.MgtException;
import com.sun.hadb.mgt.StatusNodesResult;

import java.util.Vector;

/**
 * <code>Database</code> is a high level interface for common operations
 * on a HADB System
 */

public interface Database {


    /**
     * isManagableOnThisConnection returns true if this Database object is
     * can be completely controlled from the controlling agent.
     *
     * Operations that execute commands to a single node instead of the agent cannot run when the
     * controlling agent is on a different host than the node being controlled.
     *
     * @return True if the Database is managable on its current connection.
     * @throws MgtException if the connection fails
     */

    public boolean isManagableOnThisConnection() throws MgtException;

    /**
     * Agent method to tear down the database completely.
     * @throws MgtException 
     */
    public void remove() throws MgtException;

    /** 
     * Agent method to create a database.
     * 
     * @param attemptRepair Attempt to recover the database.
     * @param timeout This operation involves several steps that might take
     * time to complete. The function must return success if the database was
     * able to recover but if timeout is exceeded the operation returns a 
     * failed status. A value of 0 indicates no timeout.
     * @throws MgtException 
     */
    public void initialize(boolean attemptRepair, int timeout) 
        throws MgtException;

    /** 
     * Agent method to shutdown a database.
     * 
     * @throws MgtException 
     */
    public void shutdown()  throws MgtException;

     /**
      * Agent method to perform a rolling restart of nodes.
      */
    public void rollingRestart() throws MgtException;

    /** 
     * Agent method to start a database.
     * 
     * @throws MgtException 
     */
    public void startDatabase() throws MgtException;

    /** 
     * Agent method to get the state of a Database.
     * 
     * @return state The state of the database
     * @throws MgtException 
     */
    public DatabaseState getState() throws MgtException;

    /**
     * Agent method for getting status information for the
     * nodes associated
     * @return the <code>StatusNodesResult</code>[]
     * @throws MgtException 
     */
    public StatusNodesResult[] getStatusNodes() throws MgtException;

    /**
     * Agent method to gather all the history files of the database
     * and all nodes.
     * @param hostname The hostname where the files will be put.
     * @param directory The directory where the files will be put.
     * @throws MgtException 
     */
    public void gatherHistoryFiles(String hostname, String directory) throws MgtException;

    /**
     * Get the number of nodes currently defined as belonging to
     * this database.
     * 
     * @return The number of nodes configured currently
     * @throws MgtException 
     */
    public int getNoOfNodes() throws MgtException;

    /**
     * Get an array of Node objects for all configured nodes. getNoOfNodes
     * can be called to get the size of returned array.
     * 
     * @return An array of <code>Node</code> objects
     * @see #getNoOfNodes
     * @throws MgtException 
     */
    public Node[] getNodes()
        throws MgtException;

    /**
     * getNoOfActiveNodes returns the number of active nodes in the
     * system.
     * 
     * @return The number of active nodes of this database
     * @throws MgtException 
     * @see #getActiveNodes
     */
    public int getNoOfActiveNodes()
        throws MgtException;

    /**
     * getActiveNodes returns an array of <code>Node</code> objects for each active
     * node of this database.
     * 
     * @return An array of active <code>Node</code> objects
     * @throws MgtException 
     */
    public Node[] getActiveNodes()
        throws MgtException;

    /**
     * getNoOfSpareNodes returns the number of spare nodes in this
     * database.
     * 
     * @return The number of spare nodes
     * @throws MgtException 
     * @see #getSpareNodes
     */
    public int getNoOfSpareNodes()
        throws MgtException;

    /**
     * getSpareNodes returns an array of <code>Node</code> objects for each spare
     * node of this database.
     * 
     * @return An array of spare <code>Node</code> objects
     * @throws MgtException 
     */
    public Node[] getSpareNodes()
        throws MgtException;

    /**
     * getNoOfOtherNodes returns the number of offline or unknown
     * nodes of this database.
     * 
     * @return The number of offline or unknown nodes
     * @throws MgtException 
     */
    public int getNoOfOtherNodes()
        throws MgtException;

    /**
     *
     * @return Number of spare nodes configured as defined by the mirrorNodeCount.
     * @throws MgtException 
     */
    public int getNumberOfConfiguredSpareNodes() throws MgtException;
    /**
     *
     * @return Number of active nodes configured. This is the
     * number of configured nodes minus "spare" nodes. See
     * getNumberOfConfiguredSpareNodes.
     * @throws MgtException 
     */
    public int getNumberOfConfiguredActiveNodes() throws MgtException;

    /**
     *  The number of data redundancy units configured.
     * @return Number of DRUs for this database..
     * @throws MgtException 
     */
    public int getNoOfDRUs() throws MgtException;

    /**
     * Convenience function to locate the api.Node object for a
     * logical node number.
     * @param logicalNodeId The logical node number.
     * @throws MgtException 
     * @return The node identified by its logical number.
     */
    public Node getNodeLogical(int logicalNodeId) throws MgtException;

    /**
     * Convenience function to locate the api.Node object for a
     * node id.
     * @param nodeid The logical node of this database.
     * @throws MgtException 
     * @return The node for the logical node id
     */
    public Node getNode(int nodeid ) throws MgtException;

    /**
     * The DatabaseConfig interface represents the configuration
     * that can then be passed to reConfigure to reconfigure
     * attributes of a database. The configuration database is
     * cloned to make sure that the current state of the database
     * is not altered.
     * @param config  Configuration mutator object that contains the
     * new configuration parameters to be set.
     * @throws MgtException 
     * @see #cloneConfiguration
     */
    public void reConfigure(DatabaseConfig config)
        throws MgtException;
    /**
     * The DatabaseConfig interface represents the configuration
     * that can then be passed to reConfigure to reconfigure
     * attributes of a database. The configuration database is
     * cloned to make sure that the current state of the database
     * is not altered.
     * @return A clone of current configuration
     * @throws MgtException 
     * @see #reConfigure
     */
    public DatabaseConfig cloneConfiguration()
        throws MgtException;

    /**
     * Get the total device size of the database.
     * 
     * @return The total device size for a database
     * @throws MgtException 
     */
    public long getDeviceSize() throws MgtException;
    
    /**
     * Get the total device use of a database.
     *
     * @return The total device usage.
     * @throws MgtException 
     */
    public long getDeviceUsage() throws MgtException;

    /**
     * Returns a vector of <code>Device</code> objects that are currently 
     * active (owned by) this database
     * @return A vector of currently used <code>Device</code> objects
     * @throws MgtException 
     */
    public Vector getDevices() throws MgtException;

    /**
     * Returns a vector of <code>Device</code> objects that have available lables
     * that isn't currently used by this database database
     * @return A vector of allocated/available <code>Device</code> objects
     * @throws MgtException 
     */
    public Vector getAllDevices() throws MgtException;

    /**
     * Returns the JDBC url prefix for this database. Returned string
     * will look like jdbc:sun://
     * @throws MgtException 
     * @return The JDBC url prefix of this database
     */
    public String getJdbcUrlPrefix() throws MgtException;

    /**
     * Returns the comma separated list of sql instance hostname:port for this database (nodes.srv parameter).
     * @throws MgtException 
     * @return The SQL instances of this database
     */
    public String getSqlServerList() throws MgtException;

    /**
     * Returns the comma separated list of t-con instance hostname:port for this database (nodes.con parameter).
     * @throws MgtException 
     * @return The TCON instances of this database
     */
    public String getTConServerList() throws MgtException;


    /**
     * getJdbcUrl return the JdbcUrl to connect to the database.
     * 
     * @return The jdbc url to connect to this database.
     * @throws MgtException 
     */
    public abstract String getJdbcUrl() throws MgtException;

    /**
     * getMAPort returns the administrative port associated with
     * the database by the agent containing managemente port.
     * @return The administrative port of the host name:port combination used to
     * connect to the agent controlling this database.
     */
    public int getMAPort();

    //=================================
    // get bundle
    //=================================  
    /**Return the software bundle for this database. The user of
     *this object must be careful not to modify any attributes
     *of the return SoftwareBundle object.
     *@return The current software bundle for this database from the agent
     */
    public SoftwareBundle getBundle() throws MgtException;
    
    /** Returns the package name of this database
     * @throws MgtException 
     */
    public String getPackageName() throws MgtException;
    

    
    
    // Configuration attributes.
    /**
     * getRelAlgDeviceSize returns the configured device size for relational
     * algebra operations.
     * 
     * @return The configured device size for relational algebra.
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     * @see #getRelAlgDeviceSizeDefault
     */
    public int getRelAlgDeviceSize() throws AttributeNotHomogeneousException, MgtException;
    /**
     * Default counterpart of getRelAlgDeviceSize, in the KB unit that DatabaseConfig documents for
     * la_device_size. Unlike that getter, it declares no AttributeNotHomogeneousException.
     */
    public int getRelAlgDeviceSizeDefault() throws MgtException;

    /**
     * Get the configured size of internal log buffer for a database.
     * 
     * @return The configured size of internal log buffer.
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     */
    public int getInternalLogBufferSize()
        throws AttributeNotHomogeneousException, MgtException;
    /**
     * Default counterpart of getInternalLogBufferSize, in KB per DatabaseConfig. Comparing the two
     * shows whether the configured value differs from the default.
     */
    public int getInternalLogBufferSizeDefault() throws MgtException;


    /**
     * Get the configured takeover time a database.
     * 
     * @return The configured takeover time of a database.
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     */
    public int getTakeoverTime()
        throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default for getTakeoverTime, which DatabaseConfig measures in seconds. This interface has no
     * setters, so changes go through cloneConfiguration and reConfigure.
     */
    public int getTakeoverTimeDefault() throws MgtException;

    /**
     * Get the configured data buffer pool size of a database.
     * 
     * @return The configured data buffer pool size of a database.
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     */
    public int getDataBufferPoolSize()
        throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default for getDataBufferPoolSize, in KB. Per DatabaseConfig, the pool size excludes buffers
     * allocated for internal shared memory.
     */
    public int getDataBufferPoolSizeDefault() throws MgtException;

    /**
     * Get the configured max tables of a database.
     * 
     * @return The configured max tables of a database.
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     */
    public int getMaxTables()
        throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default for getMaxTables, the limit on user tables that one session may reference at the
     * same time.
     */
    public int getMaxTablesDefault() throws MgtException;

    /**
     * Get the amount of time the a database will wait before starting
     * to repair a failed node.
     * 
     * @return The configured value
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     */
    public int getStartRepairDelay()
        throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default for getStartRepairDelay, in seconds: how long the database waits before it starts
     * repairing a failed node.
     */
    public int getStartRepairDelayDefault() throws MgtException;

    /**
     * Get the a database log buffer size.
     * 
     * @return The configured database log buffer value.
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     */
    public int getLogBufferSize()
        throws AttributeNotHomogeneousException, MgtException;
    /**
     * Default for getLogBufferSize, in KB.
     */
    public int getLogBufferSizeDefault() throws MgtException;

    /**
     * Get a configured number of locks for the specified database.
     * 
     * @return The configured number of locks
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     */
    public int getNumberOfLocks()
        throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default for getNumberOfLocks. Note that getPortBase, below, has no default counterpart and
     * declares no AttributeNotHomogeneousException.
     */
    public int getNumberOfLocksDefault() throws MgtException;

    /**
     * <code>getPortBase()</code> gets the base port for the database.
     * 
     * @return The database port number
     * @throws MgtException 
     */
    public int getPortBase() throws MgtException;

    /**
     * Get the configured number of sessions.
     * 
     * @return The configured number of sessions
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     * @see #getNumberOfSessionsDefault
     */
    public int getNumberOfSessions()
        throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default for getNumberOfSessions, the number of cli/api sessions.
     */
    public int getNumberOfSessionsDefault() throws MgtException;

    /**
     * Get the configured eager session threshold. 
     * 
     * @return The eager session threshold. 
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     * @see #getEagerSessionThresholdDefault
     */
    public int getEagerSessionThreshold()
        throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default for getEagerSessionThreshold, a percentage of the session table. Once use reaches
     * it, idle sessions become subject to the eager session timeout.
     */
    public int getEagerSessionThresholdDefault() throws MgtException;

    /**
     * Get the configured eager session timeout.
     * 
     * @return The configured eager session timeout.
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     * @see #getEagerSessionTimeoutDefault
     */
    public int getEagerSessionTimeout()
                        throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default for getEagerSessionTimeout, in seconds. It only matters once session use reaches the
     * eager threshold.
     */
    public int getEagerSessionTimeoutDefault() throws MgtException;

    /**
     * Get the configured session timeout.
     * 
     * @return The configured session timeout.
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     */
    public int getSessionTimeout()
        throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default for getSessionTimeout, the seconds before an idle session is rolled back.
     */
    public int getSessionTimeoutDefault() throws MgtException;


    /**
     * Get the configured device path.
     * 
     * @return The configured device path 
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     */
    public String getDevicePath()
        throws AttributeNotHomogeneousException, MgtException;
    /**
     * Default for getDevicePath, the directory holding the data devices. The configured path can
     * differ per node, which the getter reports as AttributeNotHomogeneousException.
     */
    public String getDevicePathDefault() throws MgtException;

    /**
     * Get the configured data device size. This is the partition size .
     *
     * @see #getNumberOfDataDevices
     * @return The data device size.
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     */
    public int getDataDeviceSize()
        throws AttributeNotHomogeneousException, MgtException;
    /**
     * Get the configured data device count on each node in this database.
     *
     * @see #getDataDeviceSize
     * @return The data device count
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     */
    public int getNumberOfDataDevices()
        throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default count of data devices per node. Data device space per node is this count times the
     * device size, e.g. 2 devices of 512 MB give 1024 MB.
     */
    public int getNumberOfDataDevicesDefault() throws MgtException;
    /**
     * Default data device size in MB, i.e. the partition size of each device.
     */
    public int getDataDeviceSizeDefault() throws MgtException;
    
    /**
     * Get the configured history path.
     * 
     * @return The history path
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     */
    public String getHistoryPath()
        throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default for getHistoryPath, the directory for the status, event and statistics history
     * files.
     */
    public String getHistoryPathDefault() throws MgtException;
    
    /**
     * Get the configured event buffer size for a database
     * 
     * @return The event buffer size.
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     */
    public int getEventBufferSize()
        throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default for getEventBufferSize, in MB.
     */
    public int getEventBufferSizeDefault() throws MgtException;

    /**
     * Get the configured status for connection trace to be on or off.
     * 
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @return The status for connection trace (boolean value)
     * @throws MgtException 
     */
    public boolean getConnectionTrace()
        throws AttributeNotHomogeneousException,  MgtException;

    /**
     * Default on/off state of connection tracing.
     */
    public boolean getConnectionTraceDefault() throws MgtException;

    /**
     * Get the configured SQL trace mode.
     * 
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @return The SQL trace mode. 
     * @throws MgtException 
     */
    public String getSQLTraceMode()
        throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default SQL trace mode, returned as a free String rather than a fixed set of constants.
     */
    public String getSQLTraceModeDefault() throws MgtException;

    /**
     * Get the status on coredump being on or off.
     * 
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @return Whether coredump is on or off.
     * @throws MgtException 
     */
    public boolean getCoreFile()
        throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default on/off state of the coredump attribute.
     */
    public boolean getCoreFileDefault() throws MgtException;

    /**
     * Get the configured sys log prefix.
     * 
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @return The sys log prefix value.
     * @throws MgtException 
     */
    public String getSysLogPrefix()
        throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default syslog prefix, which corresponds to the syslog_id attribute.
     */
    public String getSysLogPrefixDefault() throws MgtException;

    /**
     * Get the configured sys log facility
     * 
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @return The configured sys log facility value.
     * @throws MgtException 
     */
    public String getSysLogFacility()
        throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default syslog facility.
     */
    public String getSysLogFacilityDefault() throws MgtException;
    /**
     * Get the sys log level for the database.
     * 
     *
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @return The configured sys log level.
     * @throws MgtException 
     */
    public String getSysLogLevel()
        throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default syslog level, which selects the messages written to the history file.
     */
    public String getSysLogLevelDefault() throws MgtException;

    /**
     * Get the stat interval value for a database
     * 
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @return The configured stat interval value 
     * @throws MgtException 
     */
    public int getStatInterval()
        throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default for getStatInterval, the seconds between gather_nodes_info commands.
     */
    public int getStatIntervalDefault() throws MgtException;


    /**
     * These keys are set through DatabaseConfig.setMsgKey and setClientKey. Unlike the tunables
     * above, neither has a default counterpart or declares AttributeNotHomogeneousException.
     */
    public int getMsgKey() throws MgtException;    
    public int getClientKey() throws MgtException;
    
    
}
