package com.sun.hadb.adminapi;

import com.sun.hadb.mgt.DatabaseState;

import java.io.IOException;
import java.util.List;

/** 
 * Represents an AdminApi Database repository, corresponds to an HADB
 * repository or storage device on disk.  
 * A database object can be created from a {@link DatabaseConfig} object 
 * which has had fields set, or by retrieving an existing Database from 
 * an {@link Agent}.
 *
 * <p>
 * A database object created by the user only implies reservations to
 * configuration information in the Agent, and no structures on disk 
 * are reserved by the database until it is created. 
 * To remove the repository and free up
 * resources on the disk associated with this database, the
 * {@link #delete()} call must be made.
 *
 * <p>
 * Retrieved database objects are only reservations to a repository, and operations
 * such as {@link #getDatabaseState()} may need to communicate with the 
 * Agent to retrieve information. If the caller loses connection with 
 * the agent while performing operations on this object, the remote {@link Agent} 
 * continues running, but this object is no longer connected.
 *
 */
public interface Database {

    /**
     * Get the database name.
     * @return The database name
     */
    public String getDatabaseName();

    /**
     * Deletes the db repository.
     * All node repository directories associated with this database are 
     * deleted. Because the deletion does not stop the database, users should 
     * stop the database before deleting the repository.
     * If this object was retrieved from the Agent, an exception is thrown
     * if the database is running.
     * The node manager of this
     * MAN must be running to perform the delete.  If no managers are running, 
     * then operations must be performed manually on the server.
     *
     * @return An {@link OperationMonitor} that can be used to create an
     * {@link EventReceiver} to obtain information about the event.<br>
     * The {@link Event}'s semantic type for this call is: {@link Event.SemanticType#DELETE}.<br>
     * 
     * @throws LostConnectionException The database object lost contact with 
     *                             the agent.
     * @throws MAException The call failed, because the operation could
     *                     not be initiated.
     * @throws DatabaseDeletedException The database has already been deleted.
     * @throws MANotRunningException The following conditions are true:
	<ul>
	<li>No managers are running at the time of this call 
	<li>The agent was unable to start a temp manager to perform the delete 
	within {@link DatabaseConfig#getTimeToWaitForMgmtAgent()} seconds.  
	</ul>
     * @throws InvalidDatabaseStateException  The call failed because 
     *                               the state of the database is {@link DatabaseState#DOWN}.
     * @throws RepositoryNotWritableException A node repository was not writable.  
     *                                     The deletion of the database failed 
     */
    public OperationMonitor delete()
	throws LostConnectionException, MAException, 
               DatabaseDeletedException, MANotRunningException,
	       InvalidDatabaseStateException, RepositoryNotWritableException;

    /**
     * Initializes the database.  All node repository directories associated
     * with this database are deleted, and the database is reconfigured if
     * needed. Unless force is {@code true}, the database must be stopped first.
     * If this object was retrieved from the Agent, an exception is thrown
     * if the database is running and force is {@code false}.
     *
     * @param force If {@code true}, any status checks are bypassed and the
     *              database is restarted after configuration
     * @return An {@link OperationMonitor} that can be used to create an
     * {@link EventReceiver} to obtain information about the event.<br>
     * The {@link Event}'s semantic type for this call is: {@link Event.SemanticType#START}.<br>
     *
     * @throws LostConnectionException The database object lost contact with the agent.
     * @throws MAException The call failed, because the operation could
     *                     not be initiated.
     * @throws DatabaseDeletedException The database has already been deleted.
     * @throws MANotRunningException The following conditions are true:
	<ul>
	<li>No managers are running at the time of this call 
	<li>The agent was unable to start a temp manager to perform the initialize 
	within {@link DatabaseConfig#getTimeToWaitForMgmtAgent()} seconds.  
	</ul>
     * @throws InvalidDatabaseStateException  The call failed because force is
     *                               {@code false} and the state of the
     *                               database is not {@link DatabaseState#DOWN}.
     * @throws InvalidNumberOfNodesException Cannot change # of nodes in config
     * @throws RepositoryNotWritableException A node repository was not writable.  
     */
    public OperationMonitor initialize(boolean force)	
	throws LostConnectionException, MAException, 
               DatabaseDeletedException, MANotRunningException,
	       InvalidDatabaseStateException, InvalidNumberOfNodesException,
	       RepositoryNotWritableException;

