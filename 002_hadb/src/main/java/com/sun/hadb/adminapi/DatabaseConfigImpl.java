/*
 * Client-side handle on a database configuration that lives as an MBean on a remote management
 * server, reached through AdminApiServer calls on one shared connection. A list of NodeConfigImpl
 * objects is built once from the server's NodeConfigs attribute and extended by addNode. The path
 * setters push their values down to each node in that list. Four attributes (spares, data-device
 * count, device path, history path) are held in fields through special get/set hooks and reach the
 * server only in setSpecialAttributesOnServer, which checks node and spare counts, creates or
 * removes data devices and then updates every cached node. Management-layer errors are turned into
 * API exceptions, and a missing MBean is reported as ConfigDeletedException.
 */
package com.sun.hadb.adminapi;

import com.sun.hadb.mgt.MgtException;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.Attribute;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * This class implements the database configuration for the
 * Administration API. 
 *
 */
class DatabaseConfigImpl extends ConfigurationAttributeSetImpl  
    implements DatabaseConfig {

    /**
     * Keeps the session, name, domain and bundle for later addNode calls; the bundle may be null,
     * in which case addNode finds no host with the bundle registered.
     */
    public DatabaseConfigImpl(ObjectName dbcfgObjectName, 
			      MBeanServerConnection connection,
			      ManagementDomainImpl domain,
			      SoftwareBundleImpl bundle,
			      String sessionID,
			      String dbName)
        throws LostConnectionException,
               MAException {
	super(dbcfgObjectName, connection, "com/sun/hadb/adminapi/metadata.properties");
	this.sessionID = sessionID;
	this.databaseName = dbName;
	this.domain = domain;
	this.bundle = bundle;
	// createNodeList reads NodeConfigs through the connection and configObjectName already handled
	// by the superclass constructor, so it has to follow the super call; nodeList is final and can
	// only be assigned here.
	this.nodeList = createNodeList();
	super.initializeAttributes();
    }

    public void validate()
        throws LostConnectionException,
               MAException,
	       PortInUseException,
	       IPCResourceInUseException,
	       PathNotFoundException,
	       PermissionDeniedException,
	       NotEnoughSpaceOnDeviceException,
               IllegalAttributeCombinationException,
               AttributeIsStaticException,
               ConfigDeletedException,
               InvalidNumberOfNodesException,
               NotSupportedException {
	// Local attribute changes are written first, so the server validates the configuration as the
	// caller last set it.
	setAttributesOnServer();
	try {
	    Boolean ret = (Boolean)AdminApiServer.invoke(
		connection,
		getMAObjectName(),
		"validateDatabaseConfig",
		new Object[] { configObjectName },
		new String[] { ObjectName.class.getName() });
	    // A false reply from the management MBean means it cannot validate this configuration, and
	    // the API reports that as NotSupportedException.
	    if (!ret)
		throw new NotSupportedException("DatabaseConfig.validate()");
	} catch (MAException e) {
	    // InstanceNotFoundException as cause means the config MBean no longer exists on the
	    // server.
	    if (e.getCause() instanceof InstanceNotFoundException) {
		throw new ConfigDeletedException(e);
	    }
	    throw e;
	}
	catch (MgtException e) {
	    // now map the exception
	    try {
		// The configure-database mapping is tried first; whatever it does not convert falls to the
		// generic mapping on the next line.
		HADBExceptionMapper.mapConfigureDatabaseException(e);
	    } catch (BundleNotRegisteredAtHostException ex) {
	    } catch (HostInterfaceNotRegisteredException ex) {
	    }
	    HADBExceptionMapper.mapException(e); 
	}
    }

    public List<NodeConfig> getNodeConfigs()
        throws LostConnectionException,
               MAException, ConfigDeletedException {
        try {
        // The fetched names only matter here for the errors: if the config MBean is gone the catch
        // raises ConfigDeletedException; the list returned comes from the cached nodeList.
        ObjectName[] tmp = (ObjectName[])AdminApiServer.getAttribute(connection, 
                configObjectName, 
                "NodeConfigs");
        } catch (MAException e) {
            if (e.getCause() instanceof InstanceNotFoundException) {
                throw new ConfigDeletedException(e);
            }
            throw e;
        }
        catch (MgtException e) {
            HADBExceptionMapper.mapException(e);
        }
	// Returns a new LinkedList so callers cannot change the cached nodeList through the result.
	List<NodeConfig> nodeListCopy = new LinkedList<NodeConfig>();
	nodeListCopy.addAll(nodeList);
	return nodeListCopy;
    }

    private List<NodeConfig> createNodeList()
        throws LostConnectionException, MAException {
	List<NodeConfig> nodelist = new LinkedList<NodeConfig>();
	try {
	    ObjectName[] nodeConfigObjects = (ObjectName[])
		AdminApiServer.getAttribute(
		    connection, configObjectName, "NodeConfigs");
	    for (ObjectName nodeConfigObj : nodeConfigObjects) {
		// Nodes found at construction get null device and history paths, unlike nodes made by
		// addNode, which get any paths pending on this config.
		NodeConfig nodeConfig = new NodeConfigImpl(
		    nodeConfigObj, connection, null, null);
		nodelist.add(nodeConfig);
	    }
	} catch (MgtException mgte) {
            HADBExceptionMapper.mapException(mgte);
	}
	return nodelist;
    }

    public NodeConfig addNode(InetAddress... nodeInterfaces) 
        throws HostInterfaceNotRegisteredException,
               BundleNotRegisteredAtHostException,
               LostConnectionException,
               MAException,
               ConfigDeletedException {

	if (nodeInterfaces == null) {
	    throw new NullPointerException("nodeInterfaces");
	}
	if (nodeInterfaces.length == 0) {
	    throw new IllegalArgumentException("nodeeInterfaces.length==0");
	}
	// Maps every interface address of every domain member to its member, so the first requested
	// interface can be resolved to a host.
	Map<InetAddress, DomainMember> memberMap = new HashMap<InetAddress, DomainMember>();
	Set<DomainMember> members = domain.getDomainMembers();
	for (DomainMember member : members) {
	    for (InetAddress addr : member.getInterfaces()) {
		memberMap.put(addr, member);
	    }
	}

	// Collects the members where the bundle has a location; the node's host must be one of them.
	Set<DomainMember> registeredAtMembers = new HashSet<DomainMember>();
	if (bundle != null) {
	    for (BundleLocation location : bundle.getLocations()) {
		registeredAtMembers.add(location.getDomainMember());
	    }
	}

	NodeConfig cfg = null;
	  
	try {
	    // Only the first interface picks the host; every other interface must then be registered
	    // on that same host.
	    DomainMember member = memberMap.get(nodeInterfaces[0]);
	    if (member == null) {
		throw new HostInterfaceNotRegisteredException(
		    nodeInterfaces[0].getHostAddress());
	    }
	    if (!registeredAtMembers.contains(member)) {
		throw new BundleNotRegisteredAtHostException(
		    member.getHostName());
	    }
	    ObjectName host = (ObjectName)AdminApiServer.invoke(
		connection,
		getMAObjectName(),
		"getHost",
		new Object[] { member.getHostName() },
		new String[] {String.class.getName()});
	    if (host == null) {
		throw new HostInterfaceNotRegisteredException(
		    nodeInterfaces[0].getHostAddress());
	    }
	    ObjectName[] hostInterfaceArr = new ObjectName[nodeInterfaces.length];
	    ObjectName[] registeredInterfaces = (ObjectName[])
		AdminApiServer.getAttribute(connection, host, "HostInterfaces");
	    // Indexes the host's registered interfaces by address string so each requested InetAddress
	    // can be matched by getHostAddress.
	    Map<String, ObjectName> addressMap = new HashMap<String, ObjectName>();
	    for (ObjectName hostInterface : registeredInterfaces) {
		String address = (String)
		    AdminApiServer.getAttribute(connection, hostInterface, "Address");
		addressMap.put(address, hostInterface);
	    }
		
	    int i = 0;
	    for (InetAddress inetadr : nodeInterfaces) {
		ObjectName objName = addressMap.get(inetadr.getHostAddress());
		if (objName == null) {
		    throw new HostInterfaceNotRegisteredException(
			inetadr.getHostAddress());
		}
		hostInterfaceArr[i++] = objName;
	    }
	    ObjectName nodecfg = (ObjectName)AdminApiServer.invoke(
		connection,
		configObjectName,
		"createNodeConfig",
		new Object[] { sessionID, host },
		new String[] { String.class.getName(), 
			       host.getClass().getName() });

	    // Count the number of nodes to determine which DRU to add
	    // this node to
	    ObjectName[] nodeObjNames = (ObjectName[])
		AdminApiServer.getAttribute(
		    connection, configObjectName, "NodeConfigs");
	    // The count is read after createNodeConfig; for example, a count of 3 is odd and selects
	    // DRU1Config.
	    String druConfigName = "DRU0Config";
	    // An even node count puts the node into DRU0, an odd one into DRU1
	    if (nodeObjNames.length % 2 != 0) {
		druConfigName = "DRU1Config";
	    }
	    ObjectName dru = (ObjectName)
		AdminApiServer.getAttribute(
		    connection, configObjectName, druConfigName);
	    AdminApiServer.invoke(
		connection,
		dru,
		"addNode",
		new Object[] { nodecfg },
		new String[] { nodecfg.getClass().getName() }
		);
	    // Database-level paths changed on this object but not yet written are passed to the new
	    // node; get returns null for a path that was not changed.
	    String dbDevicePath = (String)changedAttributes.get("devicepath");
	    String dbHistoryPath = (String)changedAttributes.get("historypath");
	    cfg = new NodeConfigImpl(nodecfg, connection, dbDevicePath, dbHistoryPath);
	    Attribute hostInterfaceAttr = new Attribute(
		"HostInterfaces", hostInterfaceArr);
	    AdminApiServer.setAttribute(connection, nodecfg,  hostInterfaceAttr);  
	} catch (MAException e) {
	    if (e.getCause() instanceof InstanceNotFoundException) {
		throw new ConfigDeletedException(e);
	    }
	    throw e;
	}
	catch (MgtException mgte) {
	    switch (mgte.getErrorCode()) {
	    case MgtException.BUNDLE_NOT_FOUND:
		throw new BundleNotRegisteredAtHostException(mgte.getArgs(), mgte);
	    case MgtException.HOSTINTERFACE_NOT_REGISTERED:
		throw new HostInterfaceNotRegisteredException(mgte.getArgs(), mgte);
	    default:
		HADBExceptionMapper.mapException(mgte);
	    }
	}
	// Only nodes added through this instance are counted, and that count limits how many new
	// spares setSpecialAttributesOnServer may create.
	nodeList.add(cfg);
	addedNodes++;
	return cfg;
    }

    void setRunning(boolean running) 
        throws LostConnectionException,
               MAException,
               MgtException {
	// These setters write one attribute to the server at once, bypassing the staged attribute set,
	// and leave MgtException unmapped for the caller.
	Attribute attr = new Attribute("Running", new Boolean(running));
	AdminApiServer.setAttribute(connection, configObjectName, attr);
    }

    void setDoDeviceInit(boolean deviceInit)
        throws LostConnectionException,
               MAException,
               MgtException {
	Attribute attr = new Attribute("DoDeviceInit", new Boolean(deviceInit));
	AdminApiServer.setAttribute(connection, configObjectName, attr);
    }

    void setDoBoot(boolean doBoot) 
        throws LostConnectionException,
               MAException,
               MgtException {
	Attribute attr = new Attribute("DoBoot", new Boolean(doBoot));
	AdminApiServer.setAttribute(connection, configObjectName, attr);
    }

    void setDatabaseName(String name)
        throws LostConnectionException,
               MAException,
               MgtException {
	// Only the server's Name changes; databaseName keeps its constructor value.
	Attribute attr = new Attribute("Name", name);
	AdminApiServer.setAttribute(connection, configObjectName, attr);
    }

    public String getDatabaseName() {
	return databaseName;
    }

    public SoftwareBundle getSoftwareBundle() {
	return bundle;
    }

    protected ObjectName getMAObjectName() {
	// Builds a fresh ObjectName for the single HADBManagement MBean on every call.
	return AdminApiServer.createObjName("HADB:type=HADBManagement");
    }

    protected ObjectName getObjectName() {
	return configObjectName;
    }

    protected void setSpecialAttributesOnServer()
        throws MAException, LostConnectionException, ConfigDeletedException,
        InvalidNumberOfNodesException, NotSupportedException {
	try {
	    ObjectName[] nodeConfigObjects = (ObjectName[])
		AdminApiServer.getAttribute(
		    connection, configObjectName, "NodeConfigs");
	    // Nodes and spares must both be even, and at least two nodes must stay active; with 6
	    // nodes, 4 spares pass and 6 spares fail.
	    if (nodeConfigObjects.length % 2 != 0
		|| numberOfSpares % 2 != 0
		|| numberOfSpares > nodeConfigObjects.length - 2) {
		throw new InvalidNumberOfNodesException(nodeConfigObjects.length,
							numberOfSpares);
	    }

	    if (numberOfSpares >= 0) {
		int currentSpares = ((Number)AdminApiServer.getAttribute(
		    connection, configObjectName, "NumberOfSpares")).intValue();
		// Spares can only grow by converting nodes added in this session; for example, 2 current
		// spares, 4 requested and 2 added nodes mark the last two NodeConfigs as Spare, while 1
		// added node throws.
		int newSpareNodes = numberOfSpares - currentSpares;

		if (newSpareNodes > addedNodes) {
		    throw new NotSupportedException("Modifying active nodes to spare nodes.");
		}
		if (newSpareNodes > 0) {
		    Attribute attr = new Attribute("Spare", new Boolean(true));
		    // Set the last newSpareNodes to be Spare
		    for (int i = nodeConfigObjects.length - newSpareNodes; 
			 i < nodeConfigObjects.length; i++) {
			AdminApiServer.setAttribute(connection, nodeConfigObjects[i],  attr);
		    }
		} else if (newSpareNodes < 0) {
		    throw new NotSupportedException("Reducing number of spare nodes");
		}
	    }
	    
	    // if numberOfDataDevices has been explicitely set, then
	    // correct the devices
	    if (numberOfDataDevices > 0) {
		Attribute attr = new Attribute("NumberOfDataDevicesDefault", numberOfDataDevices);
		AdminApiServer.setAttribute(connection, configObjectName, attr);
		
		for (ObjectName nodeConfig : nodeConfigObjects) {
		    ObjectName[] dataDevices = (ObjectName[])AdminApiServer.getAttribute(
			connection, nodeConfig, "DataDeviceConfigs");
		    if (numberOfDataDevices > dataDevices.length) {
			// New devices are created for the missing positions, from the current count up to the
			// requested one.
			for (int i = dataDevices.length; i < numberOfDataDevices; i++) {
			    ObjectName devname = (ObjectName)AdminApiServer.invoke(
				connection, nodeConfig, "createDataDevice", null, null); 
			    AdminApiServer.invoke(connection, nodeConfig, "addDataDevice",
						  new Object[] { devname },
						  new String[] { ObjectName.class.getName() });
			}
		    } else if (numberOfDataDevices < dataDevices.length) {
			// Remove any devices with data device number greater
			// than the number of devices requested.
			for (ObjectName dataDevice : dataDevices) {
			    int deviceNo = ((Integer)AdminApiServer.getAttribute(
				connection, dataDevice, "DataDeviceNumber")).intValue();
			    // For example, with devices numbered 0 to 3 and 2 requested, devices 2 and 3 are
			    // removed.
			    if (deviceNo >= numberOfDataDevices) {
				AdminApiServer.invoke(connection, nodeConfig, "removeDataDevice",
						      new Object[] { dataDevice },
						      new String[] { ObjectName.class.getName() });
			    }
			}
		    }
		}
	    }

	    if (devicePath != null) {
		AdminApiServer.setAttribute(
		    connection, configObjectName, 
		    new Attribute("DevicePath", devicePath));
	    }
	    if (historyPath != null) {
		AdminApiServer.setAttribute(
		    connection, configObjectName, 
		    new Attribute("HistoryPath", historyPath));
	    }
	} catch (MAException e) {
	    if (e.getCause() instanceof InstanceNotFoundException) {
		throw new ConfigDeletedException(e);
	    }
	    throw e;
	}
	catch (MgtException e) {
	    HADBExceptionMapper.mapException(e);
	}
        // now apply the device and history path info 
        // to all the nodes.
        for (NodeConfig nodeConfig : nodeList) {
	    NodeConfigImpl impl = (NodeConfigImpl)nodeConfig;
            impl.setAttributesOnServer();
        }
    }

    void initSpecialAttributes()
        throws MAException, LostConnectionException {
	try {
	    // Loads server defaults into the special fields, replacing their initial -1 and null
	    // values.
	    numberOfSpares = ((Number)AdminApiServer.getAttribute(
		connection, configObjectName, "NumberOfSpares")).intValue();
	    numberOfDataDevices = ((Number)AdminApiServer.getAttribute(
		connection, configObjectName, "NumberOfDataDevicesDefault")).intValue();
	    devicePath = (String)AdminApiServer.getAttribute(
		connection, configObjectName, "DevicePathDefault");
	    historyPath = (String)AdminApiServer.getAttribute(
		connection, configObjectName, "HistoryPathDefault");
	} catch (MgtException e) {
	    HADBExceptionMapper.mapException(e);
	}
    }

    Object getSpecialAttribute(String key, ConfigurationAttributeMetadataImpl meta)
	throws InvalidConfigurationAttributeKeyException {
	
	// Keys match without regard to case; the int fields are returned boxed.
	if ("numberofspares".equalsIgnoreCase(key)) {
	    return numberOfSpares;
	}
	if ("numberofdatadevices".equalsIgnoreCase(key)) {
	    return numberOfDataDevices;
	}
	if ("devicepath".equalsIgnoreCase(key)) {
	    return devicePath;
	}
	if ("historypath".equalsIgnoreCase(key)) {
	    return historyPath;
	}
	throw new InvalidConfigurationAttributeKeyException(key);
    }


    void setSpecialAttribute(String key, Object value,
                                     ConfigurationAttributeMetadataImpl meta)
	throws InvalidConfigurationAttributeValueException,
	InvalidConfigurationAttributeKeyException,
	InvalidConfigurationAttributeTypeException {
	
	if ("numberofspares".equalsIgnoreCase(key)) {
	    // The value is only stored here; the server sees it when setSpecialAttributesOnServer
	    // runs. For example, 4 is accepted, while 3 and -2 are rejected.
	    int val = convertValueToNumber(value, meta).intValue();
	    if (val < 0) {
                throw new InvalidConfigurationAttributeValueException(key, value);
	    }
	    if (val % 2 != 0) {
		throw new InvalidConfigurationAttributeValueException(
		    "NumberOfSpares must be an even number", key, value);
	    }

	    numberOfSpares = val;
	    return;
	}
	if ("numberofdatadevices".equalsIgnoreCase(key)) {
	    int val = convertValueToNumber(value, meta).intValue();
	    // Accepts 1 to 8 data devices per node, one per DataDevice<n>Path
	    // of NodeConfigImpl.
	    if (val <= 0 || val > 8) {
                throw new InvalidConfigurationAttributeValueException(key, value);
	    }
	    numberOfDataDevices = val;
	    return;
	}
        if ("devicepath".equalsIgnoreCase(key)) {
	    // A null value throws NullPointerException from toString, before any node is changed.
	    devicePath = value.toString();
	    for (NodeConfig nodeConfig : nodeList) {
		NodeConfigImpl impl = (NodeConfigImpl)nodeConfig;
		// Each cached node receives the same key and value.
		impl.setAttributeValue(key, value);
	    }
	    return;
	}
	if ("historypath".equalsIgnoreCase(key)) {
	    historyPath = value.toString();
	    for (NodeConfig nodeConfig : nodeList) {
		NodeConfigImpl impl = (NodeConfigImpl)nodeConfig;
		impl.setAttributeValue(key, value);
	    }
	    return;
	}
	throw new InvalidConfigurationAttributeKeyException(key);
    }


    /**
     * Cache shared by getNodeConfigs, addNode and the path propagation; it is filled from the
     * server only once, in the constructor.
     */
    private final List<NodeConfig> nodeList;
    private final String databaseName;
    private final String sessionID;
    private final ManagementDomainImpl domain;
    private final SoftwareBundleImpl bundle;
    /**
     * Counts successful addNode calls over this object's lifetime.
     */
    private int addedNodes = 0;
    /**
     * -1 means the value has not been loaded from the server or set by a caller.
     */
    private int numberOfSpares = -1;
    private int numberOfDataDevices = -1;
    /**
     * Null means no path is known, and setSpecialAttributesOnServer then leaves DevicePath on the
     * server as it is.
     */
    private String devicePath = null;
    private String historyPath = null;
}
