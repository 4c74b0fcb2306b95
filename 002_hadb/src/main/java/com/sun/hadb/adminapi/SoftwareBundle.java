package com.sun.hadb.adminapi;

import java.util.Set;

/**
 * The SoftwareBundle interface provides information about the software
 * bundle that has been registered with the management domain.
 * 
 * 
 * <p> For example, to unregister a software bundle "ASAS" at a host, 
 * you can use following code:
 * <pre>
 * 
 * String bundleName = "ASAS";
 * ManagementDomain domain = adminService.getDomain("mars");
 * SoftwareBundle bundle = domain.getSoftwareBundle(bundleName);
 * Set<DomainMember> remoteHosts = new HashSet<DomainMember>();
 * DomainMember domainMember = domain.getDomainMember("host1.example");
 * remoteHosts.add(domainMember);
 * try {
 *    bundle.unregisterSoftwareBundle(remoteHosts);
 * } catch (BundleNotRegisteredAtHostException bnrahe) {
 *     System.out.println("Unregister software bundle failed!");
 *     bnrahe.printStackTrace();
 * }
 * 
 * </pre>
 * 
 */
public interface SoftwareBundle {

    /**
     * @return The name of this software bundle.
     */
    public String getName();

    /**
     * @return Set of bundle locations defined in this software bundle.
     */
    public Set<BundleLocation> getLocations();

    /**
     * Unregesters this software bundle from all hosts where this bundle is registered.
     * @exception LostConnectionException If connection is lost to MA.
     * @exception MAException
     * @exception RepositoryNotWritableException If unable to write to management
     * repository ManagementAgentConfig.REPOSITORY_DIR.
     * @exception BundleInUseAtMemberException The software bundle is still in use
     *  at the host.
     */
    public void unregisterSoftwareBundle()
        throws LostConnectionException, MAException, RepositoryNotWritableException,
        BundleInUseAtMemberException;

    /**
     * Unregisters this software bundle at given hosts.
     * @param members - An array of hosts at which to unregister this software bundle.
     * @exception NullPointerException If members is null.
     * @exception IllegalArgumentException If members.length==0.
     * @exception LostConnectionException If connection is lost to MA.
     * @exception MAException
     * @exception BundleNotRegisteredAtHostException The
     * named software bundle is not regisered at one of the given hosts.
     * @exception RepositoryNotWritableException If unable to write to management
     * repository ManagementAgentConfig.REPOSITORY_DIR.
     * @exception BundleInUseAtMemberException The software bundle is still in use
     *  at the host. 
     */
    public void unregisterSoftwareBundle(final DomainMember... members)
        throws LostConnectionException, MAException, BundleNotRegisteredAtHostException, 
        RepositoryNotWritableException, BundleInUseAtMemberException;

    /**
     * Unregisters this software bundle at given hosts.
     * @param members - set of hosts at which to unregister this software bundle.
     * @exception NullPointerException If members is null.
     * @exception IllegalArgumentException If members.size()==0.
     * @exception LostConnectionException If connection is lost to MA.
     * @exception MAException
     * @exception BundleNotRegisteredAtHostException The
     * named software bundle is not regisered at one of the given hosts.
     * @exception RepositoryNotWritableException If unable to write to management
     * repository ManagementAgentConfig.REPOSITORY_DIR.
     * @exception BundleInUseAtMemberException The software bundle is still in use
     *  at the host. 
     */
    public void unregisterSoftwareBundle(final Set<DomainMember> members)
        throws LostConnectionException, MAException, BundleNotRegisteredAtHostException,
        RepositoryNotWritableException, BundleInUseAtMemberException;

    /**
     * Creates a model for a new database.
     * @param databaseName Name of the new database.
     * @exception NullPointerException If database name is null.
     * @exception LostConnectionException If connection is lost to MA.
     * @exception MAException
     */
    public DatabaseConfig createDatabaseModel(final String databaseName)
        throws LostConnectionException, MAException;
}
