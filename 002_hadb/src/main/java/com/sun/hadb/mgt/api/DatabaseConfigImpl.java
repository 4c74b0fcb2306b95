/*
 * Adapts one remote database configuration MBean, reached over a JMX MBeanServerConnection, to the
 * DatabaseConfig interface: nearly every getter and setter reads or writes one named attribute on
 * dbConfigObj through MgtServer. The constructor resolves the two DRU MBean names and builds a
 * cached array of NodeConfigImpl wrappers from the NodeConfigs attribute. getNodes refreshes that
 * array and is called only by the constructor and addNode; getJdbcUrl, setNumberOfDataDevices,
 * getNumberOfDataDevices and createNodeConfig all work from it. Most accessors narrow failures the
 * same way: connection loss and internal errors pass through unchanged,
 * InvalidConfigValueException (setters) or AttributeNotHomogeneousException (getters) keep their
 * type, and any other MgtException is wrapped in InternalMgtException. createNodeConfig does not
 * refresh the cached array; passing its result to addNode does.
 */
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
 * Apart from the node array and the two DRU names, no attribute value is held locally. Each getter
 * makes a fresh MgtServer.getAttribute call on dbConfigObj, and each setter writes straight to the
 * server.
 */
class DatabaseConfigImpl implements DatabaseConfig {
    /**
     * Name of the database configuration MBean. Every attribute read and write in this class
     * targets it, and both createNodeConfig variants are invoked on it.
     */
    private ObjectName dbConfigObj;
    /**
     * Snapshot of node wrappers in the order the server lists them. It changes only when getNodes
     * runs, which is in the constructor and after addNode, not after createNodeConfig.
     */
    private NodeConfigImpl[] nodes;
    /**
     * Names of the two DRU MBeans, read once in the constructor and never refreshed; addNode picks
     * between them by the parity of the cached node count.
     */
    private ObjectName dru0, dru1;
    /**
     * Session identifier handed to every NodeConfigImpl and SoftwareBundleImpl built here, and
     * passed as the first argument of the server's createNodeConfig operation.
     */
    private String sessionId;
    /**
     * Connection used for every MgtServer call; the same reference is passed to each wrapper this
     * class creates.
     */
    private MBeanServerConnection remaServer;

    /**
     * Performs three remote reads before returning: both DRU names, then the node list. A failure
     * in any of them propagates as MgtException, so no half-built instance escapes. The casts
     * expect the DRU attributes to hold ObjectName values.
     */
    public DatabaseConfigImpl(
        ObjectName dbConfigObj, MBeanServerConnection remaServer, String sessionId)
        throws MgtException 
    {
        this.remaServer = remaServer;
        this.dbConfigObj = dbConfigObj;
        this.sessionId = sessionId;

        dru0 = (ObjectName) 
           MgtServer.getAttribute(remaServer, dbConfigObj, "DRU0Config");
        dru1 = (ObjectName) 
           MgtServer.getAttribute(remaServer, dbConfigObj, "DRU1Config");

        // Must run after remaServer, dbConfigObj and sessionId are assigned, because getNodes
        // reads all three.
        getNodes();
    }

    /**
     * Makes one remote call for the name. On MgtException the label falls back to UNKNOWN, giving
     * DatabaseConfig{UNKNOWN}, so printing an instance never throws a checked management failure.
     */
    @Override
    public String toString() {
    	String dbName = "UNKNOWN";
    	try {
    		dbName = getDatabaseName();
    	} catch (MgtException e) {/* we use default */}
    	return "DatabaseConfig{"+dbName+"}";
    }

	/**
	 * Replaces nodes with a new array holding one NodeConfigImpl per ObjectName in the NodeConfigs
	 * attribute, in the same order. An empty attribute array yields an empty nodes array;
	 * getJdbcUrl and addNode both handle that case.
	 */
	private void getNodes() throws MgtException {
		ObjectName[] nodeObjNames = (ObjectName[]) 
			MgtServer.getAttribute(remaServer, dbConfigObj, "NodeConfigs");
		nodes = new NodeConfigImpl[nodeObjNames.length];
		for (int i=0; i<nodes.length; i++) {
			nodes[i] = new NodeConfigImpl(nodeObjNames[i], remaServer, sessionId);
		}
	}

