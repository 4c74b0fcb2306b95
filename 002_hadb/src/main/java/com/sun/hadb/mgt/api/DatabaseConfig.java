package com.sun.hadb.mgt.api;

import com.sun.hadb.mgt.AttributeNotHomogeneousException;
import com.sun.hadb.mgt.InvalidConfigValueException;
import com.sun.hadb.mgt.MgtException;

/**
 * Per the Database documentation, this object is a clone. Values set here reach the database only
 * when the object is passed to Database.reConfigure.
 */
public interface DatabaseConfig {

   /**
     * setDatabaseName sets the database name. The name String is
     * verified to be compliant with standards for database names.
     * @param name The name of the database
     * @throws MgtException 
     * @see #getDatabaseName
     */
    public void setDatabaseName(String name) throws MgtException;
    /**
     * getDatabaseName gets the database name.
     * @return Name of database.
     * @throws MgtException 
     * @see #setDatabaseName
     */
    public String getDatabaseName() throws MgtException;

    /**
     * Sets the message key of the database.
     *
     * @param key The message key
     *
     * @throws MgtException 
     */

    public void setMsgKey( int key ) throws MgtException;

    /**
     * Client key counterpart of setMsgKey. Neither key setter declares InvalidConfigValueException
     * or any value range.
     */
    public void setClientKey( int key ) throws MgtException;

    /**
     * This returns the value stored in this configuration, which the database uses only after
     * reConfigure.
     */
    public int getMsgKey() throws MgtException;

    public int getClientKey() throws MgtException;
    //
    // Configurable parameters
    //
    /**
     * la_device_size (KB) The size of the device dedicated to relational
     * algebra.
     * 
     * @param la_device_size the la_device_size to set
     * @throws InvalidConfigValueException 
     * @throws MgtException 
     * @see #getRelAlgDeviceSize
     */
    public void setRelAlgDeviceSize(int la_device_size)
        throws InvalidConfigValueException, MgtException;
    
    /**
     * getRelAlgDeviceSize gets the currently configured relational algebra
     * device size.
     * 
     * @return The device size
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     * @see #setRelAlgDeviceSize
     */
    public int getRelAlgDeviceSize() throws AttributeNotHomogeneousException, MgtException;
    /**
     * Default relational algebra device size in KB, for comparison with getRelAlgDeviceSize.
     */
    public int getRelAlgDeviceSizeDefault() throws MgtException;

    /**
     * internal_log_buffer_size (KB) The size of the relational algebra internal
     * log buffer.
     * 
     * @param internal_log_buffer_size the internal_log_buffer_size to set
     * @throws InvalidConfigValueException 
     * @throws MgtException 
     * @see #getInternalLogBufferSize
     */
    public void setInternalLogBufferSize(int internal_log_buffer_size)
        throws InvalidConfigValueException, MgtException;

    /**
     * Get the relational algebra internal log buffer size.
     * 
     * @return internal_log_buffer_size The relational algebra internal log buffer size.
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     * @see #setInternalLogBufferSize
     */
    public int getInternalLogBufferSize()
        throws AttributeNotHomogeneousException, MgtException;
    /**
     * Default internal log buffer size in KB.
     */
    public int getInternalLogBufferSizeDefault() throws MgtException;

    /**
     * Returns the JDBC url used to connect to the database.
     *
     * @return the JDBC url of the database.
     * @throws MgtException 
     */
    public String getJdbcUrl() throws MgtException;


    /**
     * takeover_time (sec) - This parameters specifies the amount of time that is
     * to elapse between consecutive checks between socket connections for all hadbm clients.
     *
     * @param takeover_time the takeover_time to set
     * @throws InvalidConfigValueException 
     * @throws MgtException 
     * @see #getTakeoverTime
     */
    public void setTakeoverTime(int takeover_time)
			throws InvalidConfigValueException, MgtException;

    /**
     * getTakeoverTime gets the currently configured take over time.
     * @return Take over time.
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     * @see #setTakeoverTime
     */
     public int getTakeoverTime()
        throws AttributeNotHomogeneousException, MgtException;

