package com.sun.hadb.adminapi;

import com.sun.hadb.mgt.BufferInformation;
import com.sun.hadb.mgt.LockInformation;
import com.sun.hadb.mgt.NodeRole;
import com.sun.hadb.mgt.NodeStartLevel;
import com.sun.hadb.mgt.NodeState;
import com.sun.hadb.mgt.TupleLogInformation;

import java.net.InetAddress;
import java.util.List;

/**
 * A database node as seen through the management agents. The physical number, domain member,
 * interfaces and port base declare no checked exceptions. Every other query goes to a management
 * agent and can fail with LostConnectionException, MAException or DatabaseDeletedException.
 * Logical and DRU numbers come from the active record of the monitoring agent, so they can differ
 * between calls. start, stop, restart and initialize return an OperationMonitor at once rather
 * than waiting for the node. Any of them can throw RepositoryNotWritableException or
 * MANotRunningException. stop, restart and initialize can also throw
 * MirrorNodeNotAvailableException, because the mirror's state affects them. The buffer, tuple log
 * and lock queries throw InvalidNodeStateException when the node is not in a state that can report
 * them.
 */
public interface Node {
    /**
     * Get the physicalNumber for this node.
     */
    public int getPhysicalNumber();

    /**
     * Get the DomainMember object for this node.
     */
    public DomainMember getDomainMember();
    
    /**
     * Get the interfaces (TCP/IP addresses) used by the database for this Node.
     */
    public List<InetAddress> getInterfaces();

    /**
     * Get the portBase used by the database for this Node.
     */
    public int getPortBase();
    
    /**
     * Get the configuration version of the database to which this node belongs.
     */
    public int getConfigVersion() throws LostConnectionException, MAException,
            DatabaseDeletedException;

    /**
     * Get a logical node number assigned based on the active record of the MA monitoring the node.
     */
    public int getLogicalNumber() throws LostConnectionException, MAException, DatabaseDeletedException;
    
    /**
     * Get the mirror node, if one exists.
     */
    public Node getMirrorNode() throws LostConnectionException, MAException,
            DatabaseDeletedException;

    /**
     * Get the logical DRU number assigned based on the active record of the MA monitoring the node.
     */
    public int getDruNumber() throws LostConnectionException, MAException, DatabaseDeletedException;
    
    /**
     * Get the current role assigned to the node.
     */
    public NodeRole getNodeRole() throws LostConnectionException, MAException, DatabaseDeletedException;
    
    /**
     * Get the current state assigned to the node.
     */
    public NodeState getNodeState() throws LostConnectionException, MAException, DatabaseDeletedException;
    
    /**
    * Start this node.  This method returns immediately, however it creates an OperationMonitor that
    * can be used to monitor the result of the operation.
    * @return an OperationMonitor that can be used to determine the result of
    * the operation or block and wait for completion.
    */ 
    public OperationMonitor start() throws LostConnectionException,
    MAException, DatabaseDeletedException, MANotRunningException, RepositoryNotWritableException;

    /**
    * Start this node.  This method returns immediately, however it creates an OperationMonitor that
    * can be used to monitor the result of the operation.
    * @param startLevel specifies whether the copy performed during the start should be a cold 
    * restart (default) or a data copy.
    * @return an OperationMonitor that can be used to determine the result of
    * the operation or block and wait for completion.
     */ 
    public OperationMonitor start(NodeStartLevel startLevel) throws LostConnectionException,
    MAException, DatabaseDeletedException, MANotRunningException, RepositoryNotWritableException;
    
    /**
     * Stop this node using the specified mode.  This method returns immediately,
     * however it creates an OperationMonitor that can be used to monitor the
     * result of the operation.
     * 
     * @param disableMirror By default, the stop of a node causes the stop of its mirror. If
     * disableMirror is true, then the mirror will not be stopped.
     * @return an OperationMonitor that can be used to determine the result of
     *         the operation or wait for completion.
     */ 
    public OperationMonitor stop(boolean disableMirror) throws LostConnectionException, MAException,
            DatabaseDeletedException, MANotRunningException,
            MirrorNodeNotAvailableException, RepositoryNotWritableException;
    
    /**
     * Restart this node.  This method returns immediately,
     * however it creates an OperationMonitor that can be used to monitor the
     * result of the operation.
     * 
     * @return an OperationMonitor that can be used to determine the result of
     *         the operation or wait for completion.
     */
    public OperationMonitor restart() throws LostConnectionException,
            MAException, DatabaseDeletedException, MANotRunningException,
            MirrorNodeNotAvailableException, RepositoryNotWritableException;

    /**
     * Restart this node.  This method returns immediately,
     * however it creates an OperationMonitor that can be used to monitor the
     * result of the operation.
     * 
     * @param startLevel specifies whether the copy performed during the start should be a cold 
     * restart (default) or a data copy.
     * @return an OperationMonitor that can be used to determine the result of
     *         the operation or wait for completion.
     */
    public OperationMonitor restart(
            NodeStartLevel startLevel) throws LostConnectionException,
            MAException, DatabaseDeletedException, MANotRunningException,
            MirrorNodeNotAvailableException, RepositoryNotWritableException;

    /**
     * Send the force_init command to the node.  This is normally used only when
     * cleaning up after a failed operation such as createDatabase.  Other uses
     * of this diagnostic command have undefined results. This method returns
     * immediately, however it creates an OperationMonitor that can be used to
     * monitor the result of the operation.
     * 
     * @return an OperationMonitor that can be used to determine the result of
     *         the operation or wait for completion.
     */
    public OperationMonitor initialize() throws LostConnectionException,
            MAException, DatabaseDeletedException, MANotRunningException,
            MirrorNodeNotAvailableException, RepositoryNotWritableException;

    /**
     * Get information about the data buffer used by this node.
     */
    public BufferInformation getDataBufferInfo() throws LostConnectionException,
            MAException, DatabaseDeletedException, InvalidNodeStateException;

    /**
     * Get information about the tuple log used by this node.
     */
    public TupleLogInformation getTupleLogInfo()
            throws LostConnectionException, MAException,
            DatabaseDeletedException, InvalidNodeStateException;

    /**
     * Get information about the internal log buffer used by this node.
     */
    public BufferInformation getInternalLogBufferInfo()
            throws LostConnectionException, MAException,
            DatabaseDeletedException, InvalidNodeStateException;

    /**
     * Get information about the locks used by this node.
     */
    public LockInformation getLockInformation()
            throws LostConnectionException, MAException,
            DatabaseDeletedException, InvalidNodeStateException;

    /**
     * Get information about the relational algebra device.
     */
    public RelalgDevice getRelAlgDevice() throws LostConnectionException,
            MAException, DatabaseDeletedException;
    
    /**
     * Get information about the node internal log device.
     */
    public NodeInternalLogDevice getNodeInternalLogDevice()
            throws LostConnectionException, MAException,
            DatabaseDeletedException;

    /**
     * Get information about the node manager device.
     */
    public NomanDevice getNomanDevice() throws LostConnectionException,
            MAException, DatabaseDeletedException;

    /**
     * Get information about the requested data device.
     */
    public DataDevice getDataDevice(
            int deviceNumber) throws LostConnectionException, MAException,
            InvalidDeviceNumberException, DatabaseDeletedException;
            
    /**
     * Get the List of DataDevice objects representing the data devices configured for 
     * this node.
     */
    public List<DataDevice> getDataDevices() throws LostConnectionException, MAException,
            InvalidDeviceNumberException, DatabaseDeletedException;
        
}