    /**
     * The key and flag setters, along with the two key getters, call MgtServer directly, without
     * the exception narrowing used further down. Any MgtException from the server therefore
     * reaches the caller unchanged.
     */
    public void setMsgKey(int k) throws MgtException {
        Attribute key = new Attribute("MsgKey", Integer.valueOf(k));
        MgtServer.setAttribute(remaServer, dbConfigObj, key);
    }

    /**
     * Boxes the flag as Boolean for the Running attribute; nothing is cached locally, so a later
     * read always goes back to the server.
     */
    public void setRunning(boolean r) throws MgtException {
        Attribute key = new Attribute("Running", Boolean.valueOf(r));
        MgtServer.setAttribute(remaServer, dbConfigObj, key);
    }

    /**
     * Writes DoBoot on the database object only; the cached node wrappers are not touched.
     */
    public void setDoBoot(boolean b) throws MgtException {
        Attribute key = new Attribute("DoBoot", Boolean.valueOf(b));
        MgtServer.setAttribute(remaServer, dbConfigObj, key);
    }

    /**
     * Database-level DoDeviceInit. createNodeConfig instead sets the same flag on a single new
     * node through its NodeConfigImpl.
     */
    public void setDoDeviceInit(boolean d) throws MgtException {
        Attribute key = new Attribute("DoDeviceInit", Boolean.valueOf(d));

        MgtServer.setAttribute(remaServer, dbConfigObj, key);
    }

    public void setClientKey(int k) throws MgtException {
        Attribute key = new Attribute("ClientKey", Integer.valueOf(k));
        MgtServer.setAttribute(remaServer, dbConfigObj, key);
    }

    /**
     * Casts through Number, so any numeric wrapper the server returns is accepted; intValue
     * truncates a wider type such as Long. A null attribute throws NullPointerException at
     * intValue.
     */
    public int getMsgKey() throws MgtException {
        Number val = (Number) 
            MgtServer.getAttribute(remaServer, dbConfigObj, "MsgKey");
        return val.intValue();
    }

    public int getClientKey() throws MgtException {
        Number val = (Number) 
            MgtServer.getAttribute(remaServer, dbConfigObj, "ClientKey");
        return val.intValue();
    }

    /**
     * The server attribute is called Name, not DatabaseName; toString reads it back through
     * getDatabaseName.
     */
    public void setDatabaseName(String name) throws MgtException {
        Attribute dbName = new Attribute("Name", name);
        MgtServer.setAttribute(remaServer, dbConfigObj, dbName);
    }

    /**
     * A null Name is returned as null. A value that is not a String fails the cast with
     * ClassCastException.
     */
    public String getDatabaseName() throws MgtException {
        Object dbName = 
            MgtServer.getAttribute(remaServer, dbConfigObj, "Name");
        return (String)dbName;
    }

