/*
 * Manages one database node through a remote JMX MBean whose ObjectName is held in objName,
 * reading attributes and invoking operations on it through the MgtServer helpers over a shared
 * MBeanServerConnection. The identity getters for logical number, mirror number, role and state
 * first ask the MBean, and fall back to the owning DatabaseImpl's status result for this node's
 * physical number when the MBean reports a negative or unknown value. Lifecycle and configuration
 * operations each receive an operation-monitor ObjectName from the remote call and then block in
 * DatabaseImpl.waitForOperationCompletion until it finishes. The physical number, the config clone
 * name and the TransServer name are fetched lazily and cached per instance, and most scalar
 * getters map their exceptions to lost-connection or internal errors.
 */
package com.sun.hadb.mgt.api;

import com.sun.hadb.mgt.AttributeNotHomogeneousException;
import com.sun.hadb.mgt.BufferInformation;
import com.sun.hadb.mgt.InternalMgtException;
import com.sun.hadb.mgt.LockInformation;
import com.sun.hadb.mgt.LostConnectionException;
import com.sun.hadb.mgt.MgtException;
import com.sun.hadb.mgt.NodeRole;
import com.sun.hadb.mgt.NodeStartLevel;
import com.sun.hadb.mgt.NodeState;
import com.sun.hadb.mgt.StatusNodesResult;
import com.sun.hadb.mgt.TupleLogInformation;

import java.util.Map;
import java.util.Vector;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * Each remote access uses remaServer and objName, so one instance stays bound to a single node
 * MBean for its whole life. Device objects it creates receive this instance as their owning node.
 */
class NodeImpl implements Node {

    /**
     * Name of the remote node MBean that every attribute read and operation call in this class
     * targets.
     */
    private ObjectName objName;
    /**
     * Holds -1 until getPhysicalNumber first reads the remote value. If the remote value itself is
     * -1, it is read again on every call.
     */
    private int physNodeNo = -1;
    /**
     * Starts as null and is set by the first createNodeConfigClone call. Later calls reuse it
     * without another remote invocation.
     */
    private ObjectName nodeConfObjectName; // Clone of NodeConfig
    private MBeanServerConnection remaServer;
    /**
     * Owning database object, which supplies the session id, the per-node status lookup and the
     * wait for operation monitors.
     */
    private DatabaseImpl dbImpl;

    /**
     * Name of the node's TransServer MBean, filled in lazily by transName.
     */
    private ObjectName trans;

    /**
     * Only stores references and makes no remote call, so a wrong objName shows up at the first
     * getter or operation, not here.
     */
    public NodeImpl(MBeanServerConnection remaServer, ObjectName objName, DatabaseImpl dbImpl) {
	this.remaServer = remaServer;
	this.objName = objName;
	this.dbImpl = dbImpl;
	this.nodeConfObjectName = null;
    }

    /**
     * The first successful read is cached for the life of the object. getStatusNodesResult, getDRU
     * and both fallback paths therefore cost at most one remote read for this value.
     */
    public int getPhysicalNumber()
	throws MgtException {
	
	if (physNodeNo == -1) {
	    // The value is cast to Number, so any numeric wrapper returned by the MBean is accepted
	    // before being narrowed with intValue.
	    Number v = (Number)MgtServer.getAttribute(remaServer, objName, "PhysicalNumber");
	    physNodeNo = v.intValue();
	}
	
	return physNodeNo;
    }

    /**
     * Looks up this node's entry in the database-level status by physical number. Callers check
     * the result for null and keep the MBean value when there is none.
     */
    private StatusNodesResult getStatusNodesResult()
	throws MgtException {

	return dbImpl.getStatusNode(getPhysicalNumber());
    }

    public int getLogicalNumber()
	throws MgtException {
	    
	// The MBean value is preferred. A negative value triggers the fallback below.
	Number v = (Number)MgtServer.getAttribute(remaServer, objName, "LogicalNumber");

	// As a workaround, pick it up from the "StatusNodesResult"
	int logNo = v.intValue();
	// Example: the MBean reports -1 and the status entry reports 3, so 3 is returned. If there is
	// no status entry, -1 is returned unchanged.
	if (logNo < 0) {
	    StatusNodesResult ns = getStatusNodesResult();
	    if (ns != null) {
		logNo = ns.getLogicalNumber();
	    }
	}	    
	return logNo;
    }

