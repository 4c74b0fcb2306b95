/*
 * Represents one registered software bundle through its management MBean. The constructor reads
 * the bundle name and, for each host object name, builds a domain member and asks the bundle MBean
 * for its path on that host, collecting the results into a sorted location set. All three
 * unregister forms end in the Set overload, which sends the host names to the HADB management
 * MBean and then drops the matching locations from the cached set. createDatabaseModel asks the
 * bundle MBean for a new database config under this session and names it, and compareTo orders
 * bundles by name.
 */
package com.sun.hadb.adminapi;

import com.sun.hadb.mgt.MgtException;
import com.sun.hadb.text.Strings;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * SoftwareBundle implementation.
 */
class SoftwareBundleImpl implements SoftwareBundle, Comparable<SoftwareBundleImpl> {
    /**
     * Null if reading "Name" raised a MgtException that HADBExceptionMapper.mapException did not
     * rethrow; compareTo allows for that.
     */
    private final String bundlename;
    /**
     * A TreeSet built once in the constructor; getLocations hands out this same set, so callers
     * see the entries removed by unregisterSoftwareBundle.
     */
    private final Set<BundleLocation> bundleLocations;
    
    public String getName() {
        return bundlename;
    }

    public Set<BundleLocation> getLocations() {
        return bundleLocations;
    }

    /**
     * Collects the distinct members of every location; with no locations the Set overload throws
     * IllegalArgumentException. BundleNotRegisteredAtHostException is wrapped in MAException
     * because this signature does not declare it.
     */
    public void unregisterSoftwareBundle() 
           throws LostConnectionException, MAException, 
                  RepositoryNotWritableException, BundleInUseAtMemberException {
        Set<BundleLocation> locations = getLocations();
        Set<DomainMember> members = new HashSet<DomainMember>();

        for (BundleLocation location : locations) {
            members.add(location.getDomainMember());
        }
        try {
            unregisterSoftwareBundle(members);
        } catch (BundleNotRegisteredAtHostException bnrahe) {
            throw new MAException(bnrahe);
        }
    }

    public void unregisterSoftwareBundle(final DomainMember... members)
           throws LostConnectionException, MAException, BundleNotRegisteredAtHostException, 
                  RepositoryNotWritableException, BundleInUseAtMemberException {
        if (members == null)
            throw new NullPointerException("members");
        if (members.length==0)
            throw new IllegalArgumentException("members.length==0");
        Set<DomainMember> memberSet = new HashSet<DomainMember>();

        // The HashSet drops repeats, so passing the same member twice sends its host name only
        // once.
        memberSet.addAll(Arrays.asList(members));
        unregisterSoftwareBundle(memberSet);
    }

    public void unregisterSoftwareBundle(final Set<DomainMember> members) 
               throws LostConnectionException, MAException, BundleNotRegisteredAtHostException,
                      RepositoryNotWritableException, BundleInUseAtMemberException {
        if (members == null)
            throw new NullPointerException("members");
        if (members.size()==0)
            throw new IllegalArgumentException("members.size()==0");
        String name = getName();
        // Sized to the set, so each member fills exactly one slot in iteration order.
        String hosts[] = new String[members.size()];
        int j=0;
        for (DomainMember member : members) {
            hosts[j++] = member.getHostName();
        }

        try {
            // The signature strings must match the remote operation: a String bundle name and a
            // String array ("[Ljava.lang.String;" is the JVM name for String[]) of hosts.
            AdminApiServer.invoke(serverConnection, getMAObjectName(),   
                "unregisterSoftwareBundle",  new Object[] {name, hosts}, 
                new String[] {"java.lang.String", "[Ljava.lang.String;"});
        } catch (MgtException mgte) {
            switch (mgte.getErrorCode()) {
            case MgtException.BUNDLE_NOT_FOUND:
                throw new BundleNotRegisteredAtHostException(mgte.getArgs());
            case MgtException.BUNDLE_IS_IN_USE:
                // Reports every requested host joined with commas, e.g. "h1,h2", not only the
                // hosts where the bundle is busy.
                throw new BundleInUseAtMemberException(Strings.unsplit(",", hosts));
            default:
                // If the mapper returns instead of throwing, execution falls through to the cache
                // removal below.
                HADBExceptionMapper.mapSetException(mgte);
            }
        }
        // remove from local cache
        Iterator<BundleLocation> i = bundleLocations.iterator();
        // Removing through the iterator keeps the traversal valid while entries are deleted; only
        // locations whose member was in the request are dropped.
        while (i.hasNext()) {
            BundleLocation location = i.next();
            if (members.contains(location.getDomainMember())) {
                i.remove();
            }
        }
    }

