package com.sun.hadb.mgt.api;

import com.sun.hadb.mgt.AdminUser;
import com.sun.hadb.mgt.AttributeNotHomogeneousException;
import com.sun.hadb.mgt.DatabaseState;
import com.sun.hadb.mgt.HistFileChunk;
import com.sun.hadb.mgt.InternalMgtException;
import com.sun.hadb.mgt.LocalizableMessage;
import com.sun.hadb.mgt.LostConnectionException;
import com.sun.hadb.mgt.MgtException;
import com.sun.hadb.mgt.NodeRole;
import com.sun.hadb.mgt.StatusNodesResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
Class to bundle common data for all nodes in a database
*/
class DatabaseImpl implements Database
{
    private final ObjectName objName;

    private final MBeanServerConnection remaServer;

    private final ManagementDomainImpl parentMgtDomain;

    /**
     * Loaded when the object is built, so a missing bundle makes construction fail with
     * MissingResourceException. It localizes the progress messages logged while waiting.
     */
    private final ResourceBundle resourceBundle =
        ResourceBundle.getBundle("com.sun.hadb.mgt.OperationAction");

    private final String sessionId;

    private final Logger logger =
        Logger.getLogger("com.sun.hadb.mgt.api");

    private boolean testnewimplementation = false;

    private boolean testchunkfetcher = true;

    /**
     * Constructor
     */
    public DatabaseImpl(ObjectName objName,
            ManagementDomainImpl parentMgtDomain,
            MBeanServerConnection remaServer,
            String sessionId) {
        this.objName = objName;
        this.parentMgtDomain = parentMgtDomain;
        this.remaServer = remaServer;
        this.sessionId = sessionId;
    }

    public ObjectName getObjectName() {
        return objName;
    }
    public boolean isManagableOnThisConnection()
                                    throws MgtException {
        // The server's answer is unboxed directly, so the attribute must be a non-null Boolean.
        Boolean val = (Boolean) MgtServer.getAttribute(remaServer, objName,
                "ManagableFromThisAgent");
        return val.booleanValue();
    }

    /**
     * remove database and config files
     */
    public void remove()
        throws MgtException
    {
        // Like the other lifecycle operations, this blocks until the returned operation monitor
        // reports completion, an error or a per-action timeout.
        ObjectName opMonitor =
            (ObjectName) MgtServer.invoke(remaServer, objName, "remove", null, null);
        waitForOperationCompletion(opMonitor);
    }

    /**
     * Initialize database
     *
     * @param initializeDevices    pre-allocate all devices
     * @param nNumberOfNodesToStart number of active nodes
     */
    public void initialize(boolean initializeDevices,
                           int nNumberOfNodesToStart)
        throws MgtException
    {
        // shut down db first
        if (getState() != DatabaseState.stopped)
            shutdown();

        // The arguments go in the order the remote operation expects: node count first and flag
        // second, the reverse of this method's parameters. The type signature array must match
        // that order.
        ObjectName opMonitor = (ObjectName)
            MgtServer.invoke(remaServer, objName, "initialize",
                new Object[] { new Integer(nNumberOfNodesToStart),
                               new Boolean(initializeDevices)},
                new String[] { "int", "boolean"});
        waitForOperationCompletion(opMonitor);
    }

    /**
     * Shut down database
     */
    public void shutdown()
        throws MgtException
    {
        ObjectName opMonitor =
            (ObjectName) MgtServer.invoke(remaServer, objName, "shutdown", null, null);
        waitForOperationCompletion(opMonitor);
    }

    /**
     * Perform Rolling Restart of a database
     */
    public void rollingRestart()
        throws MgtException
    {
        ObjectName opMonitor =
            (ObjectName) MgtServer.invoke(remaServer, objName, "rollingRestart", null, null);
        waitForOperationCompletion(opMonitor);
    }

    /**
     * Start database
     */
    public void startDatabase()
        throws MgtException
    {
        ObjectName opMonitor =
            (ObjectName) MgtServer.invoke(remaServer, objName, "startDatabase", null, null);
        waitForOperationCompletion(opMonitor);
    }

    /**
     * get state
     * @return the state
     */
    public DatabaseState getState()
        throws MgtException
    {
        return (DatabaseState)
            MgtServer.getAttribute(remaServer, objName, "State");
    }

    /**
     * Shared by getStatusNode and getStatusNodes. The zero timestamp forces the first lookup to
     * fetch.
     */
    private StatusNodesResult[] cachedNodeStatus = null;
    private long lastCacheTime = 0L;

    /**
     * Looks up one node's status in a cache that is refreshed when it is older than two seconds
     * (2000 ms). lastCacheTime starts at 0, so the first call always fetches. Returns null when
     * the fetch yields no array or no node has the given physical number.
     */
    StatusNodesResult getStatusNode(int pnn)
        throws    MgtException    {
        // refresh the cached status when it is older than two seconds
        if (System.currentTimeMillis() - lastCacheTime > 2000)
            getStatusNodes();
        if (cachedNodeStatus == null)
            return null;
        for (int i = 0; i < cachedNodeStatus.length; i++)
            if (cachedNodeStatus[i].getPhysicalNumber() == pnn)
                return cachedNodeStatus[i];
        return null;
    }


