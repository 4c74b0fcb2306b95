/*
 * Declares the operations on one management domain: membership changes, readiness checks, password
 * change, software bundle registration and database creation and lookup. Every method except
 * getMAPort declares LostConnectionException and MAException, so each may fail on the agent
 * connection. Adding and removing members come as Set and varargs pairs. MAConnection obtains
 * these objects through ManagementDomainImpl in getDomain, createDomain and disableMembers.
 */
package com.sun.hadb.adminapi;

import java.net.InetAddress;
import java.util.Set;

/** Represents a management domain.
 */
public interface ManagementDomain {

	/** Indicates whether a majority of the domain members are running.
	 */
	public boolean hasMajority() 
			throws LostConnectionException, MAException, MANotReadyException;

	/**
	 * Declares no checked exceptions, so implementations cannot report connection failures from it
	 * as checked ones.
	 */
	public int getMAPort();
	
	public boolean verifyRepository() 
			throws LostConnectionException, MAException;

	/**
	 * Verifies that the domain is ready for use.
	 */
	public boolean isReady() 
			throws LostConnectionException, MAException, MANotReadyException;

	/**
	 * Per-host form of isReady; adds MemberNotInThisDomainException to the exceptions of the
	 * domain-wide form.
	 */
	public boolean isReady(String hostName) 
			throws LostConnectionException, MAException, MANotReadyException, MemberNotInThisDomainException;
		
	/**
	 * Domain-wide password change, declared to fail with RepositoryNotWritableException;
	 * MAConnection.setPassword by contrast only updates a locally stored value.
	 */
	public void setPassword( String password ) 
			throws LostConnectionException, MAException, RepositoryNotWritableException;
	
  	
	/**
	 * A Set cannot hold duplicates, so implementations see each address once; the varargs form
	 * below can receive repeats or a null array.
	 */
	public void 
	   addMembers( Set<InetAddress> ipAddresses )
           throws MAUnreachableException, 
		          MulticastFailureException,
                  RepositoryRecoveryTimeoutException, 
                  LostConnectionException, 
                  MAException, 
                  MAInOtherDomainException;
	   

	
	public void 
	   addMembers( InetAddress... ipAddresses )
		   throws MAUnreachableException, 
	              MulticastFailureException,
	              RepositoryRecoveryTimeoutException, 
	              LostConnectionException, 
	              MAException, 
	              MAInOtherDomainException;

	/**
	 * Removal takes DomainMember objects rather than addresses, of the kind getDomainMembers
	 * returns.
	 */
	public void removeMembers( Set<DomainMember> members )
			throws MANotRunningException,
			       RepositoryNotWritableException,
			       MemberNotInThisDomainException,
			       MemberHasDatabaseException,
			       LostConnectionException, MAException;

   
	/**
	 * Same exceptions as the Set form, listed in a different order.
	 */
	public void removeMembers( DomainMember... members )
			throws MANotRunningException,
			       MemberNotInThisDomainException,
			       RepositoryNotWritableException,
			       MemberHasDatabaseException,
			       LostConnectionException, MAException;
    
	/**
     * Recovers the domain members on the given hosts.
	 */
	public void recoverMembers(String[] hostnames)
            throws MANotRunningException,				   
			       MAUnreachableException,
	               MemberNotInThisDomainException,
	               LostConnectionException, 
	               MANotReadyException,
	               MAException;


	/** Deletes this domain.
	 */
	public void delete()
			throws LostConnectionException, MAException,
				MemberHasDatabaseException;
    

	/** Returns the members of this domain.
	 * @return the DomainMembers part of this management domain
	 */
	public Set<DomainMember> getDomainMembers() 
			throws LostConnectionException, MAException;

	public Set<SoftwareBundle> getSoftwareBundles()
			throws LostConnectionException, MAException;

	public SoftwareBundle getSoftwareBundle(String name)
			throws LostConnectionException, MAException;

	public SoftwareBundle getDefaultSoftwareBundle()
			throws LostConnectionException, MAException;

	/**
	 * Registers a bundle under a name at several locations; the String overload below takes one
	 * location and declares the same exceptions.
	 */
	public SoftwareBundle 
	        registerSoftwareBundle( String name, Set<BundleLocation> locations)
                throws LostConnectionException, 
                       MAException,
                       BundleNotFoundException, 
                       RepositoryNotWritableException,
                       BundleAlreadyRegisteredException, 
                       NotSameBundleAtLocationException;

	public SoftwareBundle 
	         registerSoftwareBundle( String name, String location)
                throws LostConnectionException, MAException,
                       BundleNotFoundException, 
                       RepositoryNotWritableException,
                       BundleAlreadyRegisteredException,
                       NotSameBundleAtLocationException;

	/**
	 * Creates a database with the given configuration.
	 * @param config the configuration of the database
	 */
    public OperationMonitor createDatabase(  DatabaseConfig config )
            throws LostConnectionException, 
                   MAException,
                   MANotRunningException,
                   RepositoryNotWritableException, 
                   DatabaseNameInUseException,
                   PortInUseException, 
                   IPCResourceInUseException,
                   PathNotFoundException,
                   PermissionDeniedException,
                   NotEnoughSpaceOnDeviceException,
                   BundleNotRegisteredAtHostException, 
                   HostInterfaceNotRegisteredException, 
                   IllegalAttributeCombinationException,
                   InvalidConfigurationAttributeValueException,
                   ConfigDeletedException,
                   InvalidNumberOfNodesException, 
                   NotSupportedException;
	/**
	 * @param databaseName
	 * @return the database with the given name. 
	 */
	
	public Database getDatabase(String databaseName) 
			throws LostConnectionException, MAException;

	/**
     * Returns all the databases registered in this domain.
	 */
	public Set<Database> getDatabases() 
			throws LostConnectionException, MAException;
}
