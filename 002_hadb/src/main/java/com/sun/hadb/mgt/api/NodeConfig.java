package com.sun.hadb.mgt.api;

import com.sun.hadb.mgt.AttributeNotHomogeneousException;
import com.sun.hadb.mgt.InvalidConfigValueException;
import com.sun.hadb.mgt.MgtException;

/**
 ** A NodeConfig object specifies the configuration for a single node.
 ** NodeConfig contains all the information about a HADB node, and is
 ** passed to Database.addNode() to configure the node's processes
 ** and data devices.  The configuration remains in this object,
 ** even after the new node is started.
 **
 ** <p>A NodeConfig object can also be received through
 ** Node.cloneConfiguration().  It can then be modified and given to
 ** Database.addNode() to configure a new node based on an existing
 ** node's configuration.
 **
 ** <p> Some attributes are more dynamic and may be changed while the
 ** database is running. For example, the attribute "numberOfSpareNodes"
 ** may be changed, but the attribute "portBase" can not be changed.
 ** If database has already been created, then setting the attribute
 ** will have no effect. <p>
 **
 ** <p>Whenever an attribute is set it does not necessarily have any effect on
 ** the running database; it is more likely that the change is not applied
 ** until the database is restarted. To restart the database, use
 ** Database.clearAllNodes() and then initialize the database again.
 **
 ** @see com.sun.hadb.mgt.api.Node#cloneConfiguration()
 */
public interface NodeConfig
{
    /**
     ** Set the host of this node.
     **
     ** @param host the host on which this node will run
     **
     ** @see com.sun.hadb.mgt.api.Node#getHostName()
     */
    void setHostName(String host)
	throws MgtException;

    /**
     ** Return the host name.
     **
     ** @exception MgtException if database is no longer accessible
     ** @see com.sun.hadb.mgt.api.Node#getHostName()
     */
    String getHostName()
        throws MgtException;

    /**
     ** Set whether this node should be configured as a spare node.
     ** Spare nodes are used when a regular node goes down; passing
     ** true for this option allows NodeDb to configure this node
     ** as a spare when database is created.
     **
     ** @param isSpare true if this should be a spare node
     ** @exception MgtException if database is no longer accessible
     **
     ** @see com.sun.hadb.mgt.api.Database#setNumberOfSpareNodes(int)
     ** @see com.sun.hadb.mgt.api.NodeConfig#isSpare()
     */
    void setSpare(boolean isSpare)
	throws MgtException;

    /**
     ** Return this node's spare status.
     **
     ** @return true if this node is a spare
     **
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.api.NodeConfig#setSpare(boolean)
     */
    boolean isSpare()
	throws MgtException;

    /**
     ** Return whether this node should be configured as an active node.
     ** Active nodes are used to store data.
     **
     ** This is a default attribute which can not be set explicitly.
     ** isSpare == false is interpreted as isActive == true.
     **
     ** @return true if this node is to be used as an active node.
     **
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.api.Database#setNumberOfSpareNodes(int)
     ** @see com.sun.hadb.mgt.api.NodeConfig#setSpare(boolean)
     */
    boolean isActive()
	throws MgtException;


    //////////////////////////////////////////////////////////////////
    // Nol2ServerConfig variables:
    //
    // see NoAdminInfo.solcfgParTable.
    //		'-N' Name
    //		'-T' Type
    //		'-A' Admin
    //		'-U' Update
    //		'-D' Display
    //		'-R' Reread
    //////////////////////////////////////////////////////////////////

    /**
     ** Return relalgDeviceSize
     **
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.IntegerPlus
     */
    int getRelAlgDeviceSize()
	throws MgtException;

    /**
     ** Return internalLogbufferSize
     **
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.IntegerPlus
     */
    int getInternalLogBufferSize()
	throws MgtException;

    /**
     ** Return takeovertime
     **
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.IntegerPlus
     */
    int getTakeoverTime()
	throws MgtException;

    /**
     ** Return databufferPoolSize
     **
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.IntegerPlus
     */
    int getDataBufferPoolSize()
	throws MgtException;

    /**
     ** Return MaxTables
     **
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.IntegerPlus
     */
    int getMaxTables()
	throws MgtException;

    /**
     ** Return startRepairDelay
     **
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.IntegerPlus
     */
    int getStartRepairDelay()
	throws MgtException;

    /**
     ** Return logbufferSize
     **
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.IntegerPlus
     */
    int getLogBufferSize()
	throws MgtException;

    /**
     * NodeConfig declares no setter for this value or for the four session values below, so
     * through this interface they can only be read.
     */
    int getNumberOfLocks()
	throws MgtException;

    /**
     ** Set the port base.  Note: setPortBase() may only be called
     ** before the database is created, otherwise a
     ** InvalidConfigValueException is thrown.
     **
     ** @param base the port base
     **
     ** @exception InvalidConfigValueException if the port base is invalid
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.api.PortSelector
     */
    void setPortBase(int base)
	throws InvalidConfigValueException, MgtException;

