package com.sun.hadb.mgt.api;

import com.sun.hadb.mgt.AttributeNotHomogeneousException;
import com.sun.hadb.mgt.InternalMgtException;
import com.sun.hadb.mgt.InvalidConfigValueException;
import com.sun.hadb.mgt.LostConnectionException;
import com.sun.hadb.mgt.MgtException;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 ** A NodeConfig object specifies the configuration for a single Node.
 ** New Nodes are added to the DB by calling addNode with a NodeConfig
 ** object which specifies the Node's configuration.<p>
 **
 ** Some attributes are more dynamic and may be set while the database is
 ** running, but whenever an attribute is set it does not necessarily have
 ** any effect on the running database, it is more likely that the change is not
 ** applied until the database is restarted. The attribute portBase
 ** can not be set once the database has been created; setting it then
 ** has no effect. To restart the database with new values, clear all nodes
 ** and then initialize the database again.<p>
 **
 ** Once a NodeConfig object has been passed to addNode
 ** it should not be modified
 */
class NodeConfigImpl implements NodeConfig {

    /**
     * Holds the MBean name of this node's configuration on the management server. Every attribute
     * read and write below goes through it.
     */
    private ObjectName objName;
    private ObjectName transServerConfig;
    private ObjectName nomanServerConfig;
    private ObjectName relalgServerConfig;
    private ObjectName sqlServerConfig;
    private ObjectName sqlShmServerConfig;
    private ObjectName nsupServerConfig;
    private DeviceConfigImpl nomanDevice;
    private DeviceConfigImpl relalgDevice;
    private DeviceConfigImpl nilogDevice;
    private DeviceConfigImpl[] dataDevices;
    /**
     * The session id is passed along only when the server is asked to clone this configuration.
     * Clones share it with the original.
     */
    private String sessionId;
    private MBeanServerConnection remaServer;


    public NodeConfigImpl(ObjectName nodeConfigObj,
			  MBeanServerConnection remaServer,
			  String sessionId)
	throws MgtException {
	// objName must be assigned before the attribute reads below, because they and
	// updateDataDevices() read the field rather than the parameter.
	this.objName = nodeConfigObj;
	this.remaServer = remaServer;
	this.sessionId = sessionId;

	// All sub-configuration names are fetched once, here. If any read fails, the constructor
	// throws MgtException and no object is produced.
	this.transServerConfig = (ObjectName) MgtServer.getAttribute(
							remaServer,
							objName,
							"TransServerConfig");
	this.nomanServerConfig = (ObjectName) MgtServer.getAttribute(
							remaServer,
							objName,
							"NomanServerConfig");
	this.relalgServerConfig = (ObjectName) MgtServer.getAttribute(
							remaServer,
							objName,
							"RelalgServerConfig");
	this.sqlServerConfig = (ObjectName) MgtServer.getAttribute(
							remaServer,
							objName,
							"SQLServerConfig");
	this.sqlShmServerConfig = (ObjectName) MgtServer.getAttribute(
							remaServer,
							objName,
							"SQLShmServerConfig");
	this.nsupServerConfig = (ObjectName) MgtServer.getAttribute(
							remaServer,
							objName,
							"NsupServerConfig");

	// create device configs

	this.nomanDevice = new DeviceConfigImpl(
	    (ObjectName) MgtServer.getAttribute(remaServer,
						objName,
						"NomanDeviceConfig"),
	    remaServer);

	this.relalgDevice = new DeviceConfigImpl(
	   (ObjectName) MgtServer.getAttribute(remaServer,
					       objName,
					       "RelalgDeviceConfig"),
	    remaServer);

	this.nilogDevice = new DeviceConfigImpl(
	    (ObjectName) MgtServer.getAttribute(remaServer,
						objName,
						"NiLogDeviceConfig"),
	    remaServer);

	// Data devices are read last, after objName and remaServer are set. This is also the only
	// place, besides setNumberOfDataDevices, where the cached array is filled.
	updateDataDevices();
    }