    public DatabaseConfig createDatabaseModel(final String databaseName)
        throws LostConnectionException, MAException {
        if (databaseName == null) {
            throw new NullPointerException("databaseName");
        }

        DatabaseConfigImpl dbcfg = null;
        try {
            // The MBean creates the config under this session ID and returns its object name,
            // which the wrapper below drives.
            ObjectName dbcfgObjectName = (ObjectName)AdminApiServer.invoke(serverConnection, 
                   bundleObjectName, "createDatabaseConfig", new Object[] {sessionID}, 
                   new String[] {"java.lang.String"});
            // the database name is set below by using 
            // DatabaseConfigImpl methods
            dbcfg = new DatabaseConfigImpl(dbcfgObjectName, serverConnection, 
                                           domain, this, sessionID, databaseName);
            // The name is applied through the config's own setter after construction.
            dbcfg.setDatabaseName(databaseName);
        } catch (MgtException mgte) {
            HADBExceptionMapper.mapException(mgte);
        }
        // Stays null if a MgtException was mapped without being rethrown.
        return dbcfg;
    }

    public SoftwareBundleImpl(final ObjectName bundleObjectName, final MBeanServerConnection connection, 
        final String sessionID, final ManagementDomainImpl domain)
    throws LostConnectionException, MAException {
        this.domain = domain;
        this.bundleObjectName = bundleObjectName;
        this.serverConnection = connection;
        this.sessionID = sessionID;
        // Locals let the final fields be assigned exactly once, after the try, whether or not the
        // reads succeed.
        String s = null;
        Set<BundleLocation> locs = null;
        try {
            s = (String) AdminApiServer.getAttribute(serverConnection, bundleObjectName, "Name");
            locs = new TreeSet<BundleLocation>();
            final ObjectName bundleHosts[] = 
                (ObjectName[]) AdminApiServer.getAttribute(serverConnection, 
                                                      bundleObjectName, "Hosts");
            for (final ObjectName objName : bundleHosts) {
                DomainMember member = 
                    new DomainMemberImpl(objName, serverConnection, domain);
                // Each host's install path is fetched separately by host name, so a bundle on N
                // hosts costs N extra remote calls.
                String path = (String)AdminApiServer.invoke(serverConnection, 
                                                bundleObjectName, "getPath", 
                                                new Object[] {member.getHostName()}, 
                                                new String[] {"java.lang.String"});
                locs.add(BundleLocation.createLocation(member, path));
            }
        } catch (MgtException e) {
            HADBExceptionMapper.mapException(e);
        }
        bundlename = s;
        bundleLocations = locs;
    }

    /**
     * A null name sorts first. Names are compared ignoring case, and exact case breaks ties: "abc"
     * against "ABC" gives 0 ignoring case, then 'a'(97) minus 'A'(65) = 32, so "ABC" sorts first.
     */
    public int compareTo(final SoftwareBundleImpl o) {
        final boolean bundlenameNull = bundlename == null;
        if (bundlenameNull != (o.bundlename == null)) {
            // if either, but NOT both, is null, the null one is less
            return bundlenameNull ? -1 : 1;
        }
        else if (bundlenameNull) {
            return 0;
        }
        else {
            final int result =
                bundlename.compareToIgnoreCase(o.bundlename);
            if (result == 0 &&
                !bundlename.equals(o.bundlename)) {
                return bundlename.compareTo(o.bundlename);
            }
            else {
                return result;
            }
        }
    }

    /**
     * A fixed name for the management MBean that receives unregisterSoftwareBundle, unlike the
     * per-bundle object name.
     */
    ObjectName getMAObjectName() {
        return AdminApiServer.createObjName("HADB:type=HADBManagement");
    }

    ObjectName getObjectName() {
        return bundleObjectName;
    }

    private final String sessionID;
    private final ObjectName bundleObjectName;
    private final MBeanServerConnection serverConnection;
    private final ManagementDomainImpl domain;
}
