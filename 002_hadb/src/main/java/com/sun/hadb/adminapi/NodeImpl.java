/*
 * Presents one database node, reached as a management bean over an MBeanServerConnection, through
 * the Node interface. The constructor reads the physical number, port base and host once; most
 * other getters read a bean attribute live through AdminApiServer. Nearly every remote call
 * handles errors the same way: a MgtException goes to HADBExceptionMapper, an MAException caused
 * by InstanceNotFoundException becomes DatabaseDeletedException, and any other MAException is
 * rethrown. When the bean reports no usable config version, logical number, role or state, the
 * getter falls back to the database's status-node result for this physical number. The start,
 * stop, restart and initialize operations wrap the object name the bean returns in an
 * OperationMonitorImpl for the caller to follow.
 */
package com.sun.hadb.adminapi;

import com.sun.hadb.mgt.BufferInformation;
import com.sun.hadb.mgt.LockInformation;
import com.sun.hadb.mgt.MgtException;
import com.sun.hadb.mgt.NodeRole;
import com.sun.hadb.mgt.NodeStartLevel;
import com.sun.hadb.mgt.NodeState;
import com.sun.hadb.mgt.StatusNodesResult;
import com.sun.hadb.mgt.TupleLogInformation;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

class NodeImpl implements Node {

  public int getPhysicalNumber() {
    return physicalNodeNo;
  }

  public DomainMember getDomainMember() {
    return this.domainMember;
  }

  /**
   * Caches the list on first success. If the domain member reports exactly one interface, that
   * list is used as is; otherwise the list is rebuilt from the node's own HostInterfaces
   * attribute. If that read fails before the list is built, a warning is logged, null is returned,
   * and the next call tries again.
   */
  public List<InetAddress> getInterfaces() {
    if (this.interfaces == null) {
      this.interfaces = this.domainMember.getInterfaces();
      // Zero or several host interfaces mean the host list alone does not give this node's
      // addresses.
      if (this.interfaces.size() != 1) {
        this.interfaces = null;
        try {
          initializeInterfaces();
        } catch (HADBException he) {
          logger.log(Level.WARNING, "initializeinterfaces", he);
        } catch (MgtException mgte) {
          logger.log(Level.WARNING, "initializeinterfaces", mgte);
        }
      }
    }
    return this.interfaces;
  }

  /**
   * Reads the HostInterfaces object names from the node bean, or from the node's config bean when
   * the node bean lacks that attribute. It then reads each name's Address string through the
   * connection that supplied the names and resolves it to an InetAddress. An address that cannot
   * be resolved is logged and skipped.
   */
  private void initializeInterfaces() throws LostConnectionException, DatabaseDeletedException, ConfigDeletedException, MAException, MgtException {
    ObjectName[] hostInterfaces = null;

    MBeanServerConnection connection = this.serverConnection;
    try {
      hostInterfaces = (ObjectName[]) AdminApiServer.getAttribute(connection,
              this.nodeObjectName, "HostInterfaces");
    } catch (MAException mae) {

      if (mae.getCause() instanceof AttributeNotFoundException) {
        // The node bean lacks the attribute; read it from the node's config instead
        List<NodeConfig> domainDBNodes = this.databaseImpl.getDatabaseConfig().getNodeConfigs();

        // Relies on the database config listing node configs so that index N is physical node N.
        NodeConfigImpl dbNode = (NodeConfigImpl) domainDBNodes.get(this.physicalNodeNo);

        hostInterfaces = (ObjectName[]) AdminApiServer.getAttribute(dbNode.connection,
                dbNode.configObjectName, "HostInterfaces");

        // The interface names came from the config bean's server, so the Address reads below must
        // use that same connection.
        connection = dbNode.connection;
      } else {

        // Any other failure propagates, so getInterfaces logs it and leaves the cache empty.
        throw mae;
      }
    }

    // The field is set before the loop, so an exception thrown by an Address read leaves the
    // addresses resolved so far in place.
    this.interfaces = new LinkedList<InetAddress>();
    for (ObjectName hostInterface : hostInterfaces) {
      String address = (String) AdminApiServer.getAttribute(connection, hostInterface, "Address");
      try {
        // For a literal IP string, getByName only parses the text and does no lookup.
        interfaces.add(InetAddress.getByName(address));
      } catch (UnknownHostException e) {

        logger.warning("Couldn't get InetAddress for '" + address + "', this shouldn't happen as it is a valid IP address");
      }
    }
  }