     /**
      * Default takeover time in seconds.
      */
     public int getTakeoverTimeDefault() throws MgtException;

    /**
     * data_buffer_pool_size (KB) -This parameter specifies the size of the
     * buffer pool for user data. This does not incluse the buffers allocated
     * for internal use shared memory.
     *
     * @param data_buffer_pool_size the data_buffer_pool_size to set
     * @throws InvalidConfigValueException 
     * @throws MgtException 
     */
    public void setDataBufferPoolSize(int data_buffer_pool_size)
		throws InvalidConfigValueException, MgtException;

    /**
     * Returns the currently configured data buffer pool size (in KB)
     * @return The data buffer pool size. This value does not include the
     * overhead for allocating buffers between e.g. different devices.
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     * @see #setDataBufferPoolSize
     */
    public int getDataBufferPoolSize()
        throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default data buffer pool size in KB. It excludes buffers for internal shared memory.
     */
    public int getDataBufferPoolSizeDefault() throws MgtException;

    /**
     * max_tables - This parameter specifies the maximum number of user tables that
     * can be refenced concurrently by any active database session.
     *
     * @param max_tables the max_tables to set
     * @throws InvalidConfigValueException 
     * @throws MgtException 
     */
    public void setMaxTables(int max_tables)
        throws InvalidConfigValueException, MgtException;

    /**
     * Returns the current maximum number of tables setting
     * @return The maximum number of tables setting
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     * @see #setMaxTables
     */
     public int getMaxTables()
        throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default maximum number of user tables one session may reference at the same time.
     */
    public int getMaxTablesDefault() throws MgtException;

    /**
     * start_repair_delay (sec)  The length of the startup repair window. The
       value of this parameter is set by the system administartor.
     * @param start_repair_delay the start_repair_delay to set
     * @throws InvalidConfigValueException 
     * @throws MgtException 
     */
    public void setStartRepairDelay(int start_repair_delay)
		throws InvalidConfigValueException, MgtException;

    /**
     * Returns the current start repair delay configuration setting.
     * @return The start repair delay configuration setting
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     * @see #setStartRepairDelay
     */
    public int getStartRepairDelay()
         throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default start repair delay in seconds.
     */
    public int getStartRepairDelayDefault() throws MgtException;

    /**
     *  log_buffer_size (KB)  The size of the relational algebra internal cache.
     *
     * @param log_buffer_size the log_buffer_size to set
     * @throws InvalidConfigValueException 
     * @throws MgtException 
     */
    public void setLogBufferSize(int log_buffer_size)
		throws InvalidConfigValueException, MgtException;

    /**
     * Returns the current log buffer size setting.
     * @return The log buffer size.
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     * @see #setLogBufferSize
     */
    public int getLogBufferSize()
        throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default log buffer size in KB.
     */
    public int getLogBufferSizeDefault() throws MgtException;

    /**
     * number_of_locks - The number of records that are used by the database
     *                lock manager to manage locks on an element in a data space.
     *
     * @param number_of_locks the number_of_locks to set
     * @throws InvalidConfigValueException 
     */
    public void setNumberOfLocks(int number_of_locks)
		throws InvalidConfigValueException, MgtException;

     /**
      * Returns the number of locks.
      * @return config_number_of_locks The number of locks configuration setting
      * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
      * the attribute has different values on nodes or status operations and thread pools.
      * @throws MgtException 
      * @see #setNumberOfLocks
      */
     public int getNumberOfLocks()
         throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default number of lock records for the lock manager.
     */
    public int getNumberOfLocksDefault() throws MgtException;

     /**
     * port_base - The base port number for the HADB serer on the server hosts.
     *
     * @param port_base The port base.
     * @throws InvalidConfigValueException 
     * @throws MgtException 
     */
     public void setPortBase(int port_base)
         throws InvalidConfigValueException, MgtException;

    /**
      * Returns the port base setting
      * @return The port base setting
      * @throws MgtException 
      * @see #setPortBase
      */
    public int getPortBase() throws MgtException;


