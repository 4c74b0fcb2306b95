package com.sun.hadb.mgt.api;

import com.sun.hadb.mgt.AttributeNotHomogeneousException;
import com.sun.hadb.mgt.BufferInformation;
import com.sun.hadb.mgt.LockInformation;
import com.sun.hadb.mgt.MgtException;
import com.sun.hadb.mgt.NodeRole;
import com.sun.hadb.mgt.NodeStartLevel;
import com.sun.hadb.mgt.NodeState;
import com.sun.hadb.mgt.TupleLogInformation;

import java.util.Map;
import java.util.Vector;

/**
 ** A node is a process in an HADB database management system.
 * The database defines a number of node identifiers, but only a
 * subset of those identifiers have nodes associated with them at
 * any one time.  If a node has been removed from an HADB database
 * (via Database.removeNode() or Database.clearNode() operations),
 * the corresponding Node object should no longer be used.
 *
 ** @see com.sun.hadb.mgt.api.Database#getNode(int)
 */
public interface Node
{
    //////////////////////////////////////////////////////////////////////////
    // Node general state

    /**
     ** Return the physical node number for this node.  The physical
     ** node number specifies which of the logical nodes in this
     ** database system this Node object represents.
     ** It is assigned to this node when it is added to the database.
     **
     ** @return the physical number for this node
     ** @exception MgtException if database is no longer accessible
     **
     ** @see com.sun.hadb.mgt.api.NodeSetup
     ** @see com.sun.hadb.mgt.api.Database#addNode(com.sun.hadb.mgt.api.NodeSetup)
     */
    int getPhysicalNumber()
	throws MgtException;

    /**
     ** Return the logical node number for this node.
     **
     ** @return the logical number for this node
     ** @exception MgtException if database is no longer accessible
     **
     ** @see com.sun.hadb.mgt.api.Database#getNode(int)
     ** @see com.sun.hadb.mgt.api.Node#getPhysicalNumber()
     */
    int getLogicalNumber()
	throws MgtException;

    /**
     ** Return the mirror number for this node.
     **
     ** @return the mirror number
     ** @exception MgtException if database is no longer accessible
     **
     ** @see com.sun.hadb.mgt.api.Database#getMirrorGroup(int)
     ** @see com.sun.hadb.mgt.api.MirrorGroup#getNodeNumber(int)
     */
    int getMirrorNumber()
	throws MgtException;

    /**
     ** Return the DRU (Database Replication Unit) number for this node.
     **
     ** @return the DRU number
     ** @exception MgtException if database is no longer accessible
     **
     ** @see com.sun.hadb.mgt.api.Database#getDRUs()
     **/
    int getDRU()
	throws MgtException;

    /**
     ** Return the host name on which this node is configured.
     **
     ** @return the configured host name
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.api.NodeConfig
     ** @see com.sun.hadb.mgt.api.NodeConfig#setHostName(java.lang.String)
     */
    String getHostName()
	throws MgtException;

    /**
     ** Return the role for this node.
     **
     ** @return this node's role
     ** @exception MgtException if database is not accessible
     **
     ** @see com.sun.hadb.mgt.NodeRole
     */
    NodeRole getRole()
	throws MgtException;

    /**
     ** Return this node's state.
     **
     ** @return this node's state
     ** @exception MgtException if the node processes can not be contacted
     **
     ** @see com.sun.hadb.mgt.api.Node#start()
     ** @see com.sun.hadb.mgt.api.Node#stop()
     ** @see com.sun.hadb.mgt.api.Node#restart()
     ** @see com.sun.hadb.mgt.api.Node#initialize()
     */
    NodeState getState()
	throws MgtException;


    //////////////////////////////////////////////////////////////////////////
    // DB control operations

    /**
     ** Start this node.
     **
     ** @exception MgtException if the node could not be started
     ** @see com.sun.hadb.mgt.api.Node#start(NodeStartLevel)
     */
    void start()
	throws MgtException;

    /**
     ** Start this node.  If the node is in a stopped state, it will
     ** be moved to the specified level.  If this is the first node
     ** in the database to be started, then the database as a whole
     ** will also be moved to NodeStartLevel.RUNNING.
     **
     ** @param startLevel start at this level
     **
     ** @exception MgtException if the node could not be started
     **
     ** @see com.sun.hadb.mgt.NodeStartLevel
     */
    void start(NodeStartLevel startLevel)
	throws MgtException;