  public int getPortBase() {
    return this.portbase;
  }

  /**
   * Returns the bean's ConfigVersion. If the mapper returns without throwing, or the bean reports
   * a negative value, the status-node result is used instead. For example, a bean value of -1 plus
   * an available status result gives that result's version; with no status result the method
   * returns -1.
   */
  public int getConfigVersion() throws LostConnectionException, MAException, DatabaseDeletedException {
    int cfgver = -1;
    try {
      Integer i = (Integer) AdminApiServer.getAttribute(this.serverConnection, this.nodeObjectName, "ConfigVersion");
      cfgver = i.intValue();
    } catch (MgtException mgte) {
      HADBExceptionMapper.mapDatabaseGetException(mgte);
    } catch (MAException mae) {
      if (mae.getCause() instanceof InstanceNotFoundException) {
        throw new DatabaseDeletedException(this.databasename, mae);
      }
      throw mae;
    }
    if (cfgver < 0) {
      StatusNodesResult snr = getStatusNodesResult();
      if (snr != null) {
        cfgver = snr.getCfgVersion();
      }
    }
    return cfgver;
  }

  /**
   * Same pattern as getConfigVersion, applied to LogicalNumber: a negative value falls back to the
   * status-node result, and -1 is returned if neither source gives a number.
   */
  public int getLogicalNumber() throws LostConnectionException, MAException, DatabaseDeletedException {
    int logno = -1;
    try {
      Integer tmp = (Integer) AdminApiServer.getAttribute(this.serverConnection, this.nodeObjectName, "LogicalNumber");
      logno = tmp.intValue();
    } catch (MgtException mgte) {
      HADBExceptionMapper.mapDatabaseGetException(mgte);
    } catch (MAException mae) {
      if (mae.getCause() instanceof InstanceNotFoundException) {
        throw new DatabaseDeletedException(this.databasename, mae);
      }
      throw mae;
    }
    if (logno < 0) {
      StatusNodesResult snr = getStatusNodesResult();
      if (snr != null) {
        logno = snr.getLogicalNumber();
      }
    }
    return logno;
  }

  /**
   * Uses the bean's Mirror attribute, falling back to the database's mirror lookup by physical
   * number, and returns null when neither names a mirror. Each call builds a new NodeImpl, which
   * does its own remote reads, and it shares this node's connection and domain.
   */
  public Node getMirrorNode() throws LostConnectionException, MAException, DatabaseDeletedException {
    Node mirrornode = null;
    try {
      ObjectName mirrorNodeObjectName = (ObjectName) AdminApiServer.getAttribute(this.serverConnection, this.nodeObjectName, "Mirror");

      if (mirrorNodeObjectName == null) {
        mirrorNodeObjectName = this.databaseImpl.getMirrorObjectName(this.physicalNodeNo);
        if (mirrorNodeObjectName == null) {
          return null;
        }
      }

      mirrornode = new NodeImpl(mirrorNodeObjectName, this.serverConnection, this.domain, this.databaseImpl);
    } catch (MgtException mgte) {
      HADBExceptionMapper.mapDatabaseGetException(mgte);
    } catch (MAException mae) {
      if (mae.getCause() instanceof InstanceNotFoundException) {
        throw new DatabaseDeletedException(this.databasename, mae);
      }
      throw mae;
    }
    return mirrornode;
  }

  /**
   * Has no status-node fallback, so -1 is returned only if the mapper returns without throwing.
   */
  public int getDruNumber() throws LostConnectionException, MAException, DatabaseDeletedException {
    int dru = -1;
    try {
      Integer tmp = (Integer) AdminApiServer.getAttribute(this.serverConnection, this.nodeObjectName, "DruNo");
      dru = tmp.intValue();
    } catch (MgtException mgte) {
      HADBExceptionMapper.mapDatabaseGetException(mgte);
    } catch (MAException mae) {
      if (mae.getCause() instanceof InstanceNotFoundException) {
        throw new DatabaseDeletedException(this.databasename, mae);
      }
      throw mae;
    }
    return dru;
  }