    public int getMirrorNumber()
	throws MgtException {
	    
	// Same fallback as getLogicalNumber. A negative mirror number from the MBean is replaced by
	// the status entry's value when one exists.
	Number v = (Number)MgtServer.getAttribute(remaServer, objName, "MirrorNumber");
	
	// As a workaround, pick it up from the "StatusNodesResult"
	int mirrNo = v.intValue();
	if (mirrNo < 0) {
	    StatusNodesResult ns = getStatusNodesResult();
	    if (ns != null) {
		mirrNo = ns.getMirrorNumber();
	    }
	}		
	return mirrNo;
    }

    /**
     * Derived from the parity of the physical number: node 4 gives 0 and node 5 gives 1. Java's
     * remainder keeps the sign, so a negative physical number would give -1 or 0.
     */
    public int getDRU()
	throws MgtException {

	return getPhysicalNumber() % 2;
    }

    public String getHostName()
	throws MgtException {

        // Two remote reads: the node's Host attribute is itself an ObjectName, and the host name
        // is then read from that host MBean.
        ObjectName host = (ObjectName)MgtServer.getAttribute(remaServer, objName, "Host" );
	return (String)MgtServer.getAttribute(remaServer, host, "Hostname");
    }

    public NodeRole getRole()
	throws MgtException {
	// An unknown role is replaced by the status entry's role when there is one. Otherwise the
	// unknown value from the MBean is returned.
	NodeRole role = (NodeRole)MgtServer.getAttribute(remaServer, objName, "Role");
	// Compared by reference against the NodeRole.unknown constant.
	if (role == NodeRole.unknown) {
	    StatusNodesResult ns = getStatusNodesResult();
	    if (ns != null) {
		return ns.getRole();
	    }
	}	
	return role;
    }

    public NodeState getState()
	throws MgtException {
	// Same fallback as getRole, applied to NodeState.unknown.
	NodeState state = (NodeState)MgtServer.getAttribute(remaServer, objName, "State");
	if (state == NodeState.unknown) {
	    StatusNodesResult ns = getStatusNodesResult();
	    if (ns != null) {
		return ns.getState();
	    }
	}
	return state;
    }

    /**
     * Start a single HADB data node and wait for the operation to complete.
     */
    public void start() throws MgtException {

	// Null parameters and a null signature select the no-argument start operation. The call
	// returns the monitor that waitForOperationCompletion blocks on.
	ObjectName opMonitor = (ObjectName)MgtServer.invoke(remaServer, objName, "start", null, null);
	dbImpl.waitForOperationCompletion(opMonitor);	
    }

    /**
     * Start a single HADB data node and wait for the operation to complete.
     * @param level Specifies the level at which the node is to be started.
     */	
    public void start(NodeStartLevel level) throws MgtException {

	// The signature string must name the parameter's class exactly, so the MBean resolves the
	// start overload that takes a level rather than the no-argument one.
	ObjectName opMonitor = (ObjectName)MgtServer.invoke(remaServer, objName, "start",
	     new Object[] { level },
	     new String[] { "com.sun.hadb.mgt.NodeStartLevel" }
	     );
	
	dbImpl.waitForOperationCompletion(opMonitor);	
    }


    /**
     * Stop a single HADB data node and wait for the operation to complete.
     */	
    public void stop() throws MgtException {

	// Returns only after the remote stop operation's monitor reports completion.
	ObjectName opMonitor = (ObjectName)MgtServer.invoke(remaServer, objName, "stop", null, null);
	dbImpl.waitForOperationCompletion(opMonitor);	
    }

    /**
     * Stop a single HADB data node without repair and wait for the
     * operation to complete.
     */	
    public void stopNoRepair() throws MgtException {

	// A distinct remote operation from stop, waited on the same way.
	ObjectName opMonitor = (ObjectName)MgtServer.invoke(remaServer, objName, "stopNoRepair", null, null);
	dbImpl.waitForOperationCompletion(opMonitor);	
    }

    /**
     * Restart a single HADB data node and wait for the operation to complete.
     */
    public void restart() throws MgtException {

	// The config version is read and discarded before the restart is invoked. Any MgtException
	// from that read, such as a lost connection, aborts the method before the restart is sent.
	getConfigVersion();
	ObjectName opMonitor = (ObjectName)MgtServer.invoke(remaServer, objName, "restart", null, null);
	dbImpl.waitForOperationCompletion(opMonitor);
    }