    /**
     * Returns status of nodes.
     * @return status of nodes
     */
    public StatusNodesResult[] getStatusNodes()
        throws MgtException
    {
        // Every call replaces the cache and its timestamp, so a direct call also restarts the
        // two-second window used by getStatusNode.
        cachedNodeStatus = (StatusNodesResult[])
            MgtServer.getAttribute(remaServer, objName, "StatusNodes");
        lastCacheTime = System.currentTimeMillis();
        return cachedNodeStatus;
    }

    /**
     * Return a list of the non-loopback addresses of all local
     * network interfaces.
     */
    private List/*LinkedList<InetAddress>*/ findLocalInetAddresses() {
        List/*LinkedList<InetAddress>*/ retval;
        retval = new LinkedList();
        Enumeration nifs = null;
        try {
            nifs = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
            System.exit(1);
        }
        while(nifs.hasMoreElements()) {
            NetworkInterface nif;
            nif = (NetworkInterface) nifs.nextElement();
            Enumeration ias = nif.getInetAddresses();
            while (ias.hasMoreElements()) {
                InetAddress ia;
                ia = (InetAddress) ias.nextElement();
                ia.getHostName();
                if (!ia.isLoopbackAddress()) {
                    retval.add(ia);
                    retval.add(ia);
                }
            }
        }
        return retval;
    }

    /**
     * Five minutes in milliseconds (5 * 60 * 1000 = 300000). waitForOperationCompletion applies it
     * per action, not per operation.
     */
    private static final int defaultTimeout = 5 * 60 * 1000;

    private void gatherHistoryChunks(MAConnection macon,
                                String    savename,
                                int        nono,
                                int        nn)
        throws MgtException
    {
        // Copies one node's history file by asking for successive chunks at a growing byte offset.
        // The loop stops at the first chunk with fewer bytes than its chunk size. For example,
        // with a chunk size of 4096, a 10000-byte file arrives as 4096, 4096 and 1808 bytes from
        // offsets 0, 4096 and 8192. A file that is an exact multiple of the chunk size ends only
        // on one further, shorter chunk.
        boolean done = false;
        long off = 0L;
        FileOutputStream fos;
        try {
            // An existing file of that name is overwritten from the start. Failure to open maps to
            // 21028 and failure to write maps to 21027, the same codes gatherHistoryFiles uses for
            // the destination directory.
            fos =  new FileOutputStream(savename);
        }
        catch (FileNotFoundException e) {
            throw new MgtException(MgtException.NO_SUCH_FILE_OR_DIR, savename, e);
        }
        try {
            while (!done) {
                HistFileChunk chunk = (HistFileChunk)
                    MgtServer.invoke(macon.getMBeanServerConnection(), objName,
                        "getHistFileChunk",
                        new Object[] { new Integer(nono),
                                       new Integer(nn),
                                       new Long(off)
                                     },
                        new String[] {"int", "int", "long"});
                // A negative byte count writes nothing and leaves the offset unchanged.
                if (chunk.get_nbytes() >= 0) {
                    try {
                        fos.write(chunk.get_bytebuffer(), 0, chunk.get_nbytes());
                    }
                    catch(IOException e) {
                        throw new MgtException(MgtException.PERMISSION_DENIED, savename, e);
                    }
                    logger.fine("Wrote "+chunk.get_nbytes()+" bytes to "+savename);
                    // The offset is a long, so offsets stay correct past 2^31 bytes even though
                    // each chunk's count is an int.
                    off += (long) chunk.get_nbytes();
                }
                done = chunk.get_nbytes() < chunk.get_chunksize();
            }
        } finally {
            try {
                fos.close();
            }
            catch (IOException e) {
                // nothing more can be done when closing fails
            }
        }
    }

    private String deleteOldHistoryFile(MAConnection macon, int nono, int nn)
        throws MgtException
    {
        return (String) MgtServer.invoke(macon.getMBeanServerConnection(), objName,
            "deleteOldHistoryFile",
            new Object[] { new Integer(nono),
                           new Integer(nn),
                         },
            new String[] {"int", "int"});
    }