    /**
     ** Return Portbase
     **
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.IntegerPlus
     */
    int getPortBase()
	throws MgtException;

    /**
     * This has the same signature as Node.getNumberOfSessions(), so a configuration and the node
     * built from it can be compared directly.
     */
    int getNumberOfSessions()
	throws MgtException;

    /**
     * The value is read-only here, like the other session settings.
     */
    int getEagerSessionThreshold()
	throws MgtException;

    /**
     * This interface fixes no unit for the timeout.
     */
    int getEagerSessionTimeout()
	throws MgtException;

    /**
     * The value is read-only through NodeConfig; no matching setter is declared.
     */
    int getSessionTimeout()
	throws MgtException;

    /**
     ** Set the device path.  This is a convenience method,
     ** which will set the device path for all devices (data, nilog,
     ** noman and relalg devices).
     **
     ** @param path the device path
     */
    void setDevicePath(String path)
	throws InvalidConfigValueException, MgtException;

    /**
     ** Return the device path.
     **
     ** @exception MgtException if database could not be contacted
     **
     ** @exception AttributeNotHomogeneousException if not same
     ** 		device path for all devices (data, nilog, noman, relalg)
     */
    String getDevicePath()
	throws AttributeNotHomogeneousException, MgtException;

    /**
     * Returns the default path, not the one set by setDevicePath. It declares no
     * AttributeNotHomogeneousException, so a mix of paths is not reported here.
     */
    String getDevicePathDefault()
	throws MgtException;


    /**
     ** Return the number of data devices for this node.
     **
     ** @return the number of configured data devices
     **
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.api.NodeConfig#getDataDevices()
     ** @see com.sun.hadb.mgt.api.Node#getDevices()
     */
    int getNumberOfDataDevices()
	throws MgtException;

    /**
     ** Return the data device size.
     **
     ** @exception MgtException if database could not be contacted
     **
     ** @exception AttributeNotHomogeneousException if data device
     **		sizes on the nodes are not all the same value.
     */
    int getDataDeviceSize()
	throws AttributeNotHomogeneousException, MgtException;

    /**
     * This is the default size counterpart of getDataDeviceSize(). It is read-only and declares
     * only MgtException.
     */
    int getDataDeviceSizeDefault()
	throws MgtException;


    //////////////////////////////////////////////////////////////////
    // Nol2ServerConfig variables which determine settings that
    // are used after database has been initialized.
    //////////////////////////////////////////////////////////////////

    /**
     ** Set the history path.  This is the directory where the
     ** logs, db-*.hst files, etc. are located for each process.
     **
     ** @param path the history path
     **
     ** @see com.sun.hadb.mgt.api.NodeConfig#getHistoryPath()
     */
    void setHistoryPath(String path)
	throws InvalidConfigValueException, MgtException;

    /**
     ** Return the history path.
     **
     ** @exception MgtException if database could not be contacted
     **
     ** @see com.sun.hadb.mgt.api.NodeConfig#setHistoryPath(java.lang.String)
     */
    String getHistoryPath()
	throws MgtException;


    /**
     * These settings take effect after the database has been initialized. NodeConfig declares only
     * getters for them, apart from the history path above.
     */
    int getEventBufferSize()
	throws MgtException;

    /**
     * The flag is returned as a primitive boolean, so an unset value cannot be told apart from
     * false.
     */
    boolean getConnectionTrace()
	throws MgtException;

    /**
     * The trace mode is returned as an unvalidated String.
     */
    String getSQLTraceMode()
	throws MgtException;

    boolean getCoreFile()
	throws MgtException;

    /**
     * This prefix and the facility and level below are read-only Strings with no declared set of
     * allowed values.
     */
    String getSysLogPrefix()	
	throws MgtException;

    String getSysLogFacility()	
	throws MgtException;

    String getSysLogLevel()	
	throws MgtException;

    /**
     * The interval is a bare int; no unit is fixed by this interface.
     */
    int getStatInterval()
	throws MgtException;
    //////////////////////////////////////////////////////////////////
    // Device configuration
    //

    /**
     ** Return devices configured for this node.
     **
     ** @return devices configured for this node
     */
    DeviceConfig[] getDataDevices()
	throws MgtException;

    /**
     ** Return nilog device for this node.  The NiLog device contains the
     ** Node Initialization Log.
     **
     ** @return nilog device for this node
     */
    DeviceConfig getNiLogDevice()
	throws MgtException;

    /**
     ** Return noman device for this node.  The noman device holds
     ** configuration information for the node, including the
     ** database's configuration.
     **
     ** @return noman device for this node
     */
    DeviceConfig getNoManDevice()
	throws MgtException;

    /**
     ** Return relalg device for this node.  The relalg device holds
     ** this node's process binaries and process data.
     **
     ** @return relalg device for this node
     */
    DeviceConfig getRelAlgDevice()
	throws MgtException;

    /**
     ** Returns a modifyable clone of these node configuration settings.
     **
     ** @return a modifyable clone of these node configuration settings
     */
    NodeConfig getClone()
	throws MgtException;

}