    /**
     * Initializes the database, changing the number of nodes.  
     * All node repository directories associated
     * with this database are deleted, and the database is reconfigured if
     * needed. Unless force is {@code true}, the database must be stopped first.
     * If this object was retrieved from the Agent, an exception is thrown
     * if the database is running and force is {@code false}.
     * @param force If {@code true}, any status checks are bypassed and the
     *              database is restarted after configuration
     * @param nodeCount The number of nodes to change the config. A negative value
     *                  means no change. An exception is thrown to indicate problems
     * @return An {@link OperationMonitor} that can be used to create an
     * {@link EventReceiver} to obtain information about the event.<br>
     * The {@link Event}'s semantic type for this call is: {@link Event.SemanticType#START}.<br>
     *
     * @throws LostConnectionException The database object lost contact with the agent.
     * @throws MAException The call failed, because the operation could
     *                     not be initiated.
     * @throws DatabaseDeletedException The database has already been deleted.
     * @throws MANotRunningException The following conditions are true:
	<ul>
	<li>No managers are running at the time of this call 
	<li>The agent was unable to start a temp manager to perform the initialize 
	within {@link DatabaseConfig#getTimeToWaitForMgmtAgent()} seconds.  
	</ul>
     * @throws InvalidNumberOfNodesException Cannot change # of nodes in config.
     * @throws InvalidDatabaseStateException  The call failed because force is
     *                               {@code false} and the state of the
     *                               database is not {@link DatabaseState#DOWN}.
     * @throws RepositoryNotWritableException A node repository was not writable.  
     */
    public OperationMonitor initialize(boolean force, int nodeCount)
	throws LostConnectionException, MAException, 
               DatabaseDeletedException, MANotRunningException,
	       InvalidDatabaseStateException, InvalidNumberOfNodesException,
	       RepositoryNotWritableException;

    /**
     * Stops the database. 
     * If this database object was retrieved from
     * the {@link Agent}, and the database is not running, it will return success immediately.
     *
     * @return An {@link OperationMonitor} that can be used to create an
     * {@link EventReceiver} to obtain information about the event.<br>
     * The {@link Event}'s semantic type for this call is: {@link Event.SemanticType#STOP}.<br>
     * 
     * @throws LostConnectionException The database object lost contact with the agent.
     * @throws MAException The call failed, because the operation could
     *                     not be initiated.
     * @throws DatabaseDeletedException The database has already been deleted.
     * @throws MANotRunningException The following conditions are true:
	<ul>
	<li>No managers are running at the time of this call
	<li>The agent was unable to start a temp manager to perform the stop
	within {@link DatabaseConfig#getTimeToWaitForMgmtAgent()} seconds.
	</ul>
     * @throws InvalidDatabaseStateException  The call failed because 
     *                               cannot stop the database in the 
     *                               current state. The {@link DatabaseState#UNKNOWN}
     *                               state or the {@link DatabaseState#REPAIR}
     *                               state requires this exception to be thrown.
     * @throws RepositoryNotWritableException A node repository was not writable.
     */
    public OperationMonitor stop()
	throws LostConnectionException, MAException, 
               DatabaseDeletedException, MANotRunningException,
               InvalidDatabaseStateException, RepositoryNotWritableException;

    /**
     * Starts the database.
     *
     * If this database object was retrieved from
     * the {@link Agent}, and the database is running, it will return success immediately.
     *
     * @return An {@link OperationMonitor} that can be used to create an
     * {@link EventReceiver} to obtain information about the event.<br>
     * The {@link Event}'s semantic type for this call is: {@link Event.SemanticType#START}.<br>
     * 
     * @throws LostConnectionException The database object lost contact with the agent.
     * @throws MAException The call failed, because the operation could
     *                     not be initiated.
     * @throws DatabaseDeletedException The database has already been deleted.
     * @throws MANotRunningException The following conditions are true:
	<ul>
	<li>No managers are running at the time of this call
	<li>The agent was unable to start a temp manager to perform the start
	within {@link DatabaseConfig#getTimeToWaitForMgmtAgent()} seconds.
	</ul>
     * @throws InvalidDatabaseStateException The database is not in the {@link DatabaseState#DOWN}
     *                               {@link DatabaseState#STOPPED}
     *                               state therefore cannot be started.
     * @throws RepositoryNotWritableException A node repository of the database is not writable.
     */
    public OperationMonitor start()
	throws LostConnectionException, MAException, 
               DatabaseDeletedException, MANotRunningException,
               InvalidDatabaseStateException, RepositoryNotWritableException;