    /**
     * Gather the history files.
     * Instruct the Database to write to the database history file.
     * Then if a destination directory is provided and is not /dev/null
     * fetch the history file from each Node into the destination directory.
     * Name history files  <dbName>.out.<node index>
     *
     * @param destination directory for the output files.
     *                    If destination is null or "/dev/null" no files are saved.
     */
    public void gatherHistoryFiles(String dbName, String destdir)
                throws MgtException {
        boolean doSaveFiles;

        // Check the destination directory if files are to be saved
        doSaveFiles = destdir == null ? false : !destdir.equals("/dev/null");
        // With a null destination or "/dev/null", only the server-side gather runs and no file is
        // fetched.
        if (doSaveFiles) {
            File dest = new File(destdir);
            if (!dest.exists())
                throw new MgtException(MgtException.NO_SUCH_FILE_OR_DIR, destdir);
            if (!dest.canWrite())
                throw new MgtException(MgtException.PERMISSION_DENIED, destdir);
        }

        // the destination is passed on only when files are saved
        ObjectName opMonitor = (ObjectName)
            MgtServer.invoke(remaServer, objName, "gatherHistoryFiles",
                        new Object[] { doSaveFiles ? destdir : null},
                        new String[] { "java.lang.String" });

        // Read from the operation monitor, not from the database. The same value is passed to
        // every node's chunk fetch and old-file deletion.
        int nn = ((Number) MgtServer.getAttribute(remaServer, opMonitor, "DesiredConfiguration")).intValue();
        logger.info("gatherHistoryfile, new version:"+nn);

        waitForOperationCompletion(opMonitor);

        String savename;
        if (doSaveFiles) {
            // getNodes is sorted by physical node number, so the file suffix is the node's
            // position in that order, not its own number. Nodes with physical numbers 0, 1, 4 and
            // 5 in database "db" give db.out.0 to db.out.3.
            Node[] dbnodes = getNodes();
            int portno = getMAPort();
            AdminUser user = parentMgtDomain.parentMAConnection.getAdminUser();
            for (int nono = 0; nono < dbnodes.length; nono++) {
                String maUrl = dbnodes[nono].getHostName()+":"+portno;
                // Each node is reached through the management agent on its own host, at the
                // domain's MA port, with the admin user of the domain's connection.
                MAConnection macon = MAConnection.connect(maUrl, user);
                savename = destdir +File.separator+dbName+".out."+nono;

                if (testchunkfetcher) {
                    gatherHistoryChunks(macon, savename, nono, nn);
                    // The old history file is deleted only after its chunks have been copied in
                    // full, since any failure in gatherHistoryChunks throws before this call. The
                    // returned file name is not used.
                    deleteOldHistoryFile(macon, nono, nn);
                }

            } // for nodes
        } // if save files
    }

    /**
     * get number of nodes
     * @return number of nodes
     */
    public int getNoOfNodes()
        throws MgtException
    {
        return getNodeNames().length;
    }

    /**
     * get number of active nodes
     * @return number of active nodes
     */
    public int getNoOfActiveNodes()
        throws MgtException
    {
        return getActiveNodes().length;
    }

    /**
     * get number of spare nodes
     * @return number of spare nodes
     */
    public int getNoOfSpareNodes()
        throws MgtException
    {
        return getSpareNodes().length;
    }

    /**
     * Get nodes with the given role
     * @param role the role of the node
     * @return a Array of nodes that have the role
     */
    private Node[] getNodesWithRole(NodeRole role)
        throws MgtException
    {
        // Keeps the physical-number order of getNodes. Roles are compared by identity.
        Node[] nodes = getNodes();
        Vector nodesVector = new Vector();
        for (int i=0; i<nodes.length; i++)
        {
            if (nodes[i].getRole() == role)
            {
                nodesVector.add(nodes[i]);
            }
        }
        return (Node[])(nodesVector.toArray(new Node[nodesVector.size()]));
    }

    /**
     * Get spare nodes
     * @return a Array of nodes that are spare
     */
    public Node[] getSpareNodes()
        throws MgtException
    {
        return getNodesWithRole(NodeRole.spare);
    }

    /**
     * get number of other nodes
     * @return number of other nodes except active and spare nodes
     */
    public int getNoOfOtherNodes()
        throws MgtException
    {
        // Each of the three counts is a separate read of the node list from the server.
        return (getNoOfNodes() - getNoOfSpareNodes() - getNoOfActiveNodes());
    }

    /**
     * get number of config spare nodes
     * @return number of real spare nodes
     */
    public int getNumberOfConfiguredSpareNodes()
        throws MgtException
    {
        // Total nodes minus the configured active count. For example, 6 nodes with
        // NumberOfActiveNodes 4 give 2. This differs from getNoOfSpareNodes, which counts nodes
        // whose current role is spare.
        return (getNoOfNodes() - getNumberOfConfiguredActiveNodes());
    }

    /**
     * get number of config active nodes
     * @return number of config active nodes
     */
    public int getNumberOfConfiguredActiveNodes()
        throws MgtException
    {
        return ((Number) MgtServer.getAttribute(remaServer, objName, "NumberOfActiveNodes")).intValue();
    }

    /**
     * get number of data redundance level
     * @return number of data redundance level
     */
    public int getNoOfDRUs()
        throws MgtException
    {
        // Fixed at 2 for every database; nothing is read from the server.
        return 2;
    }

    /**
     *  Apply database configuration
     *
     * @param   dbConfigObj    Database Configuration MBean
     *
     */
    public void apply(ObjectName dbConfigObj)
        throws MgtException
    {
        // Always fails with 21003. getDeviceSize and getDeviceUsage do the same.
        throw new MgtException(MgtException.NOT_IMPLEMENTED);
    }

    /**
     * get DatabaseConfig that is clone of this DatabaseConfig
     *
     * @return ObjectName of DatabaseConfig
     */
    public ObjectName createDatabaseConfigClone()
        throws MgtException
    {
        // Passes this session's id to the remote clone operation. cloneConfiguration wraps the
        // returned name in a DatabaseConfigImpl.
        ObjectName dbConfObjectName = (ObjectName)
            MgtServer.invoke(remaServer, objName, "createDatabaseConfigClone",
                    new Object[] { sessionId }, new String[] { "java.lang.String" });
        return dbConfObjectName;
    }

    /**
     * Get size of device
     * @return size of device in bytes
     */
    public long getDeviceSize()
        throws MgtException
    {
        throw new MgtException(MgtException.NOT_IMPLEMENTED);
    }