    /**
     * number_of_sessions - The number of call level interface/application
     *                programming interface (cli/api) sessions.
     *
     * @param number_of_sessions
     * @throws InvalidConfigValueException 
     * @throws MgtException 
     */
     public void setNumberOfSessions(int number_of_sessions)
		 throws InvalidConfigValueException, MgtException;

     /**
      * Returns the configured number of sessions attribute.
      * @return The number of sessions
      * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
      * the attribute has different values on nodes or status operations and thread pools.
      * @throws MgtException 
      * @see #setNumberOfSessions
      */
     public int getNumberOfSessions()
         throws AttributeNotHomogeneousException, MgtException;


     /**
      * Default number of cli/api sessions.
      */
     public int getNumberOfSessionsDefault() throws MgtException;
	

     /**
     * <code>eager_session_threshold(%)</code> Defines how much of the session table must be used before
     * idle sessiions begin to time out more quickly.
     *
     * @param eager_session_threshold
     * @throws InvalidConfigValueException 
     * @throws MgtException 
     */
     public void setEagerSessionThreshold(int eager_session_threshold)
		 throws InvalidConfigValueException, MgtException;

     /**
      * Returns the eager session threshold configuration setting.
      * @return The eager session threshold.
      * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
      * the attribute has different values on nodes or status operations and thread pools.
      * @throws MgtException 
      * @see #setEagerSessionThreshold
      */
    public int getEagerSessionThreshold()
         throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default eager threshold as a percentage. For example, 80 means eager timeouts can apply once
     * 80% of the session table is in use.
     */
    public int getEagerSessionThresholdDefault() throws MgtException;


    /**
     * eager_session_timeout (sec)  Sessions that are idle for more than this time may be timed out, if the used session
     *     percentage has reached or exceeded eager_session_threshold.
     *
     * @param eager_session_timeout
     * @throws InvalidConfigValueException 
     * @throws MgtException 
     */
     public void setEagerSessionTimeout(int eager_session_timeout)
    		 throws InvalidConfigValueException, MgtException;

     /**
      * Returns the eager session timeout configuration setting.
      * @return The eager session timeout
      * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
      * the attribute has different values on nodes or status operations and thread pools.
      * @throws MgtException 
      * @see #setEagerSessionTimeout
      */
    public int getEagerSessionTimeout()
         throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default eager session timeout in seconds. It only matters when session use is at or above
     * the eager threshold.
     */
    public int getEagerSessionTimeoutDefault() throws MgtException;

     /**
     * session_timeout (sec)   The find that the time it takes before an idle session
     *       is dropped (rolled back). is called session_timeout
     *
     * @param session_timeout
     * @throws InvalidConfigValueException 
     * @throws MgtException 
     */
     public void setSessionTimeout(int session_timeout)
		 throws InvalidConfigValueException, MgtException;

     /**
      * Returns the session timeout configuration setting.
      * @return The session timeout value
      * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
      * the attribute has different values on nodes or status operations and thread pools.
      * @throws MgtException 
      * @see #setSessionTimeout
      */
     public int getSessionTimeout()
		 throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default session timeout in seconds. An idle session past this time is rolled back.
     */
    public int getSessionTimeoutDefault() throws MgtException;

	
     /**
      * device_path   The directory where the data devices are located for
      * a database
      *
      * @param device_path
      * @throws InvalidConfigValueException 
      * @throws MgtException 
    */
     public void setDevicePath(String device_path)
		 throws InvalidConfigValueException, MgtException;

     /**
      * Returns the configuration setting of the data_drive attribute.
      * @return The configuration setting.
      * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
      * the attribute has different values on nodes or status operations and thread pools.
      * @throws MgtException 
      */
     public String getDevicePath()
                 throws AttributeNotHomogeneousException, MgtException;
     /**
      * Default directory for the data devices.
      */
     public String getDevicePathDefault() throws MgtException;


     /**
     * devices_per_node  Defines the number of data devices that are
     *     managed by a single HADB server for each database
     *
     * @param devices_per_node
     * @throws MgtException 
     */
     public void setNumberOfDataDevices(int devices_per_node)
		 throws MgtException;