    /**
     * Restarts the database, encompassing a stop and a start with a single call.
     *
     * @return An {@link OperationMonitor} that can be used to create an
     * {@link EventReceiver} to obtain information about the event.<br>
     * The {@link Event}'s semantic type for this call is: {@link Event.SemanticType#RESTART}.<br>
     * 
     * @throws LostConnectionException The database object lost contact with the agent.
     * @throws MAException The call failed, because the operation could
     *                     not be initiated.
     * @throws DatabaseDeletedException The database has already been deleted.
     * @throws MANotRunningException The following conditions are true:
	<ul>
	<li>No managers are running at the time of this call
	<li>The agent was unable to start a temp manager to perform the restart
	within {@link DatabaseConfig#getTimeToWaitForMgmtAgent()} seconds.
	</ul>
     * @throws InvalidDatabaseStateException The database is not in a state
     *                               in which it can be restarted.
     * @throws RepositoryNotWritableException A node repository of the database is not writable.
     */
    public OperationMonitor restart()
	throws LostConnectionException, MAException, 
               DatabaseDeletedException, MANotRunningException,
               InvalidDatabaseStateException, RepositoryNotWritableException;

    /**
     * Get the HADB history files from the agent.
     * The directory where the history files should be copied to is passed as parameter.
     *
     * @param directory The destination directory where the history files should be copied. The directory 
     * must be available on the local machine where the AdminApi is being run.
     *
     * @return An {@link OperationMonitor} that can be used to create an
     * {@link EventReceiver} to obtain information about the event.<br>
     * The {@link Event}'s semantic type for this call is: {@link Event.SemanticType#GETHISTORYFILES}.<br>
     * 
     * @throws LostConnectionException The database object lost contact with the agent.
     * @throws MAException The call failed, because the operation could
     *                     not be initiated.
     * @throws DatabaseDeletedException The database has already been deleted.
     * @throws MANotRunningException The following conditions are true:
	<ul>
	<li>No managers are running at the time of this call
	<li>The agent was unable to start a temp manager to perform the operation
	within {@link DatabaseConfig#getTimeToWaitForMgmtAgent()} seconds.
	</ul>
     * @throws RepositoryNotWritableException A node repository of the database is not writable.
     * @throws IOException The directory to which history files will be copied is not writable
     */
    public OperationMonitor getHistoryFiles(String directory)
	throws LostConnectionException, MAException, 
               DatabaseDeletedException, MANotRunningException,
               RepositoryNotWritableException, IOException;

    /**
     * Initiates an immediate rotation of history files (stop and restart new files).
     *
     * @return An {@link OperationMonitor} that can be used to create an
     * {@link EventReceiver} to obtain information about the event.<br>
     * The {@link Event}'s semantic type for this call is: {@link Event.SemanticType#ROTATEHISTORYFILES}.<br>
     * 
     * @throws LostConnectionException The database object lost contact with the agent.
     * @throws MAException The call failed, because the operation could
     *                     not be initiated.
     * @throws DatabaseDeletedException The database has already been deleted.
     * @throws MANotRunningException The following conditions are true:
	<ul>
	<li>No managers are running at the time of this call
	<li>The agent was unable to start a temp manager to perform the operation
	within {@link DatabaseConfig#getTimeToWaitForMgmtAgent()} seconds.
	</ul>
     * @throws RepositoryNotWritableException A node repository of the database is not writable.
     */
    public OperationMonitor rotateHistoryFiles()
	throws LostConnectionException, MAException, 
               DatabaseDeletedException, MANotRunningException,
               RepositoryNotWritableException;