    /**
     * Restart a single HADB data node and wait for the operation to complete.
     * @param level Specifies the level at which the node is to be started.
     */
    public void restart(NodeStartLevel level) throws MgtException {

	// Same preliminary config version read as the no-argument restart.
	getConfigVersion();
	// The level-taking restart is chosen by the NodeStartLevel signature, as with
	// start(NodeStartLevel).
	ObjectName opMonitor = (ObjectName)MgtServer.invoke(remaServer, objName, "restart",
	       new Object[] { level },
	       new String[] { "com.sun.hadb.mgt.NodeStartLevel" });

	dbImpl.waitForOperationCompletion(opMonitor);
    }

    /**
     * Initialize a data node and wait for the operation to complete.
     */
    public void initialize() throws MgtException {

	// Invokes the no-argument initialize operation and blocks until its monitor completes.
	ObjectName opMonitor =
            (ObjectName)MgtServer.invoke(remaServer, objName, "initialize", null, null);
	dbImpl.waitForOperationCompletion(opMonitor);
    }

    public void addBackupService(String backupDirectory)
        throws MgtException {

	String [] signature = new String [] { "java.lang.String" };
	String methodName = "addBackupService";

        // Checks that the MBean exposes this exact operation and signature before calling it. A
        // node that lacks it produces NOT_IMPLEMENTED instead of a failed remote invocation.
        if (MgtServer.hasOperation(remaServer, objName, methodName, signature)) {
	    ObjectName opMonitor =
		(ObjectName)MgtServer.invoke(remaServer, objName, methodName,
				       new Object[] {backupDirectory},
				       signature);
	    dbImpl.waitForOperationCompletion(opMonitor);
        } else {
            throw new MgtException(MgtException.NOT_IMPLEMENTED, "upgrade HADB");
        }
    }

    public void removeBackupService()
        throws MgtException {

	// A null signature makes the capability check and the invocation look for the no-argument form
	// of the operation.
	String [] signature = null;
	String methodName = "removeBackupService";

        if (MgtServer.hasOperation(remaServer, objName, methodName, signature)) {
	    ObjectName opMonitor =
		(ObjectName)MgtServer.invoke(remaServer, objName, methodName,
				       null,
				       signature);
	    dbImpl.waitForOperationCompletion(opMonitor);
        } else {
            throw new MgtException(MgtException.NOT_IMPLEMENTED, "upgrade HADB");
        }
    }

    public void setConfigVariables(Map variables)
        throws MgtException {

	String [] signature = new String [] { "java.util.Map" };
	// The remote operation name differs from this method's name, so the public API and the MBean
	// operation must be kept in sync by hand.
	String methodName = "setCfgVariables";

        // Same capability check as addBackupService, here for a single Map parameter.
        if (MgtServer.hasOperation(remaServer, objName, methodName, signature)) {
	    ObjectName opMonitor =
		(ObjectName)MgtServer.invoke(remaServer, objName, methodName,
				       new Object[] {variables},
				       signature);
	    dbImpl.waitForOperationCompletion(opMonitor);
        } else {
            throw new MgtException(MgtException.NOT_IMPLEMENTED, "upgrade HADB");
        }
    }

    public Map getConfigVariables()
	throws MgtException {

        // Checks that the attribute exists before reading it, so a node without it yields
        // NOT_IMPLEMENTED.
        if (MgtServer.hasAttribute(remaServer, objName, "CfgVariables" )) {
            return (Map)MgtServer.getAttribute(remaServer, objName, "CfgVariables" );
        } else {
            throw new MgtException(MgtException.NOT_IMPLEMENTED, "upgrade HADB");
        }
    }

    /**
     * Each of these four getters makes one remote read and casts the result to the expected type.
     * Exceptions from MgtServer propagate unchanged.
     */
    public BufferInformation getDataBufferInfo() throws MgtException {

	return (BufferInformation)MgtServer.getAttribute(remaServer, objName, "DataBufferPoolInfo");
    }

    public TupleLogInformation getTupleLogInfo() throws MgtException {

	return (TupleLogInformation)MgtServer.getAttribute(remaServer, objName, "TupleLogInfo");
    }

    public BufferInformation getInternalLogBufferInfo() throws MgtException {

	return (BufferInformation)MgtServer.getAttribute(remaServer, objName, "InternalLogBufferInfo");
    }

    public LockInformation getLockInformation() throws MgtException {

	return (LockInformation)MgtServer.getAttribute(remaServer, objName, "LockInformation");
    }