     /**
      * Returns the data devices device attribute
      * @return The devices per node setting
      * @throws MgtException 
      * @see #setNumberOfDataDevices
      */
    public int getNumberOfDataDevices()
		 throws MgtException;
     /**
      * Default number of devices per node. Unlike the Database getter, getNumberOfDataDevices here
      * declares no AttributeNotHomogeneousException.
      */
     public int getNumberOfDataDevicesDefault() throws MgtException;


    /**
     * device_size - This is the volume of mapped in LBR storage allocated contiguously to a device.
     *
     * @param device_size
     * @throws InvalidConfigValueException 
     * @throws MgtException 
     */
     public void setDataDeviceSize(int device_size)
            throws InvalidConfigValueException, MgtException;

     /**
     * Returns the data device size . Measured in MB
     * @return The data drive size
     * @throws MgtException 
     * @throws AttributeNotHomogeneousException 
     * @see #setDataDeviceSize
     */
     public int getDataDeviceSize() throws AttributeNotHomogeneousException, MgtException;
     /**
      * Default device size in MB. For example, 3 devices per node of 1024 MB each give a node 3072
      * MB of data devices.
      */
     public int getDataDeviceSizeDefault() throws MgtException;

     /**
      * history_path - The directory where different history files (status,
      *      event and statistics ) are located.
      *
      * @param history_path
     */
    public void setHistoryPath(String history_path)
		throws InvalidConfigValueException, MgtException;

    /**
     * Returns the current history path
     * @return The history path.
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     * @see #setHistoryPath
     */
    public String getHistoryPath()
         throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default directory for the history files.
     */
    public String getHistoryPathDefault() throws MgtException;
    
     /**
     * event_buffer_size (MB) the capslilty of the event log in megabytes.
     *
     @throws InvalidConfigValueException 
     * @param event_buffer_size The event buffer size to set
     * @throws MgtException 
     */
    public void setEventBufferSize(int event_buffer_size)
        throws InvalidConfigValueException, MgtException;

     /**
     * Returns the event buffer size setting
     * @return The event buffer size.
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     * @see #setEventBufferSize
     */
    public int getEventBufferSize()
        throws AttributeNotHomogeneousException, MgtException ;

    /**
     * Default event buffer size in MB.
     */
    public int getEventBufferSizeDefault() throws MgtException;

   /**
     * connection_trace
     *
     * @param connection_trace
     * @throws MgtException 
     */
    public void setConnectionTrace( boolean connection_trace )
		throws MgtException;
    /**
     * Query the connection trace configuration setting.
     * @return
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     * @see #setConnectionTrace
     */
    public boolean getConnectionTrace()
         throws AttributeNotHomogeneousException, MgtException ;

    /**
     * Default for connection_trace. A boolean leaves nothing to reject, and setConnectionTrace
     * declares no InvalidConfigValueException.
     */
    public boolean getConnectionTraceDefault() throws MgtException;

    /**
     * sql_trace_mode  set the sql trace mode level.
     *
     * @param sql_trace_mode The sql trace mode to set
     * @throws InvalidConfigValueException 
     * @throws MgtException 
     */
    public void setSQLTraceMode( String sql_trace_mode )
		throws InvalidConfigValueException, MgtException;
    /**
     * Returns the configured SQL trace mode.
     * @return The SQL trace modes setting.
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     * @see #setSQLTraceMode
     */
     public String getSQLTraceMode()
		 throws AttributeNotHomogeneousException, MgtException;
    /**
     * Default SQL trace mode. setSQLTraceMode takes a free String and may reject it with
     * InvalidConfigValueException.
     */
    public String getSQLTraceModeDefault() throws MgtException;

     /**
     * coredump.
     *
     * @param coredump The coredump value to set
     * @throws MgtException 
     */
    public void setCoreFile( boolean coredump )
		throws MgtException;

     /**
      * Returns the configuration setting for the coredump attribute.
      * @return The setting
      * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
      * the attribute has different values on nodes or status operations and thread pools.
      * @throws MgtException 
      * @see #setCoreFile
      */
     public boolean getCoreFile()
         throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default for coredump. Like the connection trace setter, setCoreFile declares no
     * InvalidConfigValueException.
     */
    public boolean getCoreFileDefault() throws MgtException;


