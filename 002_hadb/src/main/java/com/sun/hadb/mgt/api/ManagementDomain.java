package com.sun.hadb.mgt.api;

import com.sun.hadb.mgt.MgtException;

/**
 * MAConnection.getDomain returns a new instance bound to that connection's session id, or null
 * once the connection is closed.
 */
public interface ManagementDomain {

    /**
     * Returns the HA MA port the management API uses to connect
     * to an HA agent.
     */
    public int getMAPort();

    /**
     * Defines a new HA Management Domain spanning the given hosts.
     */
    public void defineDomain(String[] hostNames, String[] credentials)
	throws MgtException;

    /**
     * Returns the hosts belonging to this domain.
     */
    public Host[] getHosts()
	throws MgtException;

    /**
     * Returns the specified host of this domain.
     */
    public Host getHost(String hostname)
	throws MgtException;

    public String[] listSoftwareBundleNames()
	throws MgtException;

    public SoftwareBundle[] listSoftwareBundles()
	throws MgtException;

    public SoftwareBundle getSoftwareBundle(String name)
        throws MgtException;

    public SoftwareBundle registerSoftwareBundle(String baseDir,
						 String bundleName,
						 String[] hostNameCredentials)
	throws MgtException;

    public void unregisterSoftwareBundle(String softwareVersion,
                   String[] hostNameCredentials)
        throws MgtException;

    public String[] listDatabaseNames()
	throws MgtException;

    /**
     * MAConnection.redirectIfNecessary uses the returned database to decide whether to stay on the
     * current connection or reconnect to a host of that database's bundle.
     */
    public Database getDatabase(String dbName)
	throws MgtException;

    public Database createAndInitializeDatabase(DatabaseConfig dbConfig)
	throws MgtException;

    public Database createDatabase(DatabaseConfig dbConfig)
	throws MgtException;

}