    /**
     * Get usage of device
     * @return usage of device in bytes
     */
    public long getDeviceUsage()
        throws MgtException
    {
        throw new MgtException(MgtException.NOT_IMPLEMENTED);
    }

    /**
     * get all possible mirrored devices in this database
     *
     * @return a Vector of Device objects
     */
    public Vector getDevices()
        throws MgtException
    {
        Node[] nodes = getNodes();
        Vector v = new Vector();
        // Devices are appended in node order, and duplicates across nodes are not removed.
        // getAllDevices builds its list the same way.
        for (int i=0; i<nodes.length; i++)
            v.addAll(nodes[i].getDevices());
        return v;
    }

    /**
     * get all devices in this database
     * @return a Vector of Device objects
     */
    public Vector getAllDevices()
        throws MgtException
    {
        Node[] nodes = getNodes();
        Vector v = new Vector();
        for (int i=0; i<nodes.length; i++)
            v.addAll(nodes[i].getAllDevices());
        return v;
    }

    /**
     * get active software bundle
     * @return active software bundle that is running
     */
    public SoftwareBundle getBundle()
        throws MgtException
    {
        ObjectName bundleName =
            (ObjectName) MgtServer.getAttribute(remaServer, objName, "SoftwareBundle");
        // A new wrapper is built on each call from the bundle name the server currently reports.
        return new SoftwareBundleImpl(remaServer, sessionId, bundleName);
    }

    /**
     * get software bundle name
     * @return software bundle name
     */
    public String getPackageName()
        throws MgtException
    {
        return getBundle().getName();
    }

    /**
     * get JdbcUrlPrefix
     *
     * @return jdbc url prefix string
     */
    public String getJdbcUrlPrefix()
        throws MgtException
    {
        return (String)
            MgtServer.getAttribute(remaServer, objName, "JdbcUrlPrefix");
    }

    /**
     * get sql server list string
     *
     * @return sql server list string
     */
    public String getSqlServerList()
        throws MgtException
    {
        return (String)
            MgtServer.getAttribute(remaServer, objName, "SqlServerList");
    }
    /**
     * get list of TCON servers
     * @return a comma-separated string of TCONservers host:port
     */
    public String getTConServerList()
        throws MgtException
    {
        String attrName="TConServerList";
        // The attribute is used when the server exposes it. Otherwise the list is built from the
        // nodes as host:portbase pairs joined by commas, e.g. "hostA:15200,hostB:15220". There is
        // no trailing comma, and no nodes give an empty string.
        if (MgtServer.hasAttribute(remaServer, objName, "TConServerList"))
            return (String)
                MgtServer.getAttribute(remaServer, objName, "TConServerList");
        Node[] nodes = getNodes();
        String serverList="";
        for (int i=0; i<nodes.length; i++) {
            serverList += nodes[i].getHostName()+":"+nodes[i].getPortBase();
            if ((i+1)< nodes.length) serverList+=",";
        }
        return serverList;
    }

    /**
     * get jdbc url string
     *
     * @return jdbc url string
     */
    public String getJdbcUrl()
        throws MgtException
    {
        // The prefix and the server list are joined with no separator added.
        return getJdbcUrlPrefix()+getSqlServerList();
    }


    /**
     *  Reconfigure database configuration
     *
     * @param   config    Database Configuration MBean
     *
     */
    public void reConfigure(DatabaseConfig config)
        throws MgtException
    {
        // The config must be a DatabaseConfigImpl. Any other DatabaseConfig implementation fails
        // with a ClassCastException before the remote call.
        ObjectName opMonitor = (ObjectName)
            MgtServer.invoke(remaServer, objName, "reConfigure",
                        new Object[] { ((DatabaseConfigImpl)config).getObjectName() },
                        new String[] { "javax.management.ObjectName" } );
        waitForOperationCompletion(opMonitor);
    }

    /**
     * get DatabaseConfig that is clone of this DatabaseConfig
     *
     * @return DatabaseConfig
     */
    public DatabaseConfig cloneConfiguration()
        throws MgtException
    {
        return new DatabaseConfigImpl(createDatabaseConfigClone(), remaServer, sessionId);
    }

    /**
     * Returned in the server's order; getNodes sorts its own copy. getNoOfNodes counts these names
     * without building nodes.
     */
    private ObjectName[] getNodeNames() throws MgtException {
        return (ObjectName[]) MgtServer.getAttribute(remaServer, objName, "Nodes");
    }

    /**
     * get list of nodes of database, sorted by physical node number
     *
     * @return nodes
     */
    public Node[] getNodes()
        throws MgtException
    {
        // Each node wraps the same connection and this database. The result is sorted by physical
        // node number, which gatherHistoryFiles relies on for its file suffixes.
        ObjectName[] nodeNames = getNodeNames();
        Node[] nodes = new Node[nodeNames.length];
        for (int i=0; i<nodes.length; i++) {
            nodes[i] = new NodeImpl(remaServer, nodeNames[i], this);
        }
        Arrays.sort(nodes, new NodeCompare());
        return nodes;
    }