     /**
     * syslog_id
     *
     * @param syslog_id The syslog prefix to set
     * @throws InvalidConfigValueException 
     * @throws MgtException 
     */
    public void setSysLogPrefix( String syslog_id )
		throws InvalidConfigValueException, MgtException;

     /**
      * Returns the configured sys log prefix.
      * @return The sys log prefix
      * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
      * the attribute has different values on nodes or status operations and thread pools.
      * @throws MgtException 
      * @see #setSysLogPrefix
      */
    public String getSysLogPrefix()
		 throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default syslog_id prefix.
     */
    public String getSysLogPrefixDefault() throws MgtException;


    /**
     * syslog_facility
     *
     * @param syslog_facility the syslog_facility to set
     * @throws InvalidConfigValueException 
     * @throws MgtException 
     */
    public void setSysLogFacility( String syslog_facility )
		throws InvalidConfigValueException, MgtException;
     /**
      * Returns the configured sys.log facility
      * @return The configured value
      * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
      * the attribute has different values on nodes or status operations and thread pools.
      * @throws MgtException 
      * @see #setSysLogFacility
      */
    public String getSysLogFacility()
		 throws AttributeNotHomogeneousException, MgtException;
    /**
     * Default syslog facility.
     */
    public String getSysLogFacilityDefault() throws MgtException;


    /**
     * syslog_level
     *
     * @param syslog_level the syslog_level to set
     * @throws InvalidConfigValueException 
     * @throws MgtException 
     */
    public void setSysLogLevel( String syslog_level )
        throws InvalidConfigValueException, MgtException;

     /**
     * Returns the configured syslog_level, which determines which
     * messages to include in the history file.
     *
     * @return The configured syslog level
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     * @see #setSysLogLevel
     */
    public String getSysLogLevel()
		 throws AttributeNotHomogeneousException, MgtException;
    /**
     * Default syslog level, which controls which messages reach the history file.
     */
    public String getSysLogLevelDefault() throws MgtException;

    
    /**
     * Represents the amount of time the system waits between
     * gather_nodes_info commands.
     *
     * Value is stored in seconds
     *
     * @param stat_interval The stat interval to set
     * @throws InvalidConfigValueException 
     * @throws MgtException 
     */
    public void setStatInterval( int stat_interval )
		 throws InvalidConfigValueException, MgtException;

    /**
     * Returns the stat interval configuration setting. Represents the amount of time the system waits between
     * gather_nodes_info commands.
     *
     * @return The stat interval value
     * @throws AttributeNotHomogeneousException Do not call during rolling restart or in any other situation where
     * the attribute has different values on nodes or status operations and thread pools.
     * @throws MgtException 
     * @see #setStatInterval
     */
    public int getStatInterval()
        throws AttributeNotHomogeneousException, MgtException;

    /**
     * Default stat interval, the seconds between gather_nodes_info commands.
     */
    public int getStatIntervalDefault() throws MgtException;

    //
    // Additional methods
    //

    /**
     * getNumberOfSpares returns the value of the mirrorNodeCount value.
     * @return The number of spare nodes configured for this databases.
     *
     * @throws MgtException 
     */
    public int getNumberOfSpares() throws MgtException;

    /**
     * getNodeConfig returns an array of NodeConfig objects, one for each node
     *
     * @return an array of NodeConfig objects
     * @throws MgtException 
     */

    public NodeConfig[] getNodeConfig() throws MgtException;

    /**
     * Adds a node to this configuration
     *
     * @param node
     * @throws MgtException 
     */
    public void addNode(NodeConfig node) throws MgtException;

    /** Returns the package name of this DB
     *@throws MgtException 
     */
    public String getPackageName() throws MgtException;

    /** Returns the software bundle reference used by the database
     *@throws MgtException 
     */
    public SoftwareBundle getBundle() throws MgtException;


   /**
     * Factory method to create an instance of the NodeConfig representation
     * of a database node.
     *
     * @param name the name of the node.
     *
     * @return the NodeConfig
     * @throws MgtException 
     *
     */
    public NodeConfig createNodeConfig(String name) throws MgtException;

}
