/*
 * Acts as the client-side handle for one HADB database, turning each administrative action into a
 * JMX attribute read or operation call on the database's management bean. Long-running actions
 * such as start, stop, initialize, reconfigure and upgrade return an OperationMonitor wrapping the
 * object name the server hands back, and callers follow progress through that monitor. Remote
 * calls go through AdminApiServer. A MgtException is passed to HADBExceptionMapper, and an
 * MAException caused by InstanceNotFoundException becomes DatabaseDeletedException. Node object
 * names and node status are cached with time stamps and refreshed after two seconds for the
 * package-level mirror and status lookups. History files are pulled chunk by chunk through a
 * separate agent connection to each node's host and written to local files.
 */
package com.sun.hadb.adminapi;

import com.sun.hadb.mgt.DatabaseState;
import com.sun.hadb.mgt.HistFileChunk;
import com.sun.hadb.mgt.MgtException;
import com.sun.hadb.mgt.StatusNodesResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * Instances are ordered by database name through compareTo, so they can be sorted or kept in
 * sorted collections.
 */
class DatabaseImpl implements Database,
Comparable<DatabaseImpl> {

	public String getDatabaseName() {
		return databasename;
	}

	/**
	 * Invokes the bean's "remove" operation and wraps the returned monitor name. The catch pattern
	 * here is shared by most methods below: an MAException whose cause is
	 * InstanceNotFoundException means the database bean no longer exists on the server and is
	 * reported as DatabaseDeletedException, while any other MAException is rethrown unchanged.
	 */
	public OperationMonitor delete() throws 
	LostConnectionException,
	MAException,
	DatabaseDeletedException,
	MANotRunningException,
	InvalidDatabaseStateException,
	RepositoryNotWritableException {
		OperationMonitor opmon = null;
		try {
			 ObjectName opmonObjectName = 
				 (ObjectName)AdminApiServer.invoke(
						 this.serverConnection, 
						 this.databaseObjectName, 
						 "remove",
						 new Object[0],
						 new String[0]);
			 opmon = new OperationMonitorImpl(opmonObjectName, this.serverConnection);
		} catch (MgtException mgte) {
			// If the mapper returns without throwing, opmon stays null and null is returned.
			HADBExceptionMapper.mapDatabaseOperationException(mgte);
		} catch (MAException e) {
			if (e.getCause() instanceof InstanceNotFoundException) {
				throw new DatabaseDeletedException(this.databasename, e);
			} else {
				throw e;
			}
		}

		return opmon;
	}


	/**
	 * Passes -1 so doInitialize keeps the current number of active nodes instead of recomputing it
	 * from a spare count.
	 */
	public OperationMonitor initialize(boolean initializeDevices) throws 
	LostConnectionException,
	MAException,
	DatabaseDeletedException,
	MANotRunningException,
	InvalidDatabaseStateException,
	RepositoryNotWritableException,
	InvalidNumberOfNodesException{
		return doInitialize(initializeDevices, -1);
	}

	public OperationMonitor initialize(boolean initializeDevices,
			int numberOfSpareNodes) throws 
	LostConnectionException,
	MAException,
	DatabaseDeletedException, 
	MANotRunningException, 
	InvalidDatabaseStateException,
	RepositoryNotWritableException,
	InvalidNumberOfNodesException{
		// Negative spare counts are rejected here, which reserves negative values for the
		// one-argument overload's internal -1. The exception reports the database's current node
		// count alongside the bad value.
		if (numberOfSpareNodes < 0)
			throw new InvalidNumberOfNodesException(getNodes().size(), 
					numberOfSpareNodes);
		return doInitialize(initializeDevices, numberOfSpareNodes);
	}
	

	/**
	 * Reads the active and spare node counts, requires the stopped state, then calls the bean's
	 * "initialize" operation with the resulting number of active nodes and the device flag. The
	 * signature array has to name the primitive types int and boolean so the server resolves the
	 * right operation.
	 */
	private OperationMonitor doInitialize(boolean initializeDevices, 
			int numberOfSpareNodes) throws 
	LostConnectionException,
	MAException, 
	DatabaseDeletedException, 
	MANotRunningException, 
	InvalidDatabaseStateException, 
	InvalidNumberOfNodesException, 
	RepositoryNotWritableException{

		ObjectName opmonObjectName = null;
		try {
			int currentNumberOfActive = 
				((Number) AdminApiServer.getAttribute(
						this.serverConnection, 
						this.databaseObjectName, 
						"NumberOfActiveNodes")).intValue();
			int currentNumberOfSpareNodes = 
				((Number) AdminApiServer.getAttribute(
						this.serverConnection, 
						this.databaseObjectName, 
						"NumberOfSpareNodes")).intValue();
			
			// call init only if db is stopped
			DatabaseState currentState = getDatabaseState();
			// Any state other than stopped rejects the call before the server is asked to
			// initialize anything.
			if (currentState != DatabaseState.stopped) {
				throw new InvalidDatabaseStateException();
			}

			int newNumberOfActiveNodes = currentNumberOfActive;
			
			// The total node count stays fixed and only the split changes: with 4 active, 2 spare
			// and 1 spare requested, the new active count is 2 + 4 - 1 = 5. When the request
			// exceeds the total, the result goes negative and is left to the server to reject.
			if (numberOfSpareNodes >= 0) {
				newNumberOfActiveNodes = currentNumberOfSpareNodes+currentNumberOfActive-
				numberOfSpareNodes;
			}

			opmonObjectName = (ObjectName)AdminApiServer.invoke(
					this.serverConnection, 
					this.databaseObjectName, 
					"initialize",
					new Object[] {
							new Integer(newNumberOfActiveNodes), 
							new Boolean(initializeDevices)}, 
							new String[] {int.class.getName(), boolean.class.getName()});
		} catch (MgtException e) {
			HADBExceptionMapper.mapDatabaseOperationException(e);
		} catch (MAException e) {
			if (e.getCause() instanceof InstanceNotFoundException) {
				throw new DatabaseDeletedException(this.databasename, e);
			} else {
				throw e;
			}
			
		}
		return new OperationMonitorImpl(opmonObjectName, this.serverConnection);
	}

	/**
	 * Invokes the bean's "shutdown" operation and handles errors the same way delete does.
	 */
	public OperationMonitor stop() throws 
	LostConnectionException,
	MAException, 
	DatabaseDeletedException,
	MANotRunningException, 
	InvalidDatabaseStateException, 
	RepositoryNotWritableException {
		OperationMonitor opmon = null;
		try {
			ObjectName opmonObjectName = 
				(ObjectName)AdminApiServer.invoke(
						this.serverConnection, 
						this.databaseObjectName, 
						"shutdown",
						new Object[0], 
						new String[0]);
			opmon = new OperationMonitorImpl(opmonObjectName, this.serverConnection);
		} catch (MgtException mgte) {
			HADBExceptionMapper.mapDatabaseOperationException(mgte);
		} catch (MAException e) {
			if (e.getCause() instanceof InstanceNotFoundException) {
				throw new DatabaseDeletedException(this.databasename, e);
			} else {
				throw e;
			}
			
		}
		return opmon;
	}

	/**
	 * Invokes the bean's "startDatabase" operation and handles errors the same way delete does.
	 */
	public OperationMonitor start() throws 
	LostConnectionException,
	MAException, 
	DatabaseDeletedException,
	MANotRunningException, 
	InvalidDatabaseStateException, 
	RepositoryNotWritableException {
		OperationMonitor opmon = null;
		try {
			ObjectName opmonObjectName = 
				(ObjectName)AdminApiServer.invoke(
						this.serverConnection, 
						this.databaseObjectName, 
						"startDatabase",
						new Object[0], 
						new String[0]);
			opmon = new OperationMonitorImpl(opmonObjectName, this.serverConnection);
		} catch (MgtException mgte) {
			HADBExceptionMapper.mapDatabaseOperationException(mgte);
		} catch (MAException e) {
			if (e.getCause() instanceof InstanceNotFoundException) {
				throw new DatabaseDeletedException(this.databasename, e);
			} else {
				throw e;
			}
			
		}
		return opmon;
	}

	/**
	 * Invokes the bean's "rollingRestart" operation and handles errors the same way delete does.
	 */
	public OperationMonitor restart() throws 
	LostConnectionException,
	MAException, 
	DatabaseDeletedException,
	MANotRunningException, 
	InvalidDatabaseStateException, 
	RepositoryNotWritableException {
		OperationMonitor opmon = null;

		try {
			ObjectName opmonObjectName = 
				(ObjectName)AdminApiServer.invoke(
						this.serverConnection, 
						this.databaseObjectName, 
						"rollingRestart",
						new Object[0], 
						new String[0]);
			opmon = new OperationMonitorImpl(opmonObjectName, this.serverConnection);
		} catch (MgtException mgte) {
			HADBExceptionMapper.mapDatabaseOperationException(mgte);
		} catch (MAException e) {
			if (e.getCause() instanceof InstanceNotFoundException) {
				throw new DatabaseDeletedException(this.databasename, e);
			} else {
				throw e;
			}
			
		}

		return opmon;
	}

	/**
	 * Returns the database's current operation monitor. When a destination directory is given,
	 * each node's history file for the monitor's desired configuration is copied to the directory
	 * and then deleted on the node.
	 */
	public OperationMonitor getHistoryFiles(String destDir) throws 
	LostConnectionException,
	MAException,
	DatabaseDeletedException,
	MANotRunningException,
	RepositoryNotWritableException,
	IOException {
		OperationMonitor opMonitor = null;

		// A null directory or the literal "/dev/null" turns off saving, so only the monitor is
		// fetched. In that case no directory checks are made and no node is contacted.
		final boolean doSaveFiles = (destDir == null) ? false : 
			!destDir.equals("/dev/null");

		// Both checks run before any remote call, so a missing or read-only directory fails fast
		// with an IOException naming the path.
		if (doSaveFiles) {
			File  dest = new File(destDir);
			if (!dest.exists()) {
				throw new IOException(
						"No such file or directory : " + destDir);
			}
			if (!dest.canWrite()) {
				throw new IOException("No permission : " + destDir);
			}
		}

		int cfgver = -1;
		try {
			ObjectName opmonObjectName = (ObjectName)
			AdminApiServer.getAttribute(
					this.serverConnection, 
					this.databaseObjectName, 
					"OperationMonitor");
			// The configuration version is read from the monitor bean rather than the database
			// bean. It selects which history files are read and deleted below.
			cfgver = ((Number) AdminApiServer.getAttribute(
					this.serverConnection, opmonObjectName, 
					"DesiredConfiguration")).intValue();
			opMonitor = 
				new OperationMonitorImpl(opmonObjectName, this.serverConnection); 
		} catch (MgtException e) {
			HADBExceptionMapper.mapOperationException(e);
		} catch (MAException e) {
			if (e.getCause() instanceof InstanceNotFoundException) {
				throw new DatabaseDeletedException(this.databasename, e);
			} else {
				throw e;
			}
		}

		if (doSaveFiles) {
			List<Node> nodelist = getNodes();

			// The agent port is taken from the domain, and each node is reached at its own host
			// name on that port using the domain connection's credentials.
			int portno = this.domain.getMAPort();
			for (Node node : nodelist) {
				int nodeno = node.getPhysicalNumber();

				/* gather contents of a historyfile from this node */
				String tmpMAUrl = 
					node.getDomainMember().getHostName() + ":" + portno;
				MAConnection curMACon = this.domain.getMAConnection();
				MAConnection tmpMACon = null;
				// Connection failures are wrapped in MAException because this method's signature
				// does not declare the connection-specific exceptions.
				try {
					tmpMACon = MAConnectionFactory.connect(tmpMAUrl, 
							curMACon.getUsername(),
							curMACon.getPassword());
				} catch (AuthenticationFailedException e) {
					throw new MAException(e);
				} catch (InvalidUrlException e) {
					throw new MAException(e);
				} catch (NoAgentsReachedException e) {
					throw new MAException(e);
				}
				
				// For example, database "db1", node 3 and directory "/tmp" give "/tmp" + separator
				// + "db1.out.3". An existing file with that name is overwritten.
				String savename = destDir + File.separator + this.databasename + 
				".out." + nodeno;

				gatherHistoryChunks(tmpMACon, savename, nodeno, cfgver);

				// Deletion happens only after gathering has returned, so a node's history file is
				// removed only once its contents have been written locally. An exception during
				// gathering skips the delete for that node and for the nodes after it.
				deleteOldHistoryFile(tmpMACon, nodeno, cfgver);
			}
		}

		return opMonitor;
	}

	/**
	 * Shared body of rotateHistoryFiles and clearHistoryFiles. The directory string is passed
	 * straight to the bean's "rotateHistoryFiles" operation, and its errors go through the general
	 * operation mapper rather than the database one.
	 */
	private  OperationMonitor rotateHistoryFiles(
			String destDir) throws 
	LostConnectionException, 
	MAException,
	DatabaseDeletedException,
	MANotRunningException,
	RepositoryNotWritableException {
		OperationMonitor opmon = null;
		try {
			ObjectName opmonObjectName = 
				(ObjectName) AdminApiServer.invoke(
						this.serverConnection, 
						this.databaseObjectName, 
						"rotateHistoryFiles", 
						new Object[] {destDir}, 
						new String[] {String.class.getName()});
			opmon = new OperationMonitorImpl(opmonObjectName, this.serverConnection);
		} catch (MgtException e) {
			HADBExceptionMapper.mapOperationException(e);
		} catch (MAException e) {
			if (e.getCause() instanceof InstanceNotFoundException) {
				throw new DatabaseDeletedException(this.databasename, e);
			} else {
				throw e;
			}
		} 
		return opmon;
	}
	public OperationMonitor rotateHistoryFiles() throws 
	LostConnectionException, 
	MAException,
	DatabaseDeletedException,
	MANotRunningException,
	RepositoryNotWritableException {
		// The only difference from clearHistoryFiles is that a non-null string is passed instead
		// of null.
		return rotateHistoryFiles("dummy");
	}

	public OperationMonitor clearHistoryFiles() throws 
	LostConnectionException, 
	MAException,
	DatabaseDeletedException,
	MANotRunningException,
	RepositoryNotWritableException {
		return rotateHistoryFiles(null);
	}

	/**
	 * Pushes the edited configuration to the server and then asks the database bean to apply it.
	 * The model must be a DatabaseConfigImpl, or the cast throws ClassCastException.
	 */
	public OperationMonitor reconfigureDatabase(DatabaseConfig model) throws 
	LostConnectionException,
	MAException, 
	DatabaseDeletedException,
	MANotRunningException, 
	InvalidDatabaseStateException,
	RepositoryNotWritableException,
	PortInUseException,
	IPCResourceInUseException,
	PathNotFoundException,
	PermissionDeniedException,
	AttributeIsStaticException,
	NotEnoughSpaceOnDeviceException,
	BundleNotRegisteredAtHostException,
	HostInterfaceNotRegisteredException,
	IllegalAttributeCombinationException,
	InvalidNumberOfNodesException, 
	NotSupportedException,
	ConfigDeletedException {
		if (model == null)
			throw new NullPointerException("model");
		
		OperationMonitor opmon = null;
		try {
			DatabaseConfigImpl impl = (DatabaseConfigImpl) model;
			// Validation runs before any attribute is written, so a rejected change leaves the
			// server-side configuration untouched.
			impl.validateAttributeChanges();
			impl.setAttributesOnServer();

			ObjectName cfgObjName = impl.getObjectName();

			ObjectName opmonObjName = 
				(ObjectName) AdminApiServer.invoke(
						this.serverConnection,
						this.databaseObjectName,
						"reConfigure", 
						new Object[] {cfgObjName},
						new String[] {ObjectName.class.getName()});
			opmon = new OperationMonitorImpl(opmonObjName, this.serverConnection);

		} catch (MgtException e) {
			// The configuration-specific mapping is tried first, so its more precise exceptions
			// take precedence over the general database operation mapping.
			HADBExceptionMapper.mapConfigureDatabaseException(e);
			HADBExceptionMapper.mapDatabaseOperationException(e);
		} catch (MAException e) {
			if (e.getCause() instanceof InstanceNotFoundException) {
				throw new DatabaseDeletedException(this.databasename, e);
			} else {
				throw e;
			}
		}

		return opmon;
	}

	/**
	 * Reads the monitor the bean currently exposes, whatever operation it belongs to. Unlike the
	 * operations, this never starts new work.
	 */
	public OperationMonitor getCurrentOperationMonitor() throws 
	LostConnectionException,
	MAException,
	DatabaseDeletedException {
		OperationMonitor opmon = null;
		try {
			ObjectName opmonObjName = (ObjectName)
			AdminApiServer.getAttribute(
					this.serverConnection,
					this.databaseObjectName,
					"OperationMonitor");
			opmon = new OperationMonitorImpl(opmonObjName, this.serverConnection);
		} catch (MgtException e) {
			HADBExceptionMapper.mapDatabaseGetException(e);
		} catch (MAException e) {
			if (e.getCause() instanceof InstanceNotFoundException) {
				throw new DatabaseDeletedException(this.databasename, e);
			} else {
				throw e;
			}
		}

		return opmon;
	}

	/**
	 * Builds a configuration for the new bundle from the database's current one and applies it
	 * through reconfigureDatabase.
	 */
	public OperationMonitor upgradeDatabase(SoftwareBundle bundle) throws 
	BundleNotRegisteredAtHostException,
	BundleNotCompatibleException,	
	LostConnectionException, 
	MAException, 
	DatabaseDeletedException, 
	MANotRunningException, 
	InvalidDatabaseStateException,
	RepositoryNotWritableException{
		if (bundle == null)
			throw new NullPointerException("bundle");
		OperationMonitor opmon = null;
		try {

			// A missing session ID is sent as an empty string, because the remote operations take
			// a String argument.
			String sid = (this.sessionID == null)
			? "" : this.sessionID;

			// Create a database config with the new software bundle
			// from the current database config
			ObjectName newBundleObjectName =
				((SoftwareBundleImpl) bundle).getObjectName();
			ObjectName dbcfgObjectName = (ObjectName)
			AdminApiServer.invoke(
					this.serverConnection, 
					newBundleObjectName, 
					"createDatabaseConfig", 
					new Object[] {this.databaseObjectName, sid},
					new String[] {ObjectName.class.getName(), String.class.getName()});

			//create an associated DatabaseConfig object
			DatabaseConfig newBundleCfg = 
				new DatabaseConfigImpl(
						dbcfgObjectName, this.serverConnection,
						this.domain,
						((SoftwareBundleImpl) bundle), sid, this.databasename);

			//reconfigure the database against the newBundleCfg
			try {
				// Exceptions that reconfigureDatabase declares but this method does not are
				// wrapped in MAException. They then reach the outer MAException catch, where their
				// cause is not InstanceNotFoundException, so they are rethrown as they are.
				opmon = reconfigureDatabase(newBundleCfg);
			} catch (PortInUseException e) {
				throw new MAException(e);
			} catch (IPCResourceInUseException e) {
				throw new MAException(e);
			} catch (PathNotFoundException e) {
				throw new MAException(e);
			} catch (PermissionDeniedException e) {
				throw new MAException(e);
			} catch (AttributeIsStaticException e) {
				throw new MAException(e);
			} catch (NotEnoughSpaceOnDeviceException e) {
				throw new MAException(e);
			} catch (HostInterfaceNotRegisteredException e) {
				throw new MAException(e);
			} catch (IllegalAttributeCombinationException e) {
				throw new MAException(e);
			} catch (NotSupportedException e) {
				throw new MAException(e);
			} catch (InvalidNumberOfNodesException e) {
				throw new MAException(e);
			} catch (ConfigDeletedException e) {
				throw new MAException(e);
			}
			
		} catch (MgtException e) {
			HADBExceptionMapper.mapDatabaseOperationException(e);
		} catch (MAException e) {
			if (e.getCause() instanceof InstanceNotFoundException) {
				throw new DatabaseDeletedException(this.databasename, e);
			} else {
				throw e;
			}
			
		}

		return opmon;
	}

	/**
	 * Reads the bean's "State" attribute on every call, with no caching, so the value is current
	 * at the time of the call.
	 */
	public DatabaseState getDatabaseState() throws 
	LostConnectionException,
	MAException,
	DatabaseDeletedException {
		DatabaseState state = null;
		try {
			state = (DatabaseState)AdminApiServer.getAttribute(this.serverConnection,
					this.databaseObjectName, 
					"State");
		} catch (MgtException mgte) {
			HADBExceptionMapper.mapDatabaseGetException(mgte);
		} catch (MAException e) {
			if (e.getCause() instanceof InstanceNotFoundException) {
				throw new DatabaseDeletedException(this.databasename, e);
			} else {
				throw e;
			}
		}

		return state;
	}

	/**
	 * Builds a fresh list of NodeImpl objects on each call. Because it goes through
	 * getNodeObjectNames, it also refreshes the node-name cache used by getMirrorObjectName.
	 */
	public List<Node> getNodes() throws 
	LostConnectionException,
	MAException,
	DatabaseDeletedException {
		List<Node> nodelist = new LinkedList<Node>();

		try {
			ObjectName[] nodeObjectNames = getNodeObjectNames();
			for (ObjectName nodeObjectName : nodeObjectNames) {
				// A null entry from the server throws NullPointerException, which is not caught
				// here and reaches the caller.
				if (nodeObjectName == null)
					throw new NullPointerException();
				nodelist.add(new NodeImpl(nodeObjectName, this.serverConnection,
						this.domain, this));
			}
		} catch (MgtException mgte) {
			HADBExceptionMapper.mapDatabaseGetException(mgte);
		} catch (MAException e) {
			if (e.getCause() instanceof InstanceNotFoundException) {
				throw new DatabaseDeletedException(this.databasename, e);
			} else {
				throw e;
			}
		}

		return nodelist;
	}

	/**
	 * Always fetches the "Nodes" attribute and resets the cache time stamp, whichever caller
	 * triggers it.
	 */
	private ObjectName[] getNodeObjectNames()
	throws MgtException, LostConnectionException, MAException {
		this.cachedNodeObjectNames = (ObjectName[])AdminApiServer.getAttribute(this.serverConnection,
				this.databaseObjectName, "Nodes");
		this.lastObjectCacheTime = System.currentTimeMillis();
		return this.cachedNodeObjectNames;
	}
	/**
	 * Cached result of the last "Nodes" read, indexed as the server returned it.
	 */
	private ObjectName[] cachedNodeObjectNames = null;
	/**
	 * Starting at 0 makes the first staleness check in getMirrorObjectName always refetch.
	 */
	private long lastObjectCacheTime = 0L;

	// get mirror node 
	ObjectName getMirrorObjectName(int physicalNodeNo) throws
	MgtException, LostConnectionException, MAException {
		long currTime = System.currentTimeMillis();
		// The names are refetched only when the last read is more than 2000 ms old. Within that
		// window, two calls share one remote read.
		if (currTime - this.lastObjectCacheTime > 2000L) {
			getNodeObjectNames();
		}
		if (this.cachedNodeObjectNames == null)
			return null;

		// The status lookup keeps its own two-second cache, so the status and name arrays can come
		// from reads taken at different times.
		StatusNodesResult snr = getStatusNode(physicalNodeNo);
		if (snr == null)
			return null;

		int mirrNo = snr.getMirrorNumber();
		// A negative mirror number means no mirror, and null is returned. Otherwise the mirror
		// number is used directly as an index into the cached name array.
		if (mirrNo < 0)
			return null;
		else
			return this.cachedNodeObjectNames[mirrNo];
	}

	/**
	 * Always fetches the "StatusNodes" attribute and resets its own time stamp, separate from the
	 * node-name cache.
	 */
	private StatusNodesResult[] getStatusNodes()
	throws MgtException, LostConnectionException, MAException {
		this.cachedNodeStatus = 
			(StatusNodesResult[]) AdminApiServer.getAttribute(this.serverConnection,
					this.databaseObjectName, "StatusNodes");
		this.lastCacheTime = System.currentTimeMillis();
		return this.cachedNodeStatus;
	}
	private StatusNodesResult[] cachedNodeStatus = null;
	private long lastCacheTime = 0L;

	/**
	 * Finds the status entry whose physical number matches, using a cache that is refreshed when
	 * it is more than 2000 ms old. Returns null when no entry matches or nothing has been cached.
	 */
	StatusNodesResult getStatusNode(int physNodeNo) throws
	MgtException, LostConnectionException, MAException {
		long currTime = System.currentTimeMillis();
		if (currTime - this.lastCacheTime > 2000L) {
			getStatusNodes();
		}
		if (this.cachedNodeStatus == null)
			return null;
		for (StatusNodesResult snr : this.cachedNodeStatus) {
			if (snr.getPhysicalNumber() == physNodeNo)
				return snr;
		}
		return null;
	}

	/**
	 * The URL is the "JdbcUrlPrefix" attribute followed directly by the "SqlServerList" attribute,
	 * with no separator added in between.
	 */
	public String getJdbcUrl()  throws 
	LostConnectionException,
	MAException,
	DatabaseDeletedException {
		String url = null;
		try {
			url = (String) AdminApiServer.getAttribute(this.serverConnection,
					this.databaseObjectName, "JdbcUrlPrefix");
			url += (String) AdminApiServer.getAttribute(this.serverConnection,
					this.databaseObjectName, "SqlServerList");
		} catch (MgtException mgte) {
			HADBExceptionMapper.mapDatabaseGetException(mgte);
		} catch (MAException e) {
			if (e.getCause() instanceof InstanceNotFoundException) {
				throw new DatabaseDeletedException(this.databasename, e);
			} else {
				throw e;
			}
		}
		return url;
	}

	/**
	 * Wraps the bean's "SoftwareBundle" object name, passing the session ID or an empty string in
	 * its place.
	 */
	public SoftwareBundle getSoftwareBundle() throws 
	LostConnectionException,
	MAException,
	DatabaseDeletedException{
		SoftwareBundle bundle = null;
		try {
			ObjectName bundleObjectName = (ObjectName) 
			AdminApiServer.getAttribute(
					this.serverConnection, 
					this.databaseObjectName, 
					"SoftwareBundle");

			String sid = (this.sessionID == null)
			? "" : this.sessionID;
			bundle = new SoftwareBundleImpl(bundleObjectName,
					this.serverConnection, sid, this.domain);
		} catch (MgtException e) {
			HADBExceptionMapper.mapDatabaseGetException(e);
		} catch (MAException e) {
			if (e.getCause() instanceof InstanceNotFoundException) {
				throw new DatabaseDeletedException(this.databasename, e);
			} else {
				throw e;
			}
		}

		return bundle;
	}

	/**
	 * Asks the database bean for a clone of its configuration under this session and pairs it with
	 * the current bundle, so edits can be made before they are passed to reconfigureDatabase.
	 * MAException is not translated here and propagates unchanged.
	 */
	public DatabaseConfigImpl getDatabaseConfig() throws 
	LostConnectionException,
	MAException,
	DatabaseDeletedException{
		DatabaseConfigImpl dbcfg = null;
		try {

			String sid = (this.sessionID == null)
			? "" : this.sessionID;
			SoftwareBundleImpl bundle = 
				(SoftwareBundleImpl) getSoftwareBundle();

			ObjectName dbcfgObjectName = (ObjectName)
			AdminApiServer.invoke(
					this.serverConnection,
					this.databaseObjectName,
					"createDatabaseConfigClone",
					new Object[] { sid },
					new String[] { String.class.getName() });

			dbcfg = new DatabaseConfigImpl(dbcfgObjectName, 
					this.serverConnection,
					this.domain,
					bundle, sid, this.databasename);
		} catch (MgtException e) {
			HADBExceptionMapper.mapDatabaseGetException(e);
		}

		return dbcfg;
	}

	/**
	 * Constructor for a Database.
	 */
	public DatabaseImpl(ObjectName databaseObjectName, 
			MBeanServerConnection connection, 
			String sessionID,
			ManagementDomainImpl domain)
	throws MAException, LostConnectionException {
		// The name is read from the server once at construction and kept, so getDatabaseName and
		// compareTo never make a remote call.
		this.databaseObjectName = databaseObjectName;
		this.serverConnection = connection;
		this.sessionID = sessionID;
		this.domain = domain;
		String s = null;
		try {
			s = 
				(String) AdminApiServer.getAttribute(this.serverConnection,
						this.databaseObjectName,
						"Name");
		} catch (MgtException e) {
			HADBExceptionMapper.mapException(e);
		}
		this.databasename = s;
	}

	/**
	 * Orders null names before non-null ones, then compares case-insensitively and breaks ties by
	 * exact comparison. For example, "ABC" sorts before "abc", because 'A' (65) is less than 'a'
	 * (97). As a result, 0 is returned only for equal names or two null names.
	 */
	public int compareTo(DatabaseImpl o) {
		boolean databasenameNull = (this.databasename == null);
		if (databasenameNull != (o.databasename == null))
			return (databasenameNull) ? -1 : 1;
		if (databasenameNull)
			return 0;
		int result = this.databasename.compareToIgnoreCase(o.databasename);
		if (result == 0 && !this.databasename.equals(o.databasename))
			return this.databasename.compareTo(o.databasename);
		return result;
	}

	/**
	 * Fixed at construction from the bean's "Name" attribute. It is used in
	 * DatabaseDeletedException messages and in history file names.
	 */
	private final String databasename;
	private final ObjectName databaseObjectName;
	private final MBeanServerConnection serverConnection;
	private final String sessionID;
	private final ManagementDomainImpl domain;

	/**
	 * Copies one node's history file into savename by requesting consecutive chunks from the given
	 * agent connection until a chunk comes back shorter than the chunk size.
	 */
	private void gatherHistoryChunks(MAConnection macon, String savename, 
			int nodeno, int cfgver) throws IOException, 
			LostConnectionException, MAException {
		boolean done = false;
		long offset = 0L;

		// Opening the stream creates or truncates the file before the first chunk is requested, so
		// a failed transfer can leave a partial or empty file behind.
		FileOutputStream fos = new FileOutputStream(savename);

		try {
		while (!done) {

			try {
				HistFileChunk chunk = (HistFileChunk)AdminApiServer.invoke(macon.getMBeanServerConnection(), 
						this.databaseObjectName, 
						"getHistFileChunk", 
						new Object[] { new Integer(nodeno), new Integer(cfgver), 
						new Long(offset) }, 
						new String[] { int.class.getName(), int.class.getName(), 
						long.class.getName() });

				// A negative byte count writes nothing and, assuming a positive chunk size, also
				// ends the loop below.
				if (chunk.get_nbytes() >= 0) {
					fos.write(chunk.get_bytebuffer(), 0, chunk.get_nbytes());
					logger.fine("Wrote " + chunk.get_nbytes() + " bytes to " + savename);
					offset += chunk.get_nbytes();
				}

				// With a chunk size of 4096 and a 10000-byte file, the reads return 4096, 4096 and
				// 1808 bytes, stopping at offset 10000. A file of exactly 8192 bytes needs a
				// fourth read that returns 0 bytes.
				done = (chunk.get_nbytes() < chunk.get_chunksize());
			} catch (MgtException e) {
				// Closing here before mapping the error is harmless, because the finally block's
				// second close has no effect on an already closed stream.
				fos.close();
				HADBExceptionMapper.mapException(e);
			}
		}
		} finally {
			fos.close();
		}
	}
	
	/**
	 * Asks the node's agent to remove the history file for this configuration version and returns
	 * the file name the server reports. getHistoryFiles does not use the returned name.
	 */
	private String deleteOldHistoryFile(MAConnection macon, int nodeno, int cfgver) throws MAException, LostConnectionException {
		String filename = null;
		try {
			filename = (String) AdminApiServer.invoke(
					macon.getMBeanServerConnection(),
					this.databaseObjectName,
					"deleteOldHistoryFile",
					new Object[] { new Integer(nodeno), new Integer(cfgver) },
					new String[] { int.class.getName(), int.class.getName() } );
		} catch (MgtException e) {
			HADBExceptionMapper.mapException(e);
		}
		return filename;
	}

	/**
	 * Used only for fine-level progress messages while history chunks are written.
	 */
	private final Logger logger = Logger.getLogger("com.sun.hadb.adminapi");
}