    /**
     ** Stop this node.
     **
     ** @exception MgtException if the node could not be stopped
     **/
    void stop()
	throws MgtException;

    /**
     ** Stop this node without repairing its data.
     **
     ** @exception MgtException if the node could not be stopped
     **
     ** @see com.sun.hadb.mgt.api.Database#getStoppedNodes()
     */
    void stopNoRepair()
	throws MgtException;

    /**
     ** Stop and restart this node.
     **
     ** @exception MgtException if this node could not be restarted
     **
     ** @see com.sun.hadb.mgt.api.Node#restart(NodeStartLevel)
     */
    void restart()
	throws MgtException;

    /**
     ** Stop and restart this node.  This is equivalent to calling
     ** Node.stopNoRepair() and then Node.start(startLevel).
     **
     ** @param startLevel restart at this level
     **
     ** @exception MgtException if this node could not be restarted
     **
     ** @see com.sun.hadb.mgt.api.Node#start()
     ** @see com.sun.hadb.mgt.NodeStartLevel
     */
    void restart(NodeStartLevel startLevel)
	throws MgtException;

    /**
     ** Initialize this node.
     **
     ** @exception MgtException if it was not possible to store all the
     ** repair information or if the node could not be fully started
     **
     ** @see com.sun.hadb.mgt.api.Database#initAllNodes()
     */
    void initialize()
	throws MgtException;

    /**
     ** Make this node a backup for the given mirror.
     **
     ** @param mirrorName the backup data for this mirror
     **
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.api.Node#removeBackupService()
     */
    void addBackupService(String mirrorName)
	throws MgtException;

    /**
     ** Remove the backup service from this node.
     **
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.api.Node#addBackupService(java.lang.String)
     */
    void removeBackupService()
	throws MgtException;

    
    //////////////////////////////////////////////////////////////////////////
    // Node configuration

    /**
     ** Change configuration variables.  The keys of the map are
     ** always strings, but the values should be constructed using
     ** the object wrapper classes for the basic Java types.
     **
     ** <p>This method is only performed on the node's configuration,
     ** and will only become effective after the node is restarted.
     **
     ** @param variables new values for the variables
     **
     ** @exception MgtException if one of the values was invalid
     **
     ** @see com.sun.hadb.mgt.api.NodeConfig
     ** @see com.sun.hadb.mgt.api.Database#commit()
     */
    void setConfigVariables(Map variables)
	throws MgtException;

    /**
     ** Return configuation variables for this node.  The new values
     ** set by setConfigVariables() will not return by getConfigVariables()
     ** until the database is restarted.  The keys of the map are
     ** always strings, but the values should be the object wrapper
     ** classes for the basic Java types.
     **
     ** @return a map of the current node variables.
     ** @exception MgtException if this node could not be contacted
     */
    Map getConfigVariables()
	throws MgtException;


    //////////////////////////////////////////////////////////////////////////
    // Node device and buffer information

    /**
     ** Return state of this node's data buffer.  State information
     ** returned by this method is intended for use in profiling
     ** the database objects.
     **
     ** @return state of this node's data buffer
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.BufferInformation
     */
    BufferInformation getDataBufferInfo()
	throws MgtException;

    /**
     ** Return state of this node's tuple log buffer.  State
     ** information returned by this method is intended for use in
     ** profiling the database objects.
     **
     ** @return state of this node's tuple log buffer
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.TupleLogInformation
     */
    TupleLogInformation getTupleLogInfo()
	throws MgtException;

    /**
     ** Return state of this node's internal log buffer.  State
     ** information returned by this method is intended for use in
     ** profiling the database objects.
     **
     ** @return state of this node's internal log buffer
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.BufferInformation
     */
    BufferInformation getInternalLogBufferInfo()
        throws MgtException;

    /**
     ** Return state of this node's lock table.  State information
     ** returned by this method is intended for use in profiling the
     ** database system.  It is not required for managing the
     ** database.
     **
     ** @return state of this node's lock table
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.LockInformation
     */
    LockInformation getLockInformation()
	throws MgtException;

    /**
     ** Return all non-admin devices owned by this node.  The
     ** requesting user's role must be privileged in order to return
     ** this information.
     **
     ** @return all non-admin devices that this node owns
     ** @exception MgtException if database could not be contacted
     */
    Vector getDevices()
	throws MgtException;