    /**
     * Replaces the cached array with fresh wrappers for the names the server reports. An empty
     * server list yields a zero-length array. Arrays handed out earlier keep their old contents.
     */
    private DeviceConfigImpl[] updateDataDevices() throws MgtException {
	ObjectName[] datadevnames = (ObjectName[])
	    MgtServer.getAttribute(remaServer,
				   objName,
				   "DataDeviceConfigs");
	this.dataDevices = new DeviceConfigImpl[datadevnames.length];
	for (int i = 0; i < datadevnames.length; i++) {
	    this.dataDevices[i] = new DeviceConfigImpl(datadevnames[i],
						       remaServer);
	}
	return this.dataDevices;
    }

    private DeviceConfigImpl[] allDevices() {
	DeviceConfigImpl[] allDevices =
	    new DeviceConfigImpl[dataDevices.length + 2 + 1];

	for (int i = 0; i < dataDevices.length; i++)
	    allDevices[i] = dataDevices[i];

	allDevices[allDevices.length-3] = nomanDevice;
	allDevices[allDevices.length-2] = relalgDevice;
	allDevices[allDevices.length-1] = nilogDevice;

	return allDevices;
    }

    /**
     * This is not part of NodeConfig, so it is reachable only through this class. It writes the
     * DoDeviceInit flag straight to the server.
     */
    public void setDoDeviceInit(boolean doDeviceInit)
	throws MgtException {
	Attribute attr = new Attribute("DoDeviceInit",
				       new Boolean(doDeviceInit));
	MgtServer.setAttribute(remaServer, objName, attr);
    }

    /** Set the host where the node will run.
     **
     ** @param host name of host where the node will run
     **/
    public void setHostName(String host)
	throws MgtException {
	// The host name is resolved into its interface MBean names, and only those are stored. The
	// name string itself is not kept.
	ObjectName[] hostInterfaces =
	    MgtServer.getHostInterfaces(remaServer, host);
	Attribute attr = new Attribute("HostInterfaces", hostInterfaces);
	MgtServer.setAttribute(remaServer, objName, attr);
    }

    /** Get the host where the nodes are run.
     **
     ** @return The address of the first interface of the node's host.
     **
     */
    public String getHostName()
	throws MgtException {
	// This reads back the host, then the Address of its first interface. The result is therefore
	// that address, not necessarily the string given to setHostName. The host must have at least
	// one interface for interfaces[0] to exist.
	Object host = MgtServer.getAttribute(remaServer, objName, "Host");
	ObjectName[] interfaces = (ObjectName[])
	    MgtServer.getAttribute(remaServer, (ObjectName) host,
				   "HostInterfaces");
	Object val = MgtServer.getAttribute(remaServer, interfaces[0],
				    "Address");
	return (String) val;
    }

    /**
     * Set whether this node is reserved as a spare node.
     **
     ** @param isSpare	true if spare
     **
     **/
    public void setSpare(boolean isSpare)
	throws MgtException {
	Attribute attr = new Attribute("Spare", new Boolean(isSpare));
	MgtServer.setAttribute(remaServer, objName, attr);
    }

    public boolean isSpare()
	throws MgtException {
	// The cast and booleanValue() assume the server returns a Boolean for Spare. A null value
	// would end in NullPointerException, not MgtException.
	Boolean val = (Boolean) MgtServer.getAttribute(remaServer,
						   objName,
						   "Spare");
	return val.booleanValue();
    }

    public boolean isActive()
	throws MgtException {
	throw new MgtException(MgtException.NOT_IMPLEMENTED);
    }