    /**
     * get node of database, for the specified logical node number
     *
     * @return node
     */
    public Node getNodeLogical(int nodeNo)
        throws MgtException
    {
        ObjectName nodeName = (ObjectName) MgtServer.invoke(remaServer, objName,
                    "getNodeLogical",
                    new Object[] { new Integer(nodeNo) },
                    new String[] { "int" });
        // A null name from the server means no node has that logical number, and this method then
        // returns null.
        if (nodeName == null)
            return null;
        return new NodeImpl(remaServer, nodeName, this);
    }
    /**
     * get node of database, for the specified physical node number
     *
     * @return node
     */
    public Node getNode(int nodeNo)
        throws MgtException
    {
        ObjectName nodeName = (ObjectName) MgtServer.invoke(remaServer, objName,
                    "getNodePhysical",
                    new Object[] { new Integer(nodeNo) },
                    new String[] { "int" });
        // A null name from the server means no node has that physical number, and this method then
        // returns null.
        if (nodeName == null)
            return null;
        return new NodeImpl(remaServer, nodeName, this);
    }

    /**
     * get active nodes of database
     *
     * @return an array of Node
     */
    public Node[] getActiveNodes()
        throws MgtException
    {
        return getNodesWithRole(NodeRole.active);
    }

    /**
     * Wait for operationMonitor to finish
     *
     * @param   operationMonitor    the operation moniter
     */
    void waitForOperationCompletion(ObjectName operationMonitor, int timeout)
        throws MgtException
    {
        // Polls the operation monitor about once a second until it reports inactive. The timeout
        // bounds each action rather than the whole operation, because the clock restarts whenever
        // CurrentAction changes. With the default of 300000 ms, an operation made of five
        // four-minute actions completes. A single action that stays unchanged for more than five
        // minutes fails with 21070.
        boolean isActive = true;
        long startTime = System.currentTimeMillis();
        String lastAction = "";
        // The body still runs in full on the pass that reads Active as false, so a LastError
        // reported by a finished operation is thrown rather than lost.
        while (isActive) {
            isActive = ((Boolean)MgtServer.getAttribute(
                                remaServer, operationMonitor, "Active")).booleanValue();
            // Only completion, a reported error, a failing attribute read, the timeout or an
            // interrupt during the sleep (21001) end this loop.
            try {Thread.sleep(1000);} catch (InterruptedException e) { Thread.currentThread().interrupt(); throw new MgtException(MgtException.INTERNAL, e); }
            long currTime = System.currentTimeMillis();
            if (currTime - startTime > timeout) {
                String waitCond="UNKNOWN";
                if (MgtServer.hasAttribute(remaServer, operationMonitor,"WaitCondition"))
                    waitCond = (String) MgtServer.getAttribute(remaServer, operationMonitor,"WaitCondition");
                // The message argument is the timeout in whole seconds and the monitor's wait
                // condition, joined by a colon. For example, the default timeout on a monitor with
                // no WaitCondition attribute gives "300:UNKNOWN".
                throw new MgtException(MgtException.OPERATION_DID_NOT_COMPLETE, ""+(timeout/1000)+":"+waitCond);
            }
            int progress = ((Integer)MgtServer.getAttribute(
                                remaServer, operationMonitor, "Progress")).intValue();
            LocalizableMessage message = (LocalizableMessage)MgtServer.getAttribute(
                                remaServer, operationMonitor, "ProgressMessage");
            logger.info(message.getLocalizedMessage(resourceBundle)+", progress= " +
                        progress);

            String action;
            action = (String) MgtServer.getAttribute(
                                remaServer, operationMonitor, "CurrentAction");
            if (!action.equals(lastAction)) {
                logger.info("New action detected:" +action);
                lastAction = action;
                // Restarting the clock here is what makes the timeout apply per action. Without
                // it, a long multi-step operation would fail on its total elapsed time.
                startTime = System.currentTimeMillis();
            }
            
            MgtException e;
            e = (MgtException) MgtServer.getAttribute(
                        remaServer, operationMonitor, "LastError");
            // Any error the monitor reports ends the wait at once, even while the operation is
            // still marked active.
            if (e != null)
                throw e;
        }
    }

    /**
     * Wait for operationMonitor to finish
     *
     * @param   operationMonitor    the operation moniter
     */
    void waitForOperationCompletion(ObjectName operationMonitor)
        throws MgtException
    {
        waitForOperationCompletion(operationMonitor, defaultTimeout);
    }