    /**
     ** Return all devices owned by this node.  The requesting user's
     ** role must be privileged in order to return this information.
     **
     ** @return all devices that this node owns
     ** @exception MgtException if database could not be contacted
     */
    Vector getAllDevices()
	throws MgtException;

    /**
     ** Return relalg device for this node.  The relalg device contains
     ** process binaries and logs for this node.
     **
     ** <p>The requesting user's role must be privileged in order to
     ** return this information.
     **
     ** @return relalg device for this node
     ** @exception MgtException if database could not be contacted
     */
    Device getRelAlgDevice()
	throws MgtException;

    /**
     ** Return nilog device for this node.  The nilog device contains the
     ** Node Initialization Log.
     **
     ** <p>The requesting user's role must be privileged in order to
     ** return this information.
     **
     ** @return nilog device for this node
     ** @exception MgtException if database could not be contacted
     */
    Device getNilogDevice()
	throws MgtException;

    /**
     ** Return noman device for this node.  The noman device contains
     ** configuration information for this node.
     **
     ** <p>The requesting user's role must be privileged in order to
     ** return this information.
     **
     ** @return noman device for this node
     ** @exception MgtException if database could not be contacted
     */
    Device getNoManDevice()
	throws MgtException;

    /**
     ** Return a data device for this node.  Node.getDevices() returns
     ** all the data devices.
     ** 
     ** The index identifies the desired data device.  The lowest index
     ** should be 0. The highest index should be one less than the
     ** number of data devices.
     **
     ** @param index the index of the data device to return.
     **
     ** @return the data device associated with the index
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.api.Device
     */
    Device getDataDevice(int index)
	throws MgtException;

    /** 
     ** Returns the amount of data device space used by the node.
     **
     ** @return the amount of data device space used by the node.
     ** @exception MgtException if database could not be contacted
     ** 
     ** <p>Note: This is an estimate. It allows for rounding errors. To
     ** get the exact amount, sum the individual usage from each of the
     ** devices (see Device.getUsage()). To get the total amount of
     ** space, sum the sizes of the logical devices.
     */
    long getDeviceUsage()
	throws MgtException;

    /**
     ** Clone this node's configuration.  The clone can then be modified
     ** independently and provided to Database.addNode() to configure
     ** a new node.
     **
     ** @return a modifyable clone of this node's configuration
     ** @exception MgtException if this node could not be contacted
     **
     ** @see com.sun.hadb.mgt.api.NodeConfig
     ** @see com.sun.hadb.mgt.api.Database#addNode(NodeConfig)
     */
    NodeConfig cloneConfiguration()
	throws MgtException;

    /**
     ** Return this node's configuration version.  The configuration
     ** version is updated automatically every time the database configuration
     ** is modified.  It is provided as a way for an application to know
     ** when it may want to generate a new data point to include with
     ** its statistics (e.g. database performance or usage).
     **
     ** @return this node's configuration version
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.api.DatabaseConfig#getVersion()
     */
    int getConfigVersion()
	throws MgtException;


    //////////////////////////////////////////////////////////////////////////
    // Nol2ServerConfig variables

    /**
     ** Return relalgDeviceSize
     **
     ** @return relalgDeviceSize
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.IntegerPlus
     */
    int getRelAlgDeviceSize()
	throws MgtException;

    /**
     ** Return internalLogbufferSize
     **
     ** @return internalLogbufferSize
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.IntegerPlus
     */
    int getInternalLogBufferSize()
	throws MgtException;

    /**
     ** Return takeovertime
     **
     ** @return takeovertime
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.IntegerPlus
     */
    int getTakeoverTime()
	throws MgtException;


    //////////////////////////////////////////////////////////////////////////
    // Nol2ServerConfig variables

    /**
     ** Return databufferPoolSize
     **
     ** @return databufferPoolSize
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.IntegerPlus
     */
    int getDataBufferPoolSize()
	throws MgtException;

    /**
     ** Return MaxTables
     **
     ** @return MaxTables
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.IntegerPlus
     */
    int getMaxTables()
	throws MgtException;

    /**
     ** Return startRepairDelay
     **
     ** @return startRepairDelay
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.IntegerPlus
     */
    int getStartRepairDelay()
	throws MgtException;