    /**
     * Clears any unsaved history files.
     *
     * @return An {@link OperationMonitor} that can be used to create an
     * {@link EventReceiver} to obtain information about the event.<br>
     * The {@link Event}'s semantic type for this call is: {@link Event.SemanticType#CLEARHISTORYFILES}.<br>
     * 
     * @throws LostConnectionException The database object lost contact with the agent.
     * @throws MAException The call failed, because the operation could
     *                     not be initiated.
     * @throws DatabaseDeletedException The database has already been deleted.
     * @throws MANotRunningException The following conditions are true:
	<ul>
	<li>No managers are running at the time of this call
	<li>The agent was unable to start a temp manager to perform the operation
	within {@link DatabaseConfig#getTimeToWaitForMgmtAgent()} seconds.
	</ul>
     * @throws RepositoryNotWritableException A node repository of the database is not writable.
     */
    public OperationMonitor clearHistoryFiles()
	throws LostConnectionException, MAException, 
               DatabaseDeletedException, MANotRunningException,
               RepositoryNotWritableException;

    /**
     * Reconfigures the database.  The names and number of nodes in the
     * configuration must be identical to the current database configuration.
     * @param config An updated database configuration.  All nodes in the
     *               current database configuration must also be in the new
     *               database configuration.  You can change the order of the
     *               nodes in the configuration, the order does not have to be
     *               the same.
     * @return An {@link OperationMonitor} that can be used to create an
     * {@link EventReceiver} to obtain information about the event.<br>
     * The {@link Event}'s semantic type for this call is:
     * {@link Event.SemanticType#RECONFIGURE}.<br> 
     *
     * @throws LostConnectionException The agent lost connection while this MGT
     *                                 was trying to obtain information.
     * @throws MAException The call failed because the operation could not be
     *                     initiated.
     * @throws DatabaseDeletedException The database or the database
     *                                  configuration object has been deleted.
     * @throws MANotRunningException The following conditions are true:
	<ul>
	<li>No managers are running at the time of this call 
	<li>The agent was unable to start a temp manager to perform the reconfigure 
	within {@link DatabaseConfig#getTimeToWaitForMgmtAgent()} seconds.  
	</ul>
     * @throws InvalidDatabaseStateException The call failed because the state
     *                                       of the database is not
     *                                       {@link DatabaseState#STOPPED}.
     * @throws RepositoryNotWritableException A node repository of the database
     *                                     is not writable. 
     * @throws PortInUseException A TCP/IP port in either the old or new
     *				  configuration is in use. 
     * @throws IPCResourceInUseException A SystemV SHM/Sem IPC resource is in use. 
     * @throws PathNotFoundException A node repository is not in the new 
     *			            configuration 
     * @throws PermissionDeniedException User does not have permission to create
     *                                   repository.
     * @throws NotEnoughSpaceOnDeviceException There is not enough space on the
     *                                         device to create the repository.
     * @throws AttributeIsStaticException The config was updated,
     *                       but has different static attributes.
     */
    public OperationMonitor reconfigureDatabase(DatabaseConfig config)
	throws LostConnectionException, MAException, 
               DatabaseDeletedException, MANotRunningException,
	       AttributeIsStaticException, InvalidDatabaseStateException,
	       RepositoryNotWritableException, PortInUseException,
               IPCResourceInUseException, PathNotFoundException,
	       PermissionDeniedException, NotEnoughSpaceOnDeviceException,
               BundleNotRegisteredAtHostException, HostInterfaceNotRegisteredException,
               IllegalAttributeCombinationException, 
               InvalidNumberOfNodesException, ConfigDeletedException, NotSupportedException;

    /**
     * Gets the {@link OperationMonitor} associated with the current operation on the
     * database.
     * The database must exist on the agent, and there must be a backpointer
     * to it in the node repositories, or a current temp manager should exist.
     * If this object was retrieved from the MA, an exception is thrown
     * if there is no current operation at the MA agent for the database.
     *
     * @return The {@link OperationMonitor} of the current operation, or {@code null}.
     * @throws LostConnectionException The agent lost connection while this MAN
     *                                 was trying to get operation information.
     * @throws DatabaseDeletedException The database has already been deleted.
     * @throws MAException The call failed.
     */
    public OperationMonitor getCurrentOperationMonitor()
	throws LostConnectionException, MAException, DatabaseDeletedException;