    /**
     ** Get the size of the internal log buffer.
     **
     ** @return size of the internal log buffer
     */
    public int getInternalLogBufferSize()
	throws MgtException {
	// The same translation is used by every getter below. LostConnectionException and
	// InternalMgtException pass through unchanged, and any other MgtException is wrapped in
	// InternalMgtException. Callers therefore see only connection loss or an internal error.
	try {
	    // Casting to Number rather than Integer accepts any numeric wrapper the server returns.
	    // intValue() truncates a long that is outside the int range.
	    return ((Number)MgtServer.getAttribute(
			remaServer, objName, "InternalLogbufferSize")).intValue();
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

    /**
     ** Get the max time for take-over.
     **
     ** This function returns the time limit for take-over to finish.
     **
     ** @return Maximum time in seconds allowed for take-over to finish.
     */
    public int getTakeoverTime()
	throws MgtException {
	try {
	    return ((Number)MgtServer.getAttribute(
			remaServer, objName, "TakeoverTime")).intValue();
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

    /**
     ** Return the size of the data buffer pool.
     **
     ** @return Buffer pool size for data pages. */

    public int getDataBufferPoolSize()
	throws MgtException {
	try {
	    return ((Number)MgtServer.getAttribute(remaServer, objName,
					       "DataBufferPoolSize")).intValue();
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

    /**
     ** Get the maximal nr of tables in database.
     **
     ** @return Maximum number of tables allocated.
     */
    public int getMaxTables()
	throws MgtException {
	try {
	    return ((Number)MgtServer.getAttribute(remaServer, objName,
					       "MaxTables")).intValue();
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

    /**
     ** Get the time in whole seconds before a "dead" node
     ** will actually get repaired.
     **
     ** @return time in seconds before repair is started.
     */
    public int getStartRepairDelay()
	throws MgtException {
	try {
	    return ((Number)MgtServer.getAttribute(remaServer,
					       objName,
					       "StartRepairDelay")).intValue();
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

    /**
     ** Get the size of log buffer
     **
     ** @return size of log buffer
     */
    public int getLogBufferSize()
	throws MgtException {
	try {
	    // The attribute names must match the server's spelling exactly, for example
	    // "LogbufferSize", "Portbase" and "SqlTraceMode". They do not follow the casing of the
	    // method names.
	    return ((Number)MgtServer.getAttribute(remaServer, objName,
					       "LogbufferSize")).intValue();
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

    public int getNumberOfLocks()
	throws MgtException {
	try {
	    return ((Number)MgtServer.getAttribute(remaServer, objName,
					       "NumberOfLocks")).intValue();
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

    /** Set the base port number.
     * 
     * <p>The port base number is the host port number from
     * which the system starts port assignment at.
     * An invalid value is reported as an InvalidConfigValueException.
     *
     * @param base The new port base.
     * @see com.sun.hadb.mgt.api.PortSelector
     **/
    public void setPortBase(int base)
	throws InvalidConfigValueException, MgtException {
	try {
	    MgtServer.setAttribute(remaServer, objName,
				   new Attribute("Portbase",
						 new Integer(base)));
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    // InvalidConfigValueException is rethrown as itself so that a rejected port base stays
	    // distinguishable from internal errors. Every other type is wrapped.
	    if (e instanceof InvalidConfigValueException)
		throw (InvalidConfigValueException) e;
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

    /** Get the base port number.
     *
     * @return The port base value.
     * @see com.sun.hadb.mgt.api.NodeConfig#setPortBase
     **/
    public int getPortBase()
	throws MgtException {
	try {
	    return ((Number)MgtServer.getAttribute(remaServer, objName,
					       "Portbase")).intValue();
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

    /**
      * Get the sql server port
      *
      * @return The sql server port
      */
     public int getSqlServerPort() throws MgtException {
     
         // The SQL server port is the node's port base plus the SQL server's PortOffset. For
         // example, a base of 15200 and an offset of 15 give 15215.
         Number sqlServerOffset =
             (Number) MgtServer.getAttribute(remaServer, sqlServerConfig,
                                             "PortOffset");

         // getPortBase() applies its own exception translation, but a failure reading the offset
         // above propagates as whatever MgtException the server raised.
         return (getPortBase() + sqlServerOffset.intValue());
     }
     
    public int getNumberOfSessions()
	throws MgtException {
	try {
	    return ((Number)MgtServer.getAttribute(remaServer, objName,
					       "NumberOfSessions")).intValue();
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

    public int getEagerSessionThreshold()
	throws MgtException {
	try {
	    return ((Number)MgtServer.getAttribute(
	                remaServer,
			objName,
			"EagerSessionThreshold")).intValue();
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

    public int getEagerSessionTimeout()
	throws MgtException {
	try {
	    return ((Number)MgtServer.getAttribute(
	                remaServer,
			objName,
			"EagerSessionTimeout")).intValue();
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

    public int getSessionTimeout()
	throws MgtException {
	try {
	    return ((Number)MgtServer.getAttribute(remaServer, objName,
					       "SessionTimeout")).intValue();
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

    public int getRelAlgDeviceSize()
	throws MgtException {
	try {
	    return ((Number)MgtServer.getAttribute(remaServer, objName,
					       "RelalgDeviceSize")).intValue();

	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

    /** Set the device path for this node.
     *
     * <p> This is the directory path along which the system will
     * store the persistent data of the node's processes. This call
     * sets the value for all processes in the node.
     *
     * @param path The device path to use.
     */
    public void setDevicePath(String path)
	throws InvalidConfigValueException, MgtException {
	try {
	    MgtServer.setAttribute(remaServer, objName,
				   new Attribute("DevicePath", path));
	    return;
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    // A rejected path reaches the caller as InvalidConfigValueException. Other failures are
	    // wrapped like in the getters.
	    if (e instanceof InvalidConfigValueException)
		throw (InvalidConfigValueException) e;
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

    /** Get the current value of the device path for
     * this node's database.
     **
     ** @exception AttributeNotHomogeneousException
     **
     * @return the path for all devices.
     */
    public String getDevicePath()
	throws AttributeNotHomogeneousException, MgtException {
	try {
	    return (String) MgtServer.getAttribute(remaServer, objName,
					       "DevicePath");
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    // AttributeNotHomogeneousException passes through because the devices (data, nilog, noman,
	    // relalg) do not all share one path. It is the only extra type besides connection and
	    // internal errors.
	    if (e instanceof AttributeNotHomogeneousException)
		throw (AttributeNotHomogeneousException) e;
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

     /** Get the current value of the DevicePathDefault
      * for this node's database.
      *
      ** @exception MgtException
      *
      * @return the default path for all devices.
      */
    public String getDevicePathDefault()
	throws MgtException {

	try {
	    return (String) MgtServer.getAttribute(remaServer,
						   objName,
						   "DevicePathDefault");
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }



    /**
     ** Set the number of data devices for this node,
     ** creating or removing data devices as needed.
     **
     * @param devices the number of data devices to configure
     */
    public void setNumberOfDataDevices(int devices)
	throws MgtException {

	// Growing the count creates each missing device and then attaches it, one at a time. For
	// example, going from 2 to 4 makes two create/add pairs, numbered from the current length up
	// to devices minus one.
	if (devices > dataDevices.length) {
	    for (int i = dataDevices.length; i < devices; i++) {
		ObjectName devname = (ObjectName)
		    MgtServer.invoke(remaServer,
				     objName,
				     "createDataDevice",
				     null,
				     null);
		MgtServer.invoke(remaServer, objName,
				 "addDataDevice", new Object[] { devname },
				 new String [] { "javax.management.ObjectName" });
	    }
	    // The cache is refreshed from the server so that it holds the wrappers for the newly added
	    // devices.
	    updateDataDevices();
	}
	else if (devices < dataDevices.length) {
	    // The loop reads the old array, which stays in place until updateDataDevices() runs. Going
	    // from 4 to 1 removes indices 1, 2 and 3. When the count already matches, no server call
	    // is made.
	    for (int i = devices; i < dataDevices.length; i++) {
		MgtServer.invoke(remaServer,
				 objName,
				 "removeDataDevice",
				 new Object[] { dataDevices[i].objName },
				 new String [] { "javax.management.ObjectName" });
	    }
	    updateDataDevices();
	}
    }


    /**
     ** Return the number of data devices for this node.
     **
     * @return number of data devices configured for this node.
     *
     * @see com.sun.hadb.mgt.api.Device
     */
    public int getNumberOfDataDevices()
	throws MgtException {
	// This returns the cached length without contacting the server. It reflects the state at
	// construction or at the last setNumberOfDataDevices call.
	return dataDevices.length;
    }


    public int getDataDeviceSize()
	throws AttributeNotHomogeneousException, MgtException {
	try {
	    return ((Number)MgtServer.getAttribute(remaServer,
						   objName,
						   "DataDeviceSize"))
		.intValue();
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    // Differing data device sizes are passed through as AttributeNotHomogeneousException.
	    // Every other type is wrapped.
	    if (e instanceof AttributeNotHomogeneousException)
		throw (AttributeNotHomogeneousException) e;
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

    public int getDataDeviceSizeDefault()
	throws MgtException {
	try {
	    return ((Number)MgtServer.getAttribute(remaServer,
						   objName,
					   "DataDeviceSizeDefault")).intValue();
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }


    public void setHistoryPath(String path)
	throws InvalidConfigValueException, MgtException {
	try {
	    MgtServer.setAttribute(remaServer, objName,
				   new Attribute("HistoryPath", path));
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    if (e instanceof InvalidConfigValueException)
		throw (InvalidConfigValueException) e;
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }


    public String getHistoryPath()
	throws MgtException {
	try {
	    return (String) MgtServer.getAttribute(remaServer, objName,
						   "HistoryPath");
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

    public int getEventBufferSize()
	throws MgtException {
	try {
	    return ((Number)MgtServer.getAttribute(remaServer, objName,
						   "EventBufferSize")).intValue();
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

    public boolean getConnectionTrace()
	throws MgtException {
	try {
	    return ((Boolean)MgtServer.getAttribute(remaServer, objName,
					     "ConnectionTrace")).booleanValue();
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

    public String getSQLTraceMode()
	throws MgtException {
	try {
	    return (String) MgtServer.getAttribute(remaServer, objName,
						   "SqlTraceMode");
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

    public boolean getCoreFile()
	throws MgtException {
	try {
	    return ((Boolean)MgtServer.getAttribute(remaServer, objName,
					     "CoreFile")).booleanValue();
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

    public String getSysLogPrefix()
	throws MgtException {
	try {
	    return (String) MgtServer.getAttribute(remaServer, objName,
						   "SyslogPrefix");
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

    public String getSysLogFacility()
	throws MgtException {
	try {
	    return (String) MgtServer.getAttribute(remaServer, objName,
						   "SyslogFacility");
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

    public String getSysLogLevel()
	throws MgtException {
	try {
	    return (String) MgtServer.getAttribute(remaServer, objName,
						   "SyslogLevel");
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

    public int getStatInterval()
	throws MgtException {
	try {
	    return ((Number)MgtServer.getAttribute(remaServer, objName,
					       "StatInterval")).intValue();
	} catch (LostConnectionException e) {
	    throw e;
	} catch (InternalMgtException e) {
	    throw e;
	} catch (MgtException e) {
	    throw new InternalMgtException("Unexpected MgtException type", e);
	}
    }

    public DeviceConfig[] getDataDevices()
	throws MgtException {
	// This returns the internal array itself, not a copy. After setNumberOfDataDevices the field
	// points to a new array, and a previously returned array no longer matches it.
	return dataDevices;
    }

    public DeviceConfig getNiLogDevice()
	throws MgtException {
	return nilogDevice;
    }

    public DeviceConfig getNoManDevice()
	throws MgtException {
	return nomanDevice;
    }

    public DeviceConfig getRelAlgDevice()
	throws MgtException {
	return relalgDevice;
    }

    /** Get a new NodeConfig object whose configuration is identical
     * to this NodeConfig object.</p>
     *
     ** @return newly created NodeConfig object containing the same
     ** configuration as this NodeConfig.
     **
     ** @exception MgtException if the server is not reachable or if
     **	    this NodeConfig has not been properly initialized.
     **
     **	@see com.sun.hadb.mgt.api.NodeConfig#getHostName()
     **	@see com.sun.hadb.mgt.api.NodeConfig#setHostName(java.lang.String)
    */
    public NodeConfig getClone()
	throws MgtException {
	// The server builds the clone under this session and returns its MBean name. A new wrapper
	// then re-reads every sub-configuration and device for that name, so the clone shares no
	// device objects with this instance.
	ObjectName cloneName = (ObjectName)MgtServer.invoke(remaServer, objName,
							"createNodeConfigClone",
							new Object[] {sessionId},
							new String[] {"java.lang.String"});
	return new NodeConfigImpl(cloneName, remaServer, sessionId);
    }

    /**
     * Get the objectname associated with this Java object
     **/
    ObjectName getObjectName() {
	// This package-private accessor exposes the configuration's MBean name. It is the same object
	// held in objName, not a copy.
	return objName;
    }

}