    //////////////////////////////////////////////////////////////////////////
    // Nol2ServerConfig variables

    /**
     ** Return logbufferSize
     **
     ** @return logbufferSize
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.IntegerPlus
     */
    int getLogBufferSize()
	throws MgtException;

    /**
     * Returns NumberOfLocks, one of the Nol2ServerConfig variables grouped under the heading
     * above, as a plain int. Unlike getDevicePath it declares no AttributeNotHomogeneousException,
     * so a caller needs to handle only MgtException.
     */
    int getNumberOfLocks()
	throws MgtException;


    //////////////////////////////////////////////////////////////////////////
    // Nol2ServerConfig variables

    /**
     ** Return Portbase
     **
     ** @return Portbase
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.IntegerPlus
     */
    int getPortBase()
	throws MgtException;

    /**
     * NodeConfig declares this getter and the three after it with the same names and signatures. A
     * Node and its NodeConfig can therefore be queried for these session values in the same way,
     * and a signature change in one interface leaves the two out of step.
     */
    int getNumberOfSessions()
	throws MgtException;

    /**
     * The threshold is returned as a bare int, and this interface sets no range for it.
     */
    int getEagerSessionThreshold()
	throws MgtException;

    /**
     * This interface fixes no unit for the timeout. Callers must take the unit from the
     * configuration they compare against.
     */
    int getEagerSessionTimeout()
	throws MgtException;

    /**
     * The timeout is returned as a bare int with no unit fixed here. It is separate from
     * getEagerSessionTimeout and must not be swapped with it.
     */
    int getSessionTimeout()
	throws MgtException;


    //////////////////////////////////////////////////////////////////////////
    // Nol2ServerConfig variables

    /**
     ** Return DevicePath
     **
     ** @return DevicePath
     ** @exception MgtException if database could not be contacted
     ** @exception AttributeNotHomogeneousException if path is not the same
     **		for all nodes.
     */
    String getDevicePath()
	throws AttributeNotHomogeneousException, MgtException;

    /**
     * Returns the default path rather than the configured one. It declares no
     * AttributeNotHomogeneousException, so a mix of paths across devices is not reported through
     * that exception here, unlike getDevicePath.
     */
    String getDevicePathDefault()
	throws MgtException;

    /**
     * Valid indices for getDataDevice(int) run from 0 to this count minus one. For example, 3 data
     * devices allow indices 0, 1 and 2.
     */
    int getNumberOfDataDevices()
	throws MgtException;

    /**
     ** Return the data device size
     **
     ** @return the data device size
     ** @exception MgtException if database could not be contacted
     ** @exception AttributeNotHomogeneousException if size is not the same
     **		for all nodes.
     **
     ** @see com.sun.hadb.mgt.IntegerPlus
     */
    int getDataDeviceSize()
 	throws AttributeNotHomogeneousException, MgtException;

    /**
     * This is the default counterpart of getDataDeviceSize. It declares only MgtException, so
     * differing sizes are not reported through AttributeNotHomogeneousException here.
     */
    int getDataDeviceSizeDefault()
	throws MgtException;


    //////////////////////////////////////////////////////////////////////////
    // Nol2ServerConfig variables

    String getHistoryPath()
	throws MgtException;

    /**
     * The getters from here to the end of the interface return logging and tracing settings. Each
     * declares only MgtException.
     */
    int getEventBufferSize()
	throws MgtException;

    /**
     * The flag comes back as a primitive boolean, so there is no null value for an unset trace
     * setting.
     */
    boolean getConnectionTrace()
	throws MgtException;

    /**
     * The trace mode is a free-form String; this interface defines no set of allowed values.
     */
    String getSQLTraceMode()
	throws MgtException;

    /**
     * The flag is returned as a primitive boolean, so callers cannot tell "unset" from false.
     */
    boolean getCoreFile()
	throws MgtException;

    /**
     * This prefix and the facility and level below are plain Strings. No validation or allowed
     * values are declared for them here.
     */
    String getSysLogPrefix()	
	throws MgtException;

    String getSysLogFacility()	
	throws MgtException;

    String getSysLogLevel()	
	throws MgtException;

    /**
     * The interval is returned as a bare int with no unit fixed by this interface.
     */
    int getStatInterval()
	throws MgtException;
}