  /**
   * A null or unknown role from the bean is replaced by the status-node role when one is
   * available; otherwise the bean's value is returned.
   */
  public NodeRole getNodeRole() throws LostConnectionException, MAException, DatabaseDeletedException {
    NodeRole role = null;
    try {
      role = (NodeRole) AdminApiServer.getAttribute(this.serverConnection, this.nodeObjectName, "Role");
    } catch (MgtException mgte) {
      HADBExceptionMapper.mapDatabaseGetException(mgte);
    } catch (MAException mae) {
      if (mae.getCause() instanceof InstanceNotFoundException) {
        throw new DatabaseDeletedException(this.databasename, mae);
      }
      throw mae;
    }
    if ((role == null) || (role == NodeRole.unknown)) {
      StatusNodesResult snr = getStatusNodesResult();
      if (snr != null) {
        role = snr.getRole();
      }
    }
    return role;
  }

  /**
   * Same fallback as getNodeRole: a null or unknown state is taken from the status-node result
   * when one exists.
   */
  public NodeState getNodeState() throws LostConnectionException, MAException, DatabaseDeletedException {
    NodeState state = null;
    try {
      state = (NodeState) AdminApiServer.getAttribute(this.serverConnection, this.nodeObjectName, "State");
    } catch (MgtException mgte) {
      HADBExceptionMapper.mapDatabaseGetException(mgte);
    } catch (MAException mae) {
      if (mae.getCause() instanceof InstanceNotFoundException) {
        throw new DatabaseDeletedException(this.databasename, mae);
      }
      throw mae;
    }
    if ((state == null) || (state == NodeState.unknown)) {
      StatusNodesResult snr = getStatusNodesResult();
      if (snr != null) {
        state = snr.getState();
      }
    }
    return state;
  }