    /**
     * Returns the node's log device first, followed by the data devices in the MBean's order.
     * Example: two data devices give a Vector of three with the log device at index 0.
     */
    public Vector getDevices() throws MgtException {
	
	ObjectName[] dataDevs = (ObjectName[])MgtServer.getAttribute(remaServer, objName, "DataDevices");
	ObjectName nilog = (ObjectName)MgtServer.getAttribute(remaServer, objName, "NiLogDevice"); 

	Vector v = new Vector();
	v.add(new DeviceImpl(remaServer, nilog, DeviceType.nilogDevice, this));
	// Builds a wrapper for each data device ObjectName. No remote call is made per device here.
	for (int i=0; i<dataDevs.length; ++i) {
	    v.add(new DeviceImpl(remaServer, dataDevs[i], DeviceType.dataDevice, this));
	}

	return v;
    }

    /**
     * Unlike getDevices, this puts data devices first, then the nilog, noman and relalg devices.
     * Example: two data devices give five entries with the nilog device at index 2.
     */
    public Vector getAllDevices() throws MgtException {
	
	ObjectName[] dataDevs = (ObjectName[])MgtServer.getAttribute(remaServer, objName, "DataDevices");
	ObjectName nilog = (ObjectName)MgtServer.getAttribute(remaServer, objName, "NiLogDevice"); 
	// Fetched before the noman device but appended after it, so the order of the reads does not
	// decide the order in the Vector.
	ObjectName relalg  = (ObjectName)MgtServer.getAttribute(remaServer, objName, "RelalgDevice"); 
	ObjectName noman  = (ObjectName)MgtServer.getAttribute(remaServer, objName, "NomanDevice"); 
	
	Vector v = new Vector();
	for (int i=0; i<dataDevs.length; ++i) {
	    v.add(new DeviceImpl(remaServer, dataDevs[i], DeviceType.dataDevice, this));
	}
	v.add(new DeviceImpl(remaServer, nilog, DeviceType.nilogDevice, this));
	v.add(new DeviceImpl(remaServer, noman, DeviceType.nomanDevice, this));
	v.add(new DeviceImpl(remaServer, relalg, DeviceType.relalgDevice, this));

	return v;
    }

    /**
     * Each single-device getter reads one ObjectName attribute and wraps it with the matching
     * DeviceType and this node as owner.
     */
    public Device getRelAlgDevice()
	throws MgtException {

	ObjectName devObjName = (ObjectName)MgtServer.getAttribute(remaServer, objName, "RelalgDevice"); 
	return new DeviceImpl(remaServer, devObjName, DeviceType.relalgDevice, this);
    }

    public Device getNilogDevice()
	throws MgtException {

	ObjectName devObjName = (ObjectName)MgtServer.getAttribute(remaServer, objName, "NiLogDevice"); 
	return new DeviceImpl(remaServer, devObjName, DeviceType.nilogDevice, this);    
    }

    public Device getNoManDevice()
	throws MgtException {

	ObjectName devObjName = (ObjectName)MgtServer.getAttribute(remaServer, objName, "NomanDevice"); 
	return new DeviceImpl(remaServer, devObjName, DeviceType.nomanDevice, this);    
    }

    /**
     * Matches deviceno against each device's own reported number, not its array index. Returns
     * null when no data device matches.
     */
    public Device getDataDevice(int deviceno)
	throws MgtException {

	ObjectName[] devObjNames = (ObjectName[])MgtServer.getAttribute(remaServer, objName, "DataDevices"); 
	for (int i=0; i<devObjNames.length; ++i) {
	    // A wrapper is built for every candidate until a match is found, so the cost of the search
	    // grows with the number of data devices.
	    Device dev = new DeviceImpl(remaServer, devObjNames[i], DeviceType.dataDevice, this);
	    if (dev.getDeviceNumber() == deviceno) return dev;
	}
	return null;
    }


    public long getDeviceUsage() throws MgtException {	
	throw new MgtException(MgtException.NOT_IMPLEMENTED);
    }

    /**
     * The remote clone is created only once per NodeImpl, tagged with the database session id.
     * Every later call returns the same cached ObjectName.
     */
    private ObjectName createNodeConfigClone()
	throws MgtException {
	
        if (nodeConfObjectName == null) {
	    nodeConfObjectName = (ObjectName)MgtServer.invoke(remaServer, objName, 
			"createNodeConfigClone", 
                        new Object[]{dbImpl.getSessionId()},
                        new String[]{"java.lang.String"});
        }
        return nodeConfObjectName;
    }