    /**
     * The attribute string is Portbase with a lower-case b. It must match the server-side name as
     * spelled, so keep it when renaming the Java method.
     */
    public void setPortBase(int base) 
        throws InvalidConfigValueException, MgtException 
    {
        try {
            MgtServer.setAttribute(remaServer, dbConfigObj, new Attribute("Portbase", Integer.valueOf(base)));
        } catch (LostConnectionException e) {
			// Connection loss is rethrown with its own type rather than wrapped; the setters and
			// getters below repeat this pattern.
			throw e;
        } catch (InternalMgtException e) {
            // Internal failures also pass through as they are, so no InternalMgtException ends up
            // nested inside another.
            throw e;
        } catch (MgtException e) {
            // Of the remaining exceptions, only InvalidConfigValueException keeps its type,
            // matching the throws clause. Any other kind becomes an InternalMgtException that
            // keeps the original as its cause.
            if (e instanceof InvalidConfigValueException)
                throw (InvalidConfigValueException) e;
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }


    /**
     * This getter declares no AttributeNotHomogeneousException, so if one is raised it is wrapped
     * in InternalMgtException by the last catch.
     */
    public int getPortBase() throws MgtException {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "Portbase")).intValue();
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }


    /**
     * Writes TakeoverTime at database level, with the same error narrowing as setPortBase.
     */
    public void setTakeoverTime(int takeOverTime) 
        throws InvalidConfigValueException, MgtException 
    {
        try {
            MgtServer.setAttribute(remaServer, dbConfigObj, new Attribute("TakeoverTime", Integer.valueOf(takeOverTime)));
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


    /**
     * AttributeNotHomogeneousException is the one extra type these per-attribute getters let
     * through. The matching Default getter below wraps it instead.
     */
    public int getTakeoverTime() 
        throws AttributeNotHomogeneousException, MgtException 
    {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "TakeoverTime")).intValue();
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            // Passed through with its declared type. Any other MgtException becomes
            // InternalMgtException, carrying the original as its cause.
            if (e instanceof AttributeNotHomogeneousException)
                throw (AttributeNotHomogeneousException) e;
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Reads the separate TakeoverTimeDefault attribute, which has no setter here. Every
     * MgtException other than connection loss or internal errors is wrapped, including
     * AttributeNotHomogeneousException.
     */
    public int getTakeoverTimeDefault() throws MgtException {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "TakeoverTimeDefault")).intValue();
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * No range check happens locally; the size is boxed unchanged. The setAttribute call alone
     * decides acceptance, and a rejection keeps its type only if the server raises
     * InvalidConfigValueException.
     */
    public void setDataBufferPoolSize(int databuffsize) 
        throws InvalidConfigValueException, MgtException 
    {
        try {
            MgtServer.setAttribute(remaServer, dbConfigObj, new Attribute("DataBufferPoolSize", Integer.valueOf(databuffsize)));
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


    /**
     * @return An <CODE>int</CODE> representing the buffer-pool size.
     */
    public int getDataBufferPoolSize() 
        throws AttributeNotHomogeneousException, MgtException 
    {
        // Same single-attribute read as getTakeoverTime, applied to DataBufferPoolSize; a null
        // value fails at intValue.
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "DataBufferPoolSize")).intValue();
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
     * The default comes from its own DataBufferPoolSizeDefault attribute, not from any computation
     * over the nodes.
     */
    public int getDataBufferPoolSizeDefault() throws MgtException {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "DataBufferPoolSizeDefault")).intValue();
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * The attribute string is LogbufferSize with a lower-case b, unlike the method name. The
     * Default attribute used below follows the same spelling.
     */
    public void setLogBufferSize(int logbuffsize) 
        throws InvalidConfigValueException, MgtException 
    {
        try {
            MgtServer.setAttribute(remaServer, dbConfigObj, new Attribute("LogbufferSize", Integer.valueOf(logbuffsize)));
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

    /**
     * @return An <CODE>int</CODE> representing the log-buffer size.
     */
    public int getLogBufferSize() 
        throws AttributeNotHomogeneousException, MgtException 
    {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "LogbufferSize")).intValue();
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

    public int getLogBufferSizeDefault() throws MgtException {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "LogbufferSizeDefault")).intValue();
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * InternalLogbufferSize likewise differs in case from the method name and must stay as the
     * server names it.
     */
    public void setInternalLogBufferSize(int internallogbuffsize) 
        throws InvalidConfigValueException, MgtException 
    {
        try {
            MgtServer.setAttribute(remaServer, dbConfigObj, new Attribute("InternalLogbufferSize", Integer.valueOf(internallogbuffsize)));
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

    /**
     * @return An <CODE>int</CODE> representing the internal log-buffer 
     *      size.
     */
    public int getInternalLogBufferSize() 
        throws AttributeNotHomogeneousException, MgtException 
    {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "InternalLogbufferSize")).intValue();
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

    public int getInternalLogBufferSizeDefault() throws MgtException {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "InternalLogbufferSizeDefault")).intValue();
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * The lock count is sent as an Integer exactly as given; zero and negative values are not
     * checked here.
     */
    public void setNumberOfLocks(int nlocks) 
        throws InvalidConfigValueException, MgtException 
    {
        try {
            MgtServer.setAttribute(remaServer, dbConfigObj, new Attribute("NumberOfLocks", Integer.valueOf(nlocks)));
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

    /**
     * @return An <CODE>int</CODE> representing the number of locks.
     */
    public int getNumberOfLocks() 
        throws AttributeNotHomogeneousException, MgtException 
    {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "NumberOfLocks")).intValue();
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

    public int getNumberOfLocksDefault() throws MgtException {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "NumberOfLocksDefault")).intValue();
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Writes NumberOfSessions. The getter below reads the same attribute, and
     * NumberOfSessionsDefault is read separately.
     */
    public void setNumberOfSessions(int nsessions) 
        throws InvalidConfigValueException, MgtException 
    {
        try {
            MgtServer.setAttribute(remaServer, dbConfigObj, new Attribute("NumberOfSessions", Integer.valueOf(nsessions)));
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

    /**
     * @return The number of database sessions permitted.
     */
    public int getNumberOfSessions() 
        throws AttributeNotHomogeneousException, MgtException 
    {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "NumberOfSessions")).intValue();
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

    public int getNumberOfSessionsDefault() throws MgtException {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "NumberOfSessionsDefault")).intValue();
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Writes MaxTables on the database object, with the standard narrowing: a rejected value keeps
     * its type, and other failures are wrapped.
     */
    public void setMaxTables(int maxtables) 
        throws InvalidConfigValueException, MgtException 
    {
        try {
            MgtServer.setAttribute(remaServer, dbConfigObj, new Attribute("MaxTables", Integer.valueOf(maxtables)));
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

    /**
     * @return The maximum number of tables.
     */
    public int getMaxTables() 
        throws AttributeNotHomogeneousException, MgtException 
    {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "MaxTables")).intValue();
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

    public int getMaxTablesDefault() throws MgtException {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "MaxTablesDefault")).intValue();
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Both eager-session settings take plain ints with no local check on zero or negative values;
     * setAttribute alone decides.
     */
    public void setEagerSessionThreshold(int val) 
        throws InvalidConfigValueException, MgtException 
    {
        try {
            MgtServer.setAttribute(remaServer, dbConfigObj, new Attribute("EagerSessionThreshold", Integer.valueOf(val)));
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

    public int getEagerSessionThreshold() 
        throws AttributeNotHomogeneousException, MgtException 
    {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "EagerSessionThreshold")).intValue();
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

    public int getEagerSessionThresholdDefault() throws MgtException {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "EagerSessionThresholdDefault")).intValue();
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    public void setEagerSessionTimeout(int val) 
        throws InvalidConfigValueException, MgtException 
    {
        try {
            MgtServer.setAttribute(remaServer, dbConfigObj, new Attribute("EagerSessionTimeout", Integer.valueOf(val)));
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

    public int getEagerSessionTimeout() 
        throws AttributeNotHomogeneousException, MgtException 
    {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "EagerSessionTimeout")).intValue();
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

    public int getEagerSessionTimeoutDefault() throws MgtException {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "EagerSessionTimeoutDefault")).intValue();
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Writes SessionTimeout; the unit is whatever the server attribute uses, since the value is
     * passed through unscaled.
     */
    public void setSessionTimeout(int val) 
        throws InvalidConfigValueException, MgtException 
    {
        try {
            MgtServer.setAttribute(remaServer, dbConfigObj, new Attribute("SessionTimeout", Integer.valueOf(val)));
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

    public int getSessionTimeout() 
        throws AttributeNotHomogeneousException, MgtException 
    {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "SessionTimeout")).intValue();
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

    public int getSessionTimeoutDefault() throws MgtException {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "SessionTimeoutDefault")).intValue();
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Builds a JDBC URL listing the SQL server host:port of every node.
     */
    public String getJdbcUrl() throws MgtException {
		// Starts empty and appends host:port for each cached node, adding a comma only when i+1 <
		// nodes.length, so there is no trailing comma. For example, nodes a:1000 and b:2000 give
		// jdbc:sun:hadb:a:1000,b:2000.
		String sqlServerList = "";
		for (int i=0; i<nodes.length; i++) {
			// Uses the cached nodes array, so a node made by createNodeConfig but not yet passed
			// to addNode is not listed. Each host and port comes from that node's NodeConfigImpl
			// accessors.
			sqlServerList += nodes[i].getHostName() + ":" + nodes[i].getSqlServerPort();
			if (i+1 < nodes.length)
				sqlServerList += ",";
		}
		// With an empty node array the loop does nothing, and the result is the bare prefix
		// jdbc:sun:hadb:.
		return "jdbc:sun:hadb:" + sqlServerList;
    }


    /**
     * Writes StartRepairDelay unchanged; a negative or zero delay is not checked locally.
     */
    public void setStartRepairDelay(int delay) 
        throws InvalidConfigValueException, MgtException 
    {
        try {
            MgtServer.setAttribute(remaServer, dbConfigObj, new Attribute("StartRepairDelay", Integer.valueOf(delay)));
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


    public int getStartRepairDelay() 
        throws AttributeNotHomogeneousException, MgtException 
    {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "StartRepairDelay")).intValue();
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

    public int getStartRepairDelayDefault() throws MgtException {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "StartRepairDelayDefault")).intValue();
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }


    /**
     * The attribute string is RelalgDeviceSize, with a lower-case a in alg, unlike the method
     * name; the Default attribute matches it.
     */
    public void setRelAlgDeviceSize(int devsize) 
        throws InvalidConfigValueException, MgtException 
    {
        try {
            MgtServer.setAttribute(remaServer, dbConfigObj, new Attribute("RelalgDeviceSize", Integer.valueOf(devsize)));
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


    /**
     * @return An <CODE>int</CODE> representing the relalg device size.
     */
    public int getRelAlgDeviceSize() 
        throws AttributeNotHomogeneousException, MgtException 
    {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "RelalgDeviceSize")).intValue();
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

    public int getRelAlgDeviceSizeDefault() throws MgtException {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "RelalgDeviceSizeDefault")).intValue();
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }


    /**
     * No local check of the path for null or emptiness. Whatever setAttribute raises is narrowed
     * as in the int setters.
     */
    public void setDevicePath(String path) 
        throws InvalidConfigValueException, MgtException 
    {
        try {
            MgtServer.setAttribute(remaServer, dbConfigObj, new Attribute("DevicePath", path));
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


    /**
     * String attributes use a direct cast, so a null value is returned as null instead of failing
     * at intValue as the Number-based getters do.
     */
    public String getDevicePath() 
        throws AttributeNotHomogeneousException, MgtException 
    {
        try {
            return (String) MgtServer.getAttribute(remaServer, dbConfigObj, "DevicePath");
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

    public String getDevicePathDefault() throws MgtException {
        try {
            return (String) MgtServer.getAttribute(remaServer, dbConfigObj, "DevicePathDefault");
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Updates in two steps. First the database-level NumberOfDataDevicesDefault attribute is
     * written, but only when the MBean reports it writable. Then every cached node receives the
     * count through its NodeConfigImpl. Exceptions are not narrowed, and a failure at node i stops
     * the loop: nodes before i keep the new count, later ones are untouched.
     */
    public void setNumberOfDataDevices(int devices) throws MgtException {
		String attrName = "NumberOfDataDevicesDefault";
        // Probing with hasWriteableAttribute first means an MBean without a writable default skips
        // this step instead of failing, and the per-node loop still runs.
        if (MgtServer.hasWriteableAttribute(remaServer, dbConfigObj, attrName)) {
			MgtServer.setAttribute(remaServer, dbConfigObj, new Attribute(attrName, Integer.valueOf(devices)));
		}
		// Covers only the nodes in the cached array; with no nodes, the call changes at most the
		// default attribute.
		for (int i=0; i<nodes.length; i++) {
			nodes[i].setNumberOfDataDevices(devices);
		}
    }

    /**
     * Unlike the other getters, this one obtains the value from Reflect over the cached node array
     * rather than from dbConfigObj. The result is cast to Number, and exceptions are not narrowed.
     */
    public int getNumberOfDataDevices() throws MgtException {
		return ((Number) Reflect.getAttribute("NumberOfDataDevices", nodes)).intValue();
    }

    /**
     * Reads the same NumberOfDataDevicesDefault attribute that setNumberOfDataDevices may write,
     * with no exception narrowing.
     */
    public int getNumberOfDataDevicesDefault() throws MgtException {
		String attrName = "NumberOfDataDevicesDefault";
        return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, attrName)).intValue();
    }

    /**
     * createNodeConfig calls this in its fallback path, so a rejection here can surface from node
     * creation as InvalidConfigValueException.
     */
    public void setDataDeviceSize(int devsize) 
        throws InvalidConfigValueException, MgtException 
    {
        try {
            MgtServer.setAttribute(remaServer, dbConfigObj, new Attribute("DataDeviceSize", Integer.valueOf(devsize)));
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


    /**
     * @return An <CODE>int</CODE> representing the data-device 
     *      size.
     */
    public int getDataDeviceSize() 
        throws AttributeNotHomogeneousException, MgtException 
    {
        // Also called by createNodeConfig in its fallback path. If this read throws
        // AttributeNotHomogeneousException, creation stops before any node exists.
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "DataDeviceSize")).intValue();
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

    public int getDataDeviceSizeDefault() throws MgtException {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "DataDeviceSizeDefault")).intValue();
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Writes HistoryPath as given; the getter and Default getter below return the raw String, or
     * null.
     */
    public void setHistoryPath(String path) 
        throws InvalidConfigValueException, MgtException 
    {
        try {
            MgtServer.setAttribute(remaServer, dbConfigObj, new Attribute("HistoryPath", path));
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
        throws AttributeNotHomogeneousException, MgtException 
    {
        try {
            return (String) MgtServer.getAttribute(remaServer, dbConfigObj, "HistoryPath");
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

    public String getHistoryPathDefault() throws MgtException {
        try {
            return (String) MgtServer.getAttribute(remaServer, dbConfigObj, "HistoryPathDefault");
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Writes EventBufferSize as an Integer, with the standard setter narrowing.
     */
    public void setEventBufferSize(int size) 
        throws InvalidConfigValueException, MgtException 
    {
        try {
            MgtServer.setAttribute(remaServer, dbConfigObj, new Attribute("EventBufferSize", Integer.valueOf(size)));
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

    /**
     * @return An <CODE>int</CODE> representing the event-buffer 
     * size.
     */
    public int getEventBufferSize() 
        throws AttributeNotHomogeneousException, MgtException 
    {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "EventBufferSize")).intValue();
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


    public int getEventBufferSizeDefault() throws MgtException {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "EventBufferSizeDefault")).intValue();
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }


    /**
     * The Attribute constructor takes an Object, so the boolean is autoboxed to Boolean. No
     * InvalidConfigValueException is declared, so even a value rejection comes back wrapped in
     * InternalMgtException.
     */
    public void setConnectionTrace(boolean conntrace) 
        throws MgtException 
    {
        try {
            MgtServer.setAttribute(remaServer, dbConfigObj, new Attribute("ConnectionTrace", conntrace));
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Casts to Boolean; a null attribute throws NullPointerException at booleanValue.
     */
    public boolean getConnectionTrace() 
        throws AttributeNotHomogeneousException, MgtException 
    {
        try {
            return ((Boolean) MgtServer.getAttribute(remaServer, dbConfigObj, "ConnectionTrace")).booleanValue();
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

    public boolean getConnectionTraceDefault()
        throws MgtException{
        try {
            return ((Boolean) MgtServer.getAttribute(remaServer, dbConfigObj, "ConnectionTraceDefault")).booleanValue();
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }


    /**
     * The attribute is SqlTraceMode, and the mode string is passed as given, with no local
     * validation of allowed values.
     */
    public void setSQLTraceMode(String sqlTraceMode) 
        throws InvalidConfigValueException, MgtException 
    {
        try {
            MgtServer.setAttribute(remaServer, dbConfigObj, new Attribute("SqlTraceMode", sqlTraceMode));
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

    public String getSQLTraceMode() 
        throws AttributeNotHomogeneousException, MgtException 
    {
        try {
            return (String) MgtServer.getAttribute(remaServer, dbConfigObj, "SqlTraceMode");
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

    public String getSQLTraceModeDefault()
        throws MgtException{
        try {
            return (String) MgtServer.getAttribute(remaServer, dbConfigObj, "SqlTraceModeDefault");
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }


    /**
     * Like setConnectionTrace, every failure other than connection loss or internal errors is
     * wrapped, including value rejections.
     */
    public void setCoreFile(boolean core_file) throws MgtException {
        try {
            MgtServer.setAttribute(remaServer, dbConfigObj, new Attribute("CoreFile", core_file));
        } catch (LostConnectionException e) {
            throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    public boolean getCoreFile() 
        throws AttributeNotHomogeneousException, MgtException 
    {
        try {
            return ((Boolean) MgtServer.getAttribute(remaServer, dbConfigObj, "CoreFile")).booleanValue();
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

    public boolean getCoreFileDefault() throws MgtException {
        try {
            return ((Boolean) MgtServer.getAttribute(remaServer, dbConfigObj, "CoreFileDefault")).booleanValue();
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }


    /**
     * The three syslog settings map to SyslogPrefix, SyslogFacility and SyslogLevel, spelled with
     * a lower-case l, unlike the method names.
     */
    public void setSysLogPrefix(String syslog_prefix) 
        throws InvalidConfigValueException, MgtException 
    {
        try {
            MgtServer.setAttribute(remaServer, dbConfigObj, new Attribute("SyslogPrefix", syslog_prefix));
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

    public String getSysLogPrefix() 
        throws AttributeNotHomogeneousException, MgtException 
    {
        try {
            return (String) MgtServer.getAttribute(remaServer, dbConfigObj, "SyslogPrefix");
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

    public String getSysLogPrefixDefault() throws MgtException {
        try {
            return (String) MgtServer.getAttribute(remaServer, dbConfigObj, "SyslogPrefixDefault");
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }


    public void setSysLogFacility(String syslog_facility) 
        throws InvalidConfigValueException, MgtException 
    {
        try {
            MgtServer.setAttribute(remaServer, dbConfigObj, new Attribute("SyslogFacility", syslog_facility));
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

    public String getSysLogFacility() 
        throws AttributeNotHomogeneousException, MgtException 
    {
        try {
            return (String) MgtServer.getAttribute(remaServer, dbConfigObj, "SyslogFacility");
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

    public String getSysLogFacilityDefault() throws MgtException {
        try {
            return (String) MgtServer.getAttribute(remaServer, dbConfigObj, "SyslogFacilityDefault");
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }


    /**
     * The level is a free-form String here; its validity is left to the setAttribute call.
     */
    public void setSysLogLevel(String level) 
        throws InvalidConfigValueException, MgtException 
    {
        try {
            MgtServer.setAttribute(remaServer, dbConfigObj, new Attribute("SyslogLevel", level));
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


    public String getSysLogLevel() 
        throws AttributeNotHomogeneousException, MgtException 
    {
        try {
            return (String) MgtServer.getAttribute(remaServer, dbConfigObj, "SyslogLevel");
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

    public String getSysLogLevelDefault() throws MgtException {
        try {
            return (String) MgtServer.getAttribute(remaServer, dbConfigObj, "SyslogLevelDefault");
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }

    /**
     * Writes StatInterval; the getter and Default getter below follow the usual pattern.
     */
    public void setStatInterval(int delay) 
        throws InvalidConfigValueException, MgtException 
    {
        try {
            MgtServer.setAttribute(remaServer, dbConfigObj, new Attribute("StatInterval", Integer.valueOf(delay)));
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


    public int getStatInterval() 
        throws AttributeNotHomogeneousException, MgtException 
    {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "StatInterval")).intValue();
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

    public int getStatIntervalDefault() throws MgtException {
        try {
            return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "StatIntervalDefault")).intValue();
        } catch (LostConnectionException e) {
			throw e;
        } catch (InternalMgtException e) {
            throw e;
        } catch (MgtException e) {
            throw new InternalMgtException("Unexpected MgtException type", e);
        }
    }


    /**
     * Read-only here, with no setter and no exception narrowing, so any MgtException propagates as
     * is; a null value throws NullPointerException at intValue.
     */
    public int getNumberOfSpares() throws MgtException {
        return ((Number) MgtServer.getAttribute(remaServer, dbConfigObj, "NumberOfSpares")).intValue();
    }


	public void addNode(NodeConfig nc) throws MgtException {
		// Only NodeConfigImpl instances are accepted, because the DRU call needs the node's
		// ObjectName, which is taken from the NodeConfigImpl cast below.
		if (! (nc instanceof NodeConfigImpl)) {
			throw new MgtException(
				MgtException.INTERNAL, "Not implemented for this bundle");
		}
		// Alternate new nodes between the two DRUs
		ObjectName dru = (nodes.length % 2 == 0) ? dru0 : dru1;
		ObjectName nodeName = ((NodeConfigImpl) nc).getObjectName();
		// Invokes addNode on the chosen DRU MBean with a one-element ObjectName array and its
		// matching signature. With 0 or 2 cached nodes the target is dru0; with 1 or 3 it is dru1.
		MgtServer.invoke(remaServer, dru, "addNode", new ObjectName[] { nodeName }, 
			new String[] { "javax.management.ObjectName" });

		// Refreshing afterwards keeps nodes.length in step with the server, so the next addNode
		// alternates to the other DRU. If the invoke throws, the refresh is skipped and the old
		// array stays in place.
		getNodes();
	}


	/**
	 * Returns the cached array itself. getNodes assigns a new array rather than refilling this
	 * one, so an array handed out before addNode keeps its old contents.
	 */
	public NodeConfig[] getNodeConfig() throws MgtException { return nodes; }

    /**
     * Each call goes through getBundle, which builds a new SoftwareBundleImpl and costs a remote
     * read of the SoftwareBundle attribute.
     */
    public String getPackageName () throws MgtException {
		return getBundle().getName();
	}


    /**
     * Nothing is cached: every call rereads the SoftwareBundle attribute and wraps the resulting
     * ObjectName with the current connection and session.
     */
    public SoftwareBundle getBundle () throws MgtException {
		ObjectName bundleName = (ObjectName) 
			MgtServer.getAttribute(remaServer, dbConfigObj, "SoftwareBundle");
		return new SoftwareBundleImpl(remaServer, sessionId, bundleName);
	}
	

	/**
	 * Package-private access to the raw MBean name behind this wrapper.
	 */
	ObjectName getObjectName() {
		return dbConfigObj;
    }


	/**
	 * Creates a node object on the server for the given host and returns its wrapper without
	 * adding it to the cached node array; the caller must pass it to addNode for that. Both
	 * creation paths end by storing the full host interface array on the new node and marking it
	 * for device initialisation.
	 */
	public NodeConfig createNodeConfig(String hostname)  throws MgtException {
		// Look up the host's interfaces and the host object they belong to
		ObjectName [] hostInterfaces = MgtServer.getHostInterfaces(remaServer, hostname);
		// Only the first interface is used to find the Host object. An empty result from
		// getHostInterfaces throws ArrayIndexOutOfBoundsException here, before anything is
		// created.
		ObjectName hostObjName = (ObjectName) MgtServer.getAttribute(remaServer, 
									hostInterfaces[0], "Host");
		
		String methodName = "createNodeConfig";
		String [] signature = {"java.lang.String", "javax.management.ObjectName"};

		NodeConfigImpl nc = null;
        ObjectName node = null;
		// Uses the two-argument createNodeConfig operation when the MBean offers it with exactly
		// this signature, and otherwise falls back to the one-argument form.
		if (MgtServer.hasOperation(remaServer, dbConfigObj, methodName, signature)) {
			node = (ObjectName ) MgtServer.invoke(
				remaServer, dbConfigObj, methodName,
				new Object[] {sessionId, hostObjName}, signature);
			nc = new NodeConfigImpl(node, remaServer, sessionId);
		} else {
			// Without the host-aware operation, carry the device settings over by hand
			int numberOfDataDevices;
			int deviceSize;
			// Both values are read before the create call, so a read failure leaves no node
			// created. With no cached nodes the count starts at 1; otherwise it comes from
			// getNumberOfDataDevices over the existing nodes. The size comes from the
			// database-level attribute in both cases.
			if (nodes.length == 0) {
				numberOfDataDevices= 1;
				deviceSize = getDataDeviceSize();
			} else {
				numberOfDataDevices = getNumberOfDataDevices();
				deviceSize = getDataDeviceSize();
			}

			// The one-argument operation passes only the session id; the host is attached
			// afterwards through the HostInterfaces attribute.
			node = (ObjectName ) MgtServer.invoke(
				remaServer, dbConfigObj, methodName,
				new Object[] {sessionId}, new String[] {"java.lang.String"});
			nc = new NodeConfigImpl(node, remaServer, sessionId);

			// A count of 0 read from the existing nodes is raised to 1 before being applied to the
			// new node; for example, 0 becomes 1 and 3 stays 3.
			if (numberOfDataDevices == 0)
				numberOfDataDevices = 1;
			nc.setNumberOfDataDevices(numberOfDataDevices);
			// Writes the data device size read above back to the database object through
			// setDataDeviceSize, after the node exists.
			setDataDeviceSize(deviceSize);
		}

        // Runs on both paths: the whole interface array, not just the first entry used above, is
        // stored on the new node's MBean.
        Attribute attr = new Attribute("HostInterfaces", hostInterfaces);
        MgtServer.setAttribute(remaServer, node, attr);

		// Flags only this new node for device initialisation, through its wrapper; the
		// database-level DoDeviceInit attribute is left unchanged.
		nc.setDoDeviceInit(true);

		return nc;
	}

}