    /**
     * Wait for running operation to finish
     */
    void waitForOperationCompletion()
        throws MgtException
    {
        // Waits on whichever operation monitor the database reports at this moment.
        ObjectName operationMonitor =
            (ObjectName) MgtServer.getAttribute(remaServer, objName, "OperationMonitor");
        waitForOperationCompletion(operationMonitor);
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public int getMAPort() {
        return parentMgtDomain.getMAPort();
    }

    /**
     * Orders nodes by ascending physical number. If reading either number fails, the stack trace
     * is printed and the pair compares as equal.
     */
    private class NodeCompare implements Comparator {
        public int compare(Object o1, Object o2) {
            try {
            int p1 = ((Node)o1).getPhysicalNumber();
            int p2 = ((Node)o2).getPhysicalNumber();
            if (p1 < p2)
                return -1;
            if (p1 > p2)
                return 1;
            } catch (MgtException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }
// follows the list of simple attributes of Database

    /**
     * get portbase of this database, if all instances support the operation
     *
     * @return portbase of this database
     */
    public int getPortBase()
        throws  MgtException
    {
        // Callers see only LostConnectionException or InternalMgtException. Those two are rethrown
        // as they are, and any other MgtException is wrapped as InternalMgtException. The same
        // pattern repeats in the attribute getters below.
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "Portbase")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * get takeover time of this database, if all instances support the operation
     *
     * @return takeover time of this database
     */
    public int getTakeoverTime()
        throws  AttributeNotHomogeneousException,
                MgtException
    {
        // Unlike the default getters, these getters also let AttributeNotHomogeneousException
        // through as its own type. It is tested inside the MgtException block because it is itself
        // an MgtException.
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "TakeoverTime")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            if (e instanceof AttributeNotHomogeneousException)
                throw (AttributeNotHomogeneousException) e;
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Get default takeover time of this database.
     *
     * @return default takeover time of this database
     */
    public int getTakeoverTimeDefault()
        throws  MgtException
    {
        // The default getters never let AttributeNotHomogeneousException through as its own type.
        // It arrives wrapped as InternalMgtException.
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "TakeoverTimeDefault")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * get data buffer pool size of this database, if all instances support the operation
     *
     * @return data buffer pool size of this database
     */
    public int getDataBufferPoolSize()
        throws  AttributeNotHomogeneousException,
                MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "DataBufferPoolSize")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            if (e instanceof AttributeNotHomogeneousException)
                throw (AttributeNotHomogeneousException) e;
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Get default data buffer pool size of this database.
     *
     * @return default data buffer pool size of this database
     */
    public int getDataBufferPoolSizeDefault()
        throws  MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "DataBufferPoolSizeDefault")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * get log buffer pool size of this database, if all instances support the operation
     *
     * @return log buffer pool size of this database
     */
    public int getLogBufferSize()
        throws  AttributeNotHomogeneousException,
                MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "LogbufferSize")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            if (e instanceof AttributeNotHomogeneousException)
                throw (AttributeNotHomogeneousException) e;
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Get default log buffer pool size of this database.
     *
     * @return default log buffer pool size of this database
     */
    public int getLogBufferSizeDefault()
        throws  MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "LogbufferSizeDefault")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * get internal log buffer pool size of this database, if all instances support the operation
     *
     * @return internal log buffer pool size of this database
     */
    public int getInternalLogBufferSize()
        throws  AttributeNotHomogeneousException,
                MgtException
    {
        try {
            return ((Number)
                 MgtServer.getAttribute(remaServer, objName, "InternalLogbufferSize")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            if (e instanceof AttributeNotHomogeneousException)
                throw (AttributeNotHomogeneousException) e;
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Get default internal log buffer pool size of this database.
     *
     * @return default internal log buffer pool size of this database
     */
    public int getInternalLogBufferSizeDefault()
        throws  MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "InternalLogbufferSizeDefault")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * get number of locks of this database, if all instances support the operation
     *
     * @return number of locks of this database
     */
    public int getNumberOfLocks()
        throws  AttributeNotHomogeneousException,
                MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "NumberOfLocks")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            if (e instanceof AttributeNotHomogeneousException)
                throw (AttributeNotHomogeneousException) e;
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Get default number of locks of this database.
     *
     * @return default number of locks of this database
     */
    public int getNumberOfLocksDefault()
        throws  MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "NumberOfLocksDefault")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * get number of sessions of this database, if all instances support the operation
     *
     * @return number of sessions of this database
     */
    public int getNumberOfSessions()
        throws  AttributeNotHomogeneousException,
                MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "NumberOfSessions")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            if (e instanceof AttributeNotHomogeneousException)
                throw (AttributeNotHomogeneousException) e;
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Get default number of sessions of this database.
     *
     * @return default number of sessions of this database
     */
    public int getNumberOfSessionsDefault()
        throws  MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "NumberOfSessionsDefault")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * get maximum number of tables of this database, if all instances support the operation
     *
     * @return maximum number of tables of this database
     */
    public int getMaxTables()
        throws  AttributeNotHomogeneousException,
                MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "MaxTables")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            if (e instanceof AttributeNotHomogeneousException)
                throw (AttributeNotHomogeneousException) e;
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Get default maximum number of tables of this database.
     *
     * @return default maximum number of tables of this database
     */
    public int getMaxTablesDefault()
        throws  MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "MaxTablesDefault")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * get eager-session threshold of this database, if all instances support the operation
     *
     * @return eager-session threshold of this database
     */
    public int getEagerSessionThreshold()
        throws  AttributeNotHomogeneousException,
                MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "EagerSessionThreshold")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            if (e instanceof AttributeNotHomogeneousException)
                throw (AttributeNotHomogeneousException) e;
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Get default eager-session threshold of this database.
     *
     * @return default eager-session threshold of this database
     */
    public int getEagerSessionThresholdDefault()
        throws  MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "EagerSessionThresholdDefault")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * get eager-session timeout of this database, if all instances support the operation
     *
     * @return eager-session timeout of this database
     */
    public int getEagerSessionTimeout()
        throws  AttributeNotHomogeneousException,
                MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "EagerSessionTimeout")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            if (e instanceof AttributeNotHomogeneousException)
                throw (AttributeNotHomogeneousException) e;
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Get default eager-session timeout of this database.
     *
     * @return default eager-session timeout of this database
     */
    public int getEagerSessionTimeoutDefault()
        throws  MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "EagerSessionTimeoutDefault")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * get session timeout of this database, if all instances support the operation
     *
     * @return session timeout of this database
     */
    public int getSessionTimeout()
        throws  AttributeNotHomogeneousException,
                MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "SessionTimeout")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            if (e instanceof AttributeNotHomogeneousException)
                throw (AttributeNotHomogeneousException) e;
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Get default session timeout of this database.
     *
     * @return default session timeout of this database
     */
    public int getSessionTimeoutDefault()
        throws  MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "SessionTimeoutDefault")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * get start-repair-delay of this database, if all instances support the operation
     *
     * @return start-repair-delay of this database
     */
    public int getStartRepairDelay()
        throws  AttributeNotHomogeneousException,
                MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "StartRepairDelay")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            if (e instanceof AttributeNotHomogeneousException)
                throw (AttributeNotHomogeneousException) e;
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Get default start-repair-delay of this database.
     *
     * @return default start-repair-delay of this database
     */
    public int getStartRepairDelayDefault()
        throws  MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "StartRepairDelayDefault")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * get rel-alg-device-size of this database, if all instances support the operation
     *
     * @return rel-alg-device-size of this database
     */
    public int getRelAlgDeviceSize()
        throws  AttributeNotHomogeneousException,
                MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "RelalgDeviceSize")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            if (e instanceof AttributeNotHomogeneousException)
                throw (AttributeNotHomogeneousException) e;
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Get default rel-alg-device-size of this database.
     *
     * @return default rel-alg-device-size of this database
     */
    public int getRelAlgDeviceSizeDefault()
        throws  MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "RelalgDeviceSizeDefault")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * get device-path of this database, if all instances support the operation
     *
     * @return device-path of this database
     */
    public String getDevicePath()
        throws  AttributeNotHomogeneousException,
                MgtException
    {
        try {
            return (String)
                MgtServer.getAttribute(remaServer, objName, "DevicePath");
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            if (e instanceof AttributeNotHomogeneousException)
                throw (AttributeNotHomogeneousException) e;
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Get default device-path of this database.
     *
     * @return default device-path of this database
     */
    public String getDevicePathDefault()
        throws  MgtException
    {
        try {
            return (String)
                MgtServer.getAttribute(remaServer, objName, "DevicePathDefault");
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * get number of data devices of this database, if it is the same on all nodes
     *
     * @return number of data devices of this database
     */
    public int getNumberOfDataDevices()
        throws  AttributeNotHomogeneousException,
                MgtException
    {
        // Computed here from each node rather than read as one attribute. -1 marks "no value yet",
        // so an empty node list returns -1. Counts 2, 2, 2 give 2, while 2, 2, 3 throw at the
        // third node.
        Node[] nodes = getNodes();
        int num = -1;
        for (int i=0; i<nodes.length; i++) {
            int thisNum = nodes[i].getNumberOfDataDevices();
            if (num != thisNum) {
                if (num >= 0)
                    throw new AttributeNotHomogeneousException("NumberOfDatadevices");
                num = thisNum;
            }
        }
        return num;
    }

    /**
     * Get default number of data devices of this database.
     *
     * @return default number of data devices of this database
     */
    public int getNumberOfDataDevicesDefault()
        throws  MgtException
    {
        // Unlike the getters around it, any MgtException from this read reaches the caller
        // unwrapped.
        return ((Number)
            MgtServer.getAttribute(remaServer, objName, "NumberOfDataDevicesDefault")).intValue();
    }

    /**
     * get data-device-size of this database, if all instances support the operation
     *
     * @return data-device-size of this database
     */
    public int getDataDeviceSize()
        throws  AttributeNotHomogeneousException,
                MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "DataDeviceSize")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            if (e instanceof AttributeNotHomogeneousException)
                throw (AttributeNotHomogeneousException) e;
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Get default data-device-size of this database.
     *
     * @return default data-device-size of this database
     */
    public int getDataDeviceSizeDefault()
        throws  MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "DataDeviceSizeDefault")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * get history-path of this database, if all instances support the operation
     *
     * @return history-path of this database
     */
    public String getHistoryPath()
        throws  AttributeNotHomogeneousException,
                MgtException
    {
        try {
            return (String)
                MgtServer.getAttribute(remaServer, objName, "HistoryPath");
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            if (e instanceof AttributeNotHomogeneousException)
                throw (AttributeNotHomogeneousException) e;
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Get default history-path of this database.
     *
     * @return default history-path of this database
     */
    public String getHistoryPathDefault()
        throws  MgtException
    {
        try {
            return (String)
                MgtServer.getAttribute(remaServer, objName, "HistoryPathDefault");
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * get event-buffer-size of this database, if all instances support the operation
     *
     * @return event-buffer-size of this database
     */
    public int getEventBufferSize()
        throws  AttributeNotHomogeneousException,
                MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "EventBufferSize")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            if (e instanceof AttributeNotHomogeneousException)
                throw (AttributeNotHomogeneousException) e;
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Get default event-buffer-size of this database.
     *
     * @return default event-buffer-size of this database
     */
    public int getEventBufferSizeDefault()
        throws  MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "EventBufferSizeDefault")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * get connection trace setting of this database, if all instances support the operation
     *
     * @return connection trace setting of this database
     */
    public boolean getConnectionTrace()
        throws  AttributeNotHomogeneousException,
                MgtException
    {
        try {
            return ((Boolean)
                MgtServer.getAttribute(remaServer, objName, "ConnectionTrace")).booleanValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            if (e instanceof AttributeNotHomogeneousException)
                throw (AttributeNotHomogeneousException) e;
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Get default connection trace setting of this database.
     *
     * @return default connection trace setting of this database
     */
    public boolean getConnectionTraceDefault()
        throws  MgtException
    {
        try {
            return ((Boolean)
                MgtServer.getAttribute(remaServer, objName, "ConnectionTraceDefault")).booleanValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * get SQL trace mode of this database, if all instances support the operation
     *
     * @return SQL trace mode of this database
     */
    public String getSQLTraceMode()
        throws  AttributeNotHomogeneousException,
                MgtException
    {
        try {
            return (String)
                MgtServer.getAttribute(remaServer, objName, "SqlTraceMode");
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            if (e instanceof AttributeNotHomogeneousException)
                throw (AttributeNotHomogeneousException) e;
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Get default SQL trace mode of this database.
     *
     * @return default SQL trace mode of this database
     */
    public String getSQLTraceModeDefault()
        throws  MgtException
    {
        try {
            return (String)
                MgtServer.getAttribute(remaServer, objName, "SqlTraceModeDefault");
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * get core-file of this database, if all instances support the operation
     *
     * @return core-file of this database
     */
    public boolean getCoreFile()
        throws  AttributeNotHomogeneousException,
                MgtException
    {
        try {
            return ((Boolean)
                MgtServer.getAttribute(remaServer, objName, "CoreFile")).booleanValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            if (e instanceof AttributeNotHomogeneousException)
                throw (AttributeNotHomogeneousException) e;
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Get default core-file of this database.
     *
     * @return default core-file of this database
     */
    public boolean getCoreFileDefault()
        throws  MgtException
    {
        try {
            return ((Boolean)
                MgtServer.getAttribute(remaServer, objName, "CoreFileDefault")).booleanValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * get sys-log-prefix of this database, if all instances support the operation
     *
     * @return sys-log-prefix of this database
     */
    public String getSysLogPrefix()
        throws  AttributeNotHomogeneousException,
                MgtException
    {
        try {
            return (String)
                MgtServer.getAttribute(remaServer, objName, "SyslogPrefix");
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            if (e instanceof AttributeNotHomogeneousException)
                throw (AttributeNotHomogeneousException) e;
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Get default sys-log-prefix of this database.
     *
     * @return default sys-log-prefix of this database
     */
    public String getSysLogPrefixDefault()
        throws  MgtException
    {
        try {
            return (String)
               MgtServer.getAttribute(remaServer, objName, "SyslogPrefixDefault");
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * get sys-log-facility of this database, if all instances support the operation
     *
     * @return sys-log-facility of this database
     */
    public String getSysLogFacility()
        throws  AttributeNotHomogeneousException,
                MgtException
    {
        try {
            return (String)
                MgtServer.getAttribute(remaServer, objName, "SyslogFacility");
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            if (e instanceof AttributeNotHomogeneousException)
                throw (AttributeNotHomogeneousException) e;
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Get default sys-log-facility of this database.
     *
     * @return default sys-log-facility of this database
     */
    public String getSysLogFacilityDefault()
        throws  MgtException
    {
        try {
            return (String)
                MgtServer.getAttribute(remaServer, objName, "SyslogFacilityDefault");
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * get sys-log-level of this database, if all instances support the operation
     *
     * @return sys-log-level of this database
     */
    public String getSysLogLevel()
        throws  AttributeNotHomogeneousException,
                MgtException
    {
        try {
            return (String)
                MgtServer.getAttribute(remaServer, objName, "SyslogLevel");
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            if (e instanceof AttributeNotHomogeneousException)
                throw (AttributeNotHomogeneousException) e;
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Get default sys-log-level of this database.
     *
     * @return default sys-log-level of this database
     */
    public String getSysLogLevelDefault()
        throws  MgtException
    {
        try {
            return (String)
                MgtServer.getAttribute(remaServer, objName, "SyslogLevelDefault");
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * get stat-interval of this database, if all instances support the operation
     *
     * @return stat-interval of this database
     */
    public int getStatInterval()
        throws  AttributeNotHomogeneousException,
                MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "StatInterval")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            if (e instanceof AttributeNotHomogeneousException)
                throw (AttributeNotHomogeneousException) e;
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Get default stat-interval of this database.
     *
     * @return default stat-interval of this database
     */
    public int getStatIntervalDefault()
        throws  MgtException
    {
        try {
            return ((Number)
                MgtServer.getAttribute(remaServer, objName, "StatIntervalDefault")).intValue();
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
	}

    /**
     * get MsgKey of this database
     *
     * @return MsgKey of this database
     */
    public int getMsgKey()
        throws  MgtException
    {
        // No wrapping here either. Any MgtException propagates exactly as thrown, and the same
        // holds for getClientKey.
        return ((Number)
            MgtServer.getAttribute(remaServer, objName, "MsgKey")).intValue();
    }
    /**
     * get ClientKey of this database
     *
     * @return ClientKey of this database
     */
    public int getClientKey()
        throws  MgtException
    {
        return ((Number)
            MgtServer.getAttribute(remaServer, objName, "ClientKey")).intValue();
    }
}