    /**
     * Upgrades the database to a new bundle.
     * If this database object was retrieved from
     * the {@link Agent}, and the database is not stopped, it raises {@link InvalidDatabaseStateException}.
     *
     * @return An {@link OperationMonitor} that can be used to create an
     * {@link EventReceiver} to obtain information about the event.<br>
     * The {@link Event}'s semantic type for this call is: {@link Event.SemanticType#START}.<br>
     * 
     * @param bundleName Name of the new software bundle for the database.
     * @throws LostConnectionException The database object lost contact with the agent.
     * @throws MAException The call failed, because the operation could
     *                     not be initiated.
     * @throws BundleNotRegisteredAtHostException The bundle has not been registered at the agent.
     * @throws DatabaseDeletedException The database has already been deleted.
     * @throws MANotRunningException The following conditions are true:
	<ul>
	<li>No managers are running at the time of this call 
	<li>The agent was unable to start a temp manager to perform the upgrade 
	within {@link DatabaseConfig#getTimeToWaitForMgmtAgent()} seconds.  
	</ul>
     * @throws InvalidDatabaseStateException The database is not stopped, and therefore cannot be upgraded.
     * @throws BundleNotCompatibleException The software bundle is not compatible with the existing bundle
     * @throws RepositoryNotWritableException A node repository was not writable.  
     */
    public OperationMonitor upgradeDatabase(SoftwareBundle bundleName)
	throws BundleNotRegisteredAtHostException, BundleNotCompatibleException, LostConnectionException, MAException, 
               DatabaseDeletedException, MANotRunningException, InvalidDatabaseStateException, RepositoryNotWritableException;

    /**
     * Get the state of the database. If this object was retrieved from
     * the {@link Agent}, the database should exists in the agent,
     * the database is not initializing,
     * all hosts are accessible, or at least one
     * node is accessible and the mgmt domain has not switched to manual mode.
     * The return value for non-starter nodes is based
     * on reported status throught the {@link Agent} kernels.  If this object
     * was retrieved from the Agent, the return value for non-starter nodes may
     * be detected by the {@link Agent} to be
     * {@link DatabaseState#UNKNOWN}.  Starter nodes use
     * the {@link Agent} to
     * access status.  If a manager is running, then the database status
     * may determined locally based on accessible nodes.
     * @return the database state.
     * @throws LostConnectionException The database object lost contact with
     *                                 the agent.
     * @throws MAException The call failed, because the status is unknown.
     * @throws DatabaseDeletedException The database has already been deleted.
     */
    public DatabaseState getDatabaseState()
	throws LostConnectionException, MAException, DatabaseDeletedException;

    /**
     * Gets the list of nodes for this database.
     *
     * @return The node list
     * @throws LostConnectionException The database object lost contact with
     *                                 the agent.
     * @throws MAException The call failed because the nodes could not be
     *                         established.
     * @throws DatabaseDeletedException The database has already been deleted.
     */
    public java.util.List<Node> getNodes() 
	throws LostConnectionException, MAException, DatabaseDeletedException;

    /**
     * Gets the jdbc URL for this database.
     *
     * @return The jdbc URL
     * @throws LostConnectionException The database object lost contact with
     *                                 the agent.
     * @throws MAException The call failed because the global jdbc 
     *			   could not be established.
     * @throws DatabaseDeletedException The database has already been deleted.
     */
    public String getJdbcUrl() 
	throws LostConnectionException, MAException, DatabaseDeletedException;

    /**
     * Gets the software bundle for this database.
     *
     * @return The software bundle
     * @throws LostConnectionException The database object lost contact with
     *                                 the agent.
     * @throws MAException The call failed because the agent has no information
     *			   about this database. The bundle name cannot be resolved.
     * @throws DatabaseDeletedException The database has already been deleted.
     */
    public SoftwareBundle getSoftwareBundle() 
	throws LostConnectionException, MAException, DatabaseDeletedException;

    /**
     * Gets the database configuration for this database.
     *
     * @return The database configuration
     * @throws LostConnectionException The database object lost contact with
     *                                 the agent.
     * @throws MAException The call failed because the agent has no information
     *			   about this database.
     * @throws DatabaseDeletedException The database has already been deleted.
     */
    public DatabaseConfig getDatabaseConfig() 
	throws LostConnectionException, MAException, DatabaseDeletedException;
}