  /**
   * Any failure is swallowed and reported as null. Callers then keep the bean's value.
   */
  private StatusNodesResult getStatusNodesResult() {
    try {
      return this.databaseImpl.getStatusNode(this.physicalNodeNo);
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * Defaults to the autostart level.
   */
  public OperationMonitor start() throws LostConnectionException, MAException, DatabaseDeletedException, MANotRunningException, RepositoryNotWritableException {
    return start(NodeStartLevel.autostart);
  }

  /**
   * A null level is rejected before any remote call. The signature passed to invoke is the level's
   * runtime class name.
   */
  public OperationMonitor start(NodeStartLevel level) throws LostConnectionException, MAException, DatabaseDeletedException, MANotRunningException, RepositoryNotWritableException {
    if (level == null) {
      throw new NullPointerException("level");
    }

    OperationMonitor opmon = null;
    try {
      ObjectName opmonObjectName = (ObjectName) AdminApiServer.invoke(this.serverConnection, this.nodeObjectName, "start", new Object[]{level}, new String[]{level.getClass().getName()});

      opmon = new OperationMonitorImpl(opmonObjectName, this.serverConnection);
    } catch (MgtException mgte) {
      HADBExceptionMapper.mapNodeOperationException(mgte);
    } catch (MAException mae) {
      if (mae.getCause() instanceof InstanceNotFoundException) {
        throw new DatabaseDeletedException(this.databasename, mae);
      }
      throw mae;
    }
    return opmon;
  }

  /**
   * Passing true invokes "stop", and passing false invokes "stopNoRepair".
   */
  public OperationMonitor stop(boolean repair) throws LostConnectionException, MAException, DatabaseDeletedException, MANotRunningException, MirrorNodeNotAvailableException, RepositoryNotWritableException {
    String opname = repair ? "stop" : "stopNoRepair";

    OperationMonitor opmon = null;
    try {
      ObjectName opmonObjectName = (ObjectName) AdminApiServer.invoke(this.serverConnection, this.nodeObjectName, opname, new Object[0], new String[0]);

      opmon = new OperationMonitorImpl(opmonObjectName, this.serverConnection);
    } catch (MgtException mgte) {
      // This error code is checked before the general mapping, so the caller gets the specific
      // exception carrying this node's physical number.
      if (mgte.getErrorCode() == MgtException.MIRROR_NODE_NOT_AVAILABLE) {
        throw new MirrorNodeNotAvailableException(this.physicalNodeNo);
      }

      HADBExceptionMapper.mapNodeAvailOperationException(mgte);
    } catch (MAException mae) {
      if (mae.getCause() instanceof InstanceNotFoundException) {
        throw new DatabaseDeletedException(this.databasename, mae);
      }
      throw mae;
    }
    return opmon;
  }

  /**
   * Defaults to the autostart level.
   */
  public OperationMonitor restart() throws LostConnectionException, MAException, DatabaseDeletedException, MANotRunningException, MirrorNodeNotAvailableException, RepositoryNotWritableException {
    return restart(NodeStartLevel.autostart);
  }

  /**
   * Failures are mapped with mapNodeAvailOperationException, as in stop and initialize, whereas
   * start uses mapNodeOperationException.
   */
  public OperationMonitor restart(NodeStartLevel level) throws LostConnectionException, MAException, DatabaseDeletedException, MANotRunningException, MirrorNodeNotAvailableException, RepositoryNotWritableException {
    if (level == null) {
      throw new NullPointerException("level");
    }

    OperationMonitor opmon = null;
    try {
      ObjectName opmonObjectName = (ObjectName) AdminApiServer.invoke(this.serverConnection, this.nodeObjectName, "restart", new Object[]{level}, new String[]{level.getClass().getName()});

      opmon = new OperationMonitorImpl(opmonObjectName, this.serverConnection);
    } catch (MgtException mgte) {
      HADBExceptionMapper.mapNodeAvailOperationException(mgte);
    } catch (MAException mae) {
      if (mae.getCause() instanceof InstanceNotFoundException) {
        throw new DatabaseDeletedException(this.databasename, mae);
      }
      throw mae;
    }
    return opmon;
  }

  /**
   * Invokes the bean's parameterless "initialize" operation and returns a monitor for it.
   */
  public OperationMonitor initialize() throws LostConnectionException, MAException, DatabaseDeletedException, MANotRunningException, MirrorNodeNotAvailableException, RepositoryNotWritableException {
    OperationMonitor opmon = null;
    try {
      ObjectName opmonObjectName = (ObjectName) AdminApiServer.invoke(this.serverConnection, this.nodeObjectName, "initialize", new Object[0], new String[0]);

      opmon = new OperationMonitorImpl(opmonObjectName, this.serverConnection);
    } catch (MgtException mgte) {
      HADBExceptionMapper.mapNodeAvailOperationException(mgte);
    } catch (MAException mae) {
      if (mae.getCause() instanceof InstanceNotFoundException) {
        throw new DatabaseDeletedException(this.databasename, mae);
      }
      throw mae;
    }
    return opmon;
  }

  /**
   * A spare node returns null. A node in any state other than running throws
   * InvalidNodeStateException carrying that state. Only a running non-spare node has its
   * DataBufferPoolInfo read, which makes three remote reads in all.
   */
  public BufferInformation getDataBufferInfo() throws LostConnectionException, MAException, DatabaseDeletedException, InvalidNodeStateException {
    BufferInformation bufferInfo = null;
    try {

      // The spare check comes first, so a spare node returns null whatever its state.
      if (getNodeRole() == NodeRole.spare) {
        return null;
      }

      NodeState currState = getNodeState();
      if (currState != NodeState.running) {
        throw new InvalidNodeStateException(currState);
      }

      bufferInfo = (BufferInformation) AdminApiServer.getAttribute(this.serverConnection, this.nodeObjectName, "DataBufferPoolInfo");
    } catch (MgtException e) {
      HADBExceptionMapper.mapNodeGetException(e);
    } catch (MAException mae) {
      if (mae.getCause() instanceof InstanceNotFoundException) {
        throw new DatabaseDeletedException(this.databasename, mae);
      }
      throw mae;
    }
    return bufferInfo;
  }

  /**
   * Same guards as getDataBufferInfo: null for a spare node, an exception if not running,
   * otherwise the TupleLogInfo attribute.
   */
  public TupleLogInformation getTupleLogInfo() throws LostConnectionException, MAException, DatabaseDeletedException, InvalidNodeStateException {
    TupleLogInformation tupleLogInfo = null;
    try {

      if (getNodeRole() == NodeRole.spare) {
        return null;
      }

      NodeState currState = getNodeState();
      if (currState != NodeState.running) {
        throw new InvalidNodeStateException(currState);
      }

      tupleLogInfo = (TupleLogInformation) AdminApiServer.getAttribute(this.serverConnection, this.nodeObjectName, "TupleLogInfo");
    } catch (MgtException e) {
      HADBExceptionMapper.mapNodeGetException(e);
    } catch (MAException mae) {
      if (mae.getCause() instanceof InstanceNotFoundException) {
        throw new DatabaseDeletedException(this.databasename, mae);
      }
      throw mae;
    }
    return tupleLogInfo;
  }

  /**
   * Same guards again, then reads InternalLogBufferInfo.
   */
  public BufferInformation getInternalLogBufferInfo() throws LostConnectionException, MAException, DatabaseDeletedException, InvalidNodeStateException {
    BufferInformation bufferInfo = null;
    try {

      if (getNodeRole() == NodeRole.spare) {
        return null;
      }

      NodeState currState = getNodeState();
      if (currState != NodeState.running) {
        throw new InvalidNodeStateException(currState);
      }

      bufferInfo = (BufferInformation) AdminApiServer.getAttribute(this.serverConnection, this.nodeObjectName, "InternalLogBufferInfo");
    } catch (MgtException e) {
      HADBExceptionMapper.mapNodeGetException(e);
    } catch (MAException mae) {
      if (mae.getCause() instanceof InstanceNotFoundException) {
        throw new DatabaseDeletedException(this.databasename, mae);
      }
      throw mae;
    }
    return bufferInfo;
  }

  /**
   * Same guards again, then reads LockInformation.
   */
  public LockInformation getLockInformation() throws LostConnectionException, MAException, DatabaseDeletedException, InvalidNodeStateException {
    LockInformation lockInfo = null;
    try {

      if (getNodeRole() == NodeRole.spare) {
        return null;
      }

      NodeState currState = getNodeState();
      if (currState != NodeState.running) {
        throw new InvalidNodeStateException(currState);
      }

      lockInfo = (LockInformation) AdminApiServer.getAttribute(this.serverConnection, this.nodeObjectName, "LockInformation");
    } catch (MgtException e) {
      HADBExceptionMapper.mapNodeGetException(e);
    } catch (MAException mae) {
      if (mae.getCause() instanceof InstanceNotFoundException) {
        throw new DatabaseDeletedException(this.databasename, mae);
      }
      throw mae;
    }
    return lockInfo;
  }

  /**
   * Wraps the object name in the RelalgDevice attribute. Returns null only if the mapper returns
   * without throwing.
   */
  public RelalgDevice getRelAlgDevice() throws LostConnectionException, MAException, DatabaseDeletedException {
    ObjectName deviceObjName = null;
    RelalgDevice device = null;
    try {
      deviceObjName = (ObjectName) AdminApiServer.getAttribute(this.serverConnection, this.nodeObjectName, "RelalgDevice");

      device = new RelalgDeviceImpl(deviceObjName, this.serverConnection);
    } catch (MgtException mgte) {
      HADBExceptionMapper.mapDatabaseGetException(mgte);
    } catch (MAException mae) {
      if (mae.getCause() instanceof InstanceNotFoundException) {
        throw new DatabaseDeletedException(this.databasename, mae);
      }
      throw mae;
    }
    return device;
  }

  /**
   * Wraps the object name found in the NiLogDevice attribute.
   */
  public NodeInternalLogDevice getNodeInternalLogDevice() throws LostConnectionException, MAException, DatabaseDeletedException {
    ObjectName deviceObjName = null;
    NodeInternalLogDevice device = null;
    try {
      deviceObjName = (ObjectName) AdminApiServer.getAttribute(this.serverConnection, this.nodeObjectName, "NiLogDevice");

      device = new NodeInternalLogDeviceImpl(deviceObjName, this.serverConnection);
    } catch (MgtException mgte) {
      HADBExceptionMapper.mapDatabaseGetException(mgte);
    } catch (MAException mae) {
      if (mae.getCause() instanceof InstanceNotFoundException) {
        throw new DatabaseDeletedException(this.databasename, mae);
      }
      throw mae;
    }
    return device;
  }

  /**
   * Wraps the object name found in the NomanDevice attribute.
   */
  public NomanDevice getNomanDevice() throws LostConnectionException, MAException, DatabaseDeletedException {
    ObjectName deviceObjName = null;
    NomanDevice device = null;
    try {
      deviceObjName = (ObjectName) AdminApiServer.getAttribute(this.serverConnection, this.nodeObjectName, "NomanDevice");

      device = new NomanDeviceImpl(deviceObjName, this.serverConnection);
    } catch (MgtException mgte) {
      HADBExceptionMapper.mapDatabaseGetException(mgte);
    } catch (MAException mae) {
      if (mae.getCause() instanceof InstanceNotFoundException) {
        throw new DatabaseDeletedException(this.databasename, mae);
      }
      throw mae;
    }
    return device;
  }

  /**
   * Reads the whole DataDevices array on each call and indexes into it. With two devices, numbers
   * 0 and 1 are valid and 2 or -1 throws InvalidDeviceNumberException.
   */
  public DataDevice getDataDevice(int deviceno) throws LostConnectionException, MAException, InvalidDeviceNumberException, DatabaseDeletedException {
    ObjectName[] devicesObjNames = null;
    DataDevice device = null;
    try {
      devicesObjNames = (ObjectName[]) AdminApiServer.getAttribute(this.serverConnection, this.nodeObjectName, "DataDevices");

      if ((deviceno < 0) || (deviceno >= devicesObjNames.length)) {
        throw new InvalidDeviceNumberException(deviceno);
      }
      device = new DataDeviceImpl(devicesObjNames[deviceno], this.serverConnection);
    } catch (MgtException mgte) {
      HADBExceptionMapper.mapDatabaseGetException(mgte);
    } catch (MAException mae) {
      if (mae.getCause() instanceof InstanceNotFoundException) {
        throw new DatabaseDeletedException(this.databasename, mae);
      }
      throw mae;
    }
    return device;
  }

  /**
   * Returns one wrapper per device name, in the bean's order. The list is empty if the bean lists
   * no devices, or if the mapper returns without throwing.
   */
  public List<DataDevice> getDataDevices() throws LostConnectionException, MAException, DatabaseDeletedException {
    List<DataDevice> dataDevices = new ArrayList<DataDevice>();

    try {
      ObjectName[] devicesObjNames = (ObjectName[]) AdminApiServer.getAttribute(this.serverConnection, this.nodeObjectName, "DataDevices");
      for (ObjectName devObjName : devicesObjNames) {
        dataDevices.add(new DataDeviceImpl(devObjName, this.serverConnection));
      }
    } catch (MgtException mgte) {
      HADBExceptionMapper.mapDatabaseGetException(mgte);
    } catch (MAException mae) {
      if (mae.getCause() instanceof InstanceNotFoundException) {
        throw new DatabaseDeletedException(this.databasename, mae);
      }
      throw mae;
    }
    return dataDevices;
  }

  /**
   * Reads the physical number, port base and host once at construction. Later changes to these on
   * the bean are not seen by this object.
   */
  public NodeImpl(ObjectName nodeObjectName, MBeanServerConnection connection, ManagementDomainImpl domain, DatabaseImpl databaseImpl) throws LostConnectionException, DatabaseDeletedException, MAException {
    this.nodeObjectName = nodeObjectName;
    this.serverConnection = connection;
    this.domain = domain;
    this.databaseImpl = databaseImpl;
    try {
      Integer physicalno = (Integer) AdminApiServer.getAttribute(this.serverConnection, this.nodeObjectName, "PhysicalNumber");
      this.physicalNodeNo = physicalno.intValue();

      Integer base = (Integer) AdminApiServer.getAttribute(serverConnection, this.nodeObjectName, "Portbase");
      this.portbase = base.intValue();

      ObjectName hostObjectName = (ObjectName) AdminApiServer.getAttribute(this.serverConnection, this.nodeObjectName, "Host");

      this.domainMember = new DomainMemberImpl(hostObjectName, this.serverConnection, domain);

      this.databasename = databaseImpl.getDatabaseName();
    } catch (MgtException mgte) {
      HADBExceptionMapper.mapException(mgte);
      // Throwing after the mapper ensures the constructor never completes with final fields unset,
      // even when the mapper returns normally.
      throw new MAException(mgte);
    }
  }

  /**
   * Target of every attribute read and operation invoked by this class.
   */
  private final ObjectName nodeObjectName;
  private final MBeanServerConnection serverConnection;
  private final int portbase;
  /**
   * Key into both the database's status-node results and its list of node configs.
   */
  private final int physicalNodeNo;
  private final DomainMember domainMember;
  private final ManagementDomainImpl domain;
  /**
   * Carried by every DatabaseDeletedException this class throws.
   */
  private final String databasename;
  /**
   * Null until getInterfaces succeeds, which is why it is not final.
   */
  private List<InetAddress> interfaces = null;
  private final DatabaseImpl databaseImpl;
  private static final Logger logger = Logger.getLogger("com.sun.hadb.adminapi");
}
