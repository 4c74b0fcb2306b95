package com.sun.hadb.adminapi;

import java.net.InetAddress;
import java.util.List;

/** 
 * This interface contains methods to validate and save a set of HADB configuration 
 * attributes on disk, and read existing attributes from disk (raw configuration 
 * attribute values, independent of any nodes or devices). Note that a stopped database 
 * does not need a buddy node in the nodelist, only a single nodelist is used even when
 * managers or historian communication is set to a different network interface.
 *<p>
 * Validation of configuration attributes, which occurs as the attributes are set, 
 * but at least at {@link #validate}, includes validation of ports, 
 * repositories, and IPC resources in use.  However, these validations are only valid
 * until the operation has been initiated. For example, the administration or system 
 * operator may have another configuration attribute set which would cause an 
 * IPC resource conflict.
 *<p>
 * Any configuration attribute value changed after a database repository is created will 
 * become effective only during the next startup of HADB; administrators must consider 
 * any configuration changes very carefully.  Some configuration attributes may never 
 * be changed.
 *<p>
 * A node configuration is created by the {@link #addNode(InetAddress...)}
 * method, and is specific to a particular database.
 * @see NodeConfig
 * @see ConfigurationAttributeMetadata
 */
public interface DatabaseConfig extends ConfigurationAttributeSet {

    /** 
     * Validates the configuration completely without doing any changes.  
     * @throws NotEnoughSpaceOnDeviceException Not enough space for repository
     *                               directory, whether directory exists already
     *                               or not.
     * @throws IPCResourceInUseException A SystemV SHM/Sem IPC resource is in
     *                                 use, and the configuration cannot 
     *                                 start.
     * @throws PortInUseException A TCP/IP port in either the old or new
     *				  configuration is in use. 
     * @throws PermissionDeniedException User does not have permission to create
     *                                   repository.
     * @throws LostConnectionException The configuration object lost contact
     *                               with an Agent server.
     * @throws IllegalAttributeCombinationException Illegal combination of 
     *                               configuration attributes.
     * @throws InvalidNumberOfNodesException Cannot change # of nodes in config
     * @throws PathNotFoundException A node repository is not in the new
                                     configuration
     * @throws MAException Other permanent conditions which prevent the
     *                 creation of the database
     * @see #setAttributeValue(String,Object)
     */
    public void validate() 
	throws LostConnectionException, MAException, PortInUseException, 
               IPCResourceInUseException, PathNotFoundException,
	       PermissionDeniedException, NotEnoughSpaceOnDeviceException,
               IllegalAttributeCombinationException, AttributeIsStaticException, 
               ConfigDeletedException, InvalidNumberOfNodesException, NotSupportedException;


    /**
     * Gets a list of configurations for the node(s) for this database.
     * @return The node configurations.
     * @throws LostConnectionException The configuration object lost contact
     *                               with an Agent server.
     *
     * @throws MAException There are not enough nodes defined for the
     *                     database.
     * @throws ConfigDeletedException The database configuration object already
     *                                has been deleted.
     */
    public java.util.List<NodeConfig> getNodeConfigs()
	throws LostConnectionException, MAException, ConfigDeletedException;


    /**
     * Add a node to this configuration.  The configuration is created for a
     * given host in order to allow different ports to be used between nodes.
     * @param addresses IPv6 and IPv4 address
     * @return The newly created node configuration.
     * @throws LostConnectionException The configuration object lost contact
     *                               with an Agent server.
     * @throws HostInterfaceNotRegisteredException The host address is not known
     *                               to an Agent.
     * @throws BundleNotRegisteredAtHostException The software bundle is not
     *                               registered at the host.
     * @throws MAException There are already the defined number of nodes for 
     *                     the database in the minimum state.
     * @throws ConfigDeletedException The database configuration object already
     *                                has been deleted.
     */
    public NodeConfig addNode(InetAddress... addresses)
	throws HostInterfaceNotRegisteredException, BundleNotRegisteredAtHostException,
	LostConnectionException, MAException, ConfigDeletedException;

    /**
     * Get the name of the database.
     * @return The database name
     */
    public String getDatabaseName();

    /**
     * Get the database software bundle name.
     * @return The software bundle.
     */
    public SoftwareBundle getSoftwareBundle();
}