    public NodeConfig cloneConfiguration()
        throws MgtException {

	// Each call returns a new NodeConfigImpl, but all of them wrap the same remote clone created
	// by createNodeConfigClone.
	return new NodeConfigImpl(createNodeConfigClone(), remaServer, dbImpl.getSessionId());
    }

    public int getConfigVersion() throws MgtException {
	
	// Also read by both restart methods before they invoke the remote restart.
	Number v = (Number)MgtServer.getAttribute(remaServer, objName, "ConfigVersion");
	return v.intValue();
    }

    /**
     * Reads the TransServer attribute once and caches the ObjectName for later calls.
     */
    private ObjectName transName()
	throws MgtException {
	
	if (trans == null) {
	    trans = (ObjectName)MgtServer.getAttribute(remaServer, objName, "TransServer"); 
	}
	return trans;
    }

    /**
     * Lost-connection and internal errors pass through unchanged. Any other MgtException is
     * wrapped in InternalMgtException with the original as its cause, so callers see only those
     * two kinds. The getters below follow the same pattern.
     */
    public int getInternalLogBufferSize() throws MgtException {
	    try {
		// The remote attribute name differs in case from this method's name ("Logbuffer").
		return ((Number)MgtServer.getAttribute(remaServer, objName, "InternalLogbufferSize")).intValue();
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
    }
    /**
     * Same exception mapping as getInternalLogBufferSize, applied to the TakeoverTime attribute.
     */
    public int getTakeoverTime() throws MgtException  {
	    try {
		return ((Number)MgtServer.getAttribute(remaServer, objName, "TakeoverTime")).intValue();
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
    }
    /**
     * One remote read, narrowed to int with the standard exception mapping.
     */
    public int getDataBufferPoolSize() throws MgtException  {
	    try {
		return ((Number)MgtServer.getAttribute(remaServer, objName, "DataBufferPoolSize")).intValue();
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
    }
    /**
     * Same pattern as the getters above, for the MaxTables attribute.
     */
    public int getMaxTables() throws MgtException  {
	    try {
		return ((Number)MgtServer.getAttribute(remaServer, objName, "MaxTables")).intValue();
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
    }
    public int getStartRepairDelay() throws MgtException  {
	    try {
		return ((Number)MgtServer.getAttribute(remaServer, objName, "StartRepairDelay")).intValue();
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
    }
    /**
     * The attribute is named "LogbufferSize", not "LogBufferSize".
     */
    public int getLogBufferSize() throws MgtException  {
	    try {
		return ((Number)MgtServer.getAttribute(remaServer, objName, "LogbufferSize")).intValue();
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
    }
    public int getNumberOfLocks() throws MgtException  {
	    try {
		return ((Number)MgtServer.getAttribute(remaServer, objName, "NumberOfLocks")).intValue();
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
    }
    /**
     * Also used by getSqlServerPort to compute the SQL port.
     */
    public int getPortBase() throws MgtException {
	    try {
		return ((Number)MgtServer.getAttribute(remaServer, objName, "Portbase")).intValue();
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
    }
    /**
     * Sums the port base with the SQL server's offset. Example: base 15200 and offset 5 give
     * 15205. Only the getPortBase read uses the exception mapping; the two reads here let
     * MgtServer's exceptions through unchanged.
     */
    public int getSqlServerPort() throws MgtException {
	ObjectName sqlServer = (ObjectName)MgtServer.getAttribute(remaServer, objName, "SQLServer");
	Number sqlServerOffset = (Number)MgtServer.getAttribute(remaServer, sqlServer, "PortOffset");
	return getPortBase() + sqlServerOffset.intValue();
    }
    /**
     * Same exception mapping as the other scalar getters.
     */
    public int getNumberOfSessions() throws MgtException {
	    try {
		return ((Number)MgtServer.getAttribute(remaServer, objName, "NumberOfSessions")).intValue();
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
    }
    public int getEagerSessionThreshold() throws MgtException {
	    try {
		return ((Number)MgtServer.getAttribute(remaServer, objName, "EagerSessionThreshold")).intValue();
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
    }
    public int getEagerSessionTimeout() throws MgtException {
	    try {
		return ((Number)MgtServer.getAttribute(remaServer, objName, "EagerSessionTimeout")).intValue();
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
    }
    /**
     * Same pattern, for the SessionTimeout attribute.
     */
    public int getSessionTimeout() throws MgtException {
	    try {
		return ((Number)MgtServer.getAttribute(remaServer, objName, "SessionTimeout")).intValue();
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
    }
     /**
      * The remote attribute is "RelalgDeviceSize", spelled differently from the method name.
      */
     public int getRelAlgDeviceSize() throws MgtException {
	    try {
		return ((Number)MgtServer.getAttribute(remaServer, objName, "RelalgDeviceSize")).intValue();
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
     }
     /**
      * Also declares AttributeNotHomogeneousException, which the catch below lets through so
      * callers can handle it separately from other failures.
      */
     public String getDevicePath() throws AttributeNotHomogeneousException, MgtException {
	    try {
		return (String)MgtServer.getAttribute(remaServer, objName, "DevicePath");
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		// Must be tested inside the MgtException catch before wrapping, or this exception type
		// would be hidden inside an InternalMgtException.
		if (e instanceof AttributeNotHomogeneousException) {
		    throw (AttributeNotHomogeneousException) e;
		}
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
     }
     public String getDevicePathDefault() throws MgtException {
	    try {
		return (String)MgtServer.getAttribute(remaServer, objName, "DevicePathDefault");
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
     }
     /**
      * Counts the data device ObjectNames with a single remote read and no exception mapping. An
      * empty array gives 0.
      */
     public int getNumberOfDataDevices() throws MgtException {
	 ObjectName[] dataDevs = (ObjectName[])MgtServer.getAttribute(remaServer, objName, "DataDevices");
	 return dataDevs.length;
     }
     /**
      * Same AttributeNotHomogeneousException pass-through as getDevicePath, for an int-valued
      * attribute.
      */
     public int getDataDeviceSize() throws AttributeNotHomogeneousException, MgtException {
	    try {
		return ((Number)MgtServer.getAttribute(remaServer, objName, "DataDeviceSize")).intValue();
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		if (e instanceof AttributeNotHomogeneousException) {
		    throw (AttributeNotHomogeneousException) e;
		}
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
     }
     /**
      * Only the plain exception mapping applies here, with no pass-through of
      * AttributeNotHomogeneousException.
      */
     public int getDataDeviceSizeDefault() throws MgtException {
	    try {
		return ((Number)MgtServer.getAttribute(remaServer, objName, "DataDeviceSizeDefault")).intValue();
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
     }
     /**
      * Returns the HistoryPath string as read, with the standard exception mapping.
      */
     public String getHistoryPath() throws MgtException {
	    try {
		return (String)MgtServer.getAttribute(remaServer, objName, "HistoryPath");
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
     }
     public int getEventBufferSize() throws MgtException {
	    try {
		return ((Number)MgtServer.getAttribute(remaServer, objName, "EventBufferSize")).intValue();
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
     }
     /**
      * The attribute is cast to Boolean and unboxed, unlike the Number-based getters above.
      */
     public boolean getConnectionTrace() throws MgtException {
	    try {
		return ((Boolean)MgtServer.getAttribute(remaServer, objName, "ConnectionTrace")).booleanValue();
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
    	}
     /**
      * The attribute is named "SqlTraceMode", different in case from the method name.
      */
     public String getSQLTraceMode() throws MgtException {
	    try {
		return (String)MgtServer.getAttribute(remaServer, objName, "SqlTraceMode");
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
    	}
        /**
         * Boolean attribute, unboxed as in getConnectionTrace.
         */
        public boolean getCoreFile() throws MgtException {
	    try {
		return ((Boolean)MgtServer.getAttribute(remaServer, objName, "CoreFile")).booleanValue();
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
    	}
        /**
         * The syslog getters read the "Syslog"-prefixed attributes, which differ in case from the
         * method names.
         */
        public String getSysLogPrefix() throws MgtException {
	    try {
		return (String)MgtServer.getAttribute(remaServer, objName, "SyslogPrefix");
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
    	}
        public String getSysLogFacility() throws MgtException {
	    try {
		return (String)MgtServer.getAttribute(remaServer, objName, "SyslogFacility");
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
    	}
        public String getSysLogLevel() throws MgtException {
	    try {
		return (String)MgtServer.getAttribute(remaServer, objName, "SyslogLevel");
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
    	}
        /**
         * Last of the scalar getters, with the same exception mapping as getInternalLogBufferSize.
         */
        public int getStatInterval() throws MgtException {
	    try {
		return ((Number)MgtServer.getAttribute(remaServer, objName, "StatInterval")).intValue();
	    }
	    catch (LostConnectionException e) {
		throw e;
	    }
	    catch (InternalMgtException e) {
		throw e;
   	    }
	    catch (MgtException e) {
		throw new InternalMgtException("Unexpected MgtException type", e);
	    }
    	}
}
