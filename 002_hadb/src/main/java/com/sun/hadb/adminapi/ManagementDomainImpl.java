/*
 * Manages an agent's domain over JMX: its members, software bundles and databases. Each call goes
 * through AdminApiServer to the management MBean named by the MAConnection. Returned ObjectNames
 * are wrapped as DomainMemberImpl, SoftwareBundleImpl or DatabaseImpl, and a MgtException is
 * turned into this API's exceptions, either by a switch on its error code or by
 * HADBExceptionMapper. Lookups by host or bundle name, readiness, majority and location
 * registration each fetch the member or bundle list fresh through getDomainMembers or
 * getSoftwareBundles. createDatabase pushes the configuration, sets its flags, calls the agent and
 * then polls getDatabase until the new database appears.
 */
package com.sun.hadb.adminapi;

import com.sun.hadb.mgt.DomainInfo;
import com.sun.hadb.mgt.MgtException;
import com.sun.hadb.mgt.MgtPassword;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * The domain of the agent an MAConnection talks to, modelled on mgt.api ManagementDomainImpl for
 * the JMX side. Nothing is cached: every call asks the agent's HADBManagement MBean.
 */
class ManagementDomainImpl implements ManagementDomain {

    /**
     * The MBean connection and management name are taken once, so this object works only as long
     * as that MAConnection does.
     */
    ManagementDomainImpl(MAConnection maConnection) {
        this.maConnection = maConnection;
        this.server = maConnection.getMBeanServerConnection();
        this.management = maConnection.getMAObjectName();
    }

    public int getMAPort() {
        return maConnection.getPort();
    }

    MAConnection getMAConnection() {
        return maConnection;
    }

    /**
     * Adds and removes hosts; either array may be null. Used by MAConnection.createDomain and
     * addMembers.
     */
    void defineDomain(String[] addedHosts, String[] removedHosts)
            throws MAUnreachableException, MulticastFailureException,
                   RepositoryRecoveryTimeoutException, LostConnectionException,
                   MAException, MAInOtherDomainException {
        try {
            invokeDefineDomain(addedHosts, removedHosts);
        } catch (MgtException e) {
            // Only the codes listed here get specific exceptions, and every other code goes to the
            // shared mapper.
            switch (e.getErrorCode()) {
            case MgtException.DIFFERENT_DOMAIN:
                throw new MAInOtherDomainException(e.getArgs());
            case MgtException.MULTICAST_TEST_FAILURE:
                throw new MulticastFailureException(e);
            case MgtException.DEFINEDOMAIN_HANG:
                throw new RepositoryRecoveryTimeoutException(e);
            case MgtException.FAILED_MA_CONNECT:
            case MgtException.CANNOT_CONNECT:
            case MgtException.AGENT_UNAVAILABLE:
                throw new MAUnreachableException(e.getArgs());
            default:
                HADBExceptionMapper.mapException(e);
            }
        }
    }

    private void invokeDefineDomain(String[] addedHosts, String[] removedHosts)
            throws MgtException, MAException, LostConnectionException {
        // Both signature entries are String[], which lets either array be sent as null.
        AdminApiServer.invoke(server, management, "defineDomain",
                new Object[] { addedHosts, removedHosts },
                new String[] { "[Ljava.lang.String;", "[Ljava.lang.String;" });
    }

    public Set<DomainMember> getDomainMembers() throws LostConnectionException, MAException {
        // The TreeSet orders members by DomainMemberImpl's own compareTo, which also decides what
        // counts as a duplicate.
        Set<DomainMember> members = new TreeSet<DomainMember>();
        try {
            for (ObjectName host : (ObjectName[])AdminApiServer.getAttribute(server, management, "Hosts")) {
                members.add(new DomainMemberImpl(host, server, this));
            }
        } catch (MgtException e) {
            HADBExceptionMapper.mapException(e);
        }
        return members;
    }

    public void addMembers(Set<InetAddress> ipAddresses)
            throws MAUnreachableException, MulticastFailureException,
                   RepositoryRecoveryTimeoutException, LostConnectionException,
                   MAException, MAInOtherDomainException {
        if (ipAddresses == null) {
            throw new NullPointerException("ipAddresses");
        }
        // The set is turned into an array for the varargs overload, which does all the checks.
        addMembers(ipAddresses.toArray(new InetAddress[ipAddresses.size()]));
    }

    /**
     * Each address is probed first, as MAConnection.createDomain does: a host that answers as a
     * member of a domain, or asks for a password, is in another domain.
     */
    public void addMembers(InetAddress... ipAddresses)
            throws MAUnreachableException, MulticastFailureException,
                   RepositoryRecoveryTimeoutException, LostConnectionException,
                   MAException, MAInOtherDomainException {
        if (ipAddresses == null) {
            throw new NullPointerException("ipAddresses");
        }
        if (ipAddresses.length == 0) {
            // An empty list is rejected before any host is probed.
            throw new IllegalArgumentException("ipAddresses.length==0");
        }
        String[] addedHostnames = new String[ipAddresses.length];
        for (int i = 0; i < ipAddresses.length; ++i) {
            // The textual IP address is what the agent receives as the host name, while the
            // exceptions report getHostName.
            addedHostnames[i] = ipAddresses[i].getHostAddress();
            MAConnection tmp = null;
            try {
                // The probe connects as admin with a null password, on the same agent port as this
                // connection.
                tmp = new MAConnection(addedHostnames[i], getMAPort(), "admin", null);
                if (tmp.getDomain() != null) {
                    throw new MAInOtherDomainException(ipAddresses[i].getHostName());
                }
            } catch (AuthenticationFailedException e) {
                throw new MAInOtherDomainException(ipAddresses[i].getHostName());
            } catch (MANotReadyException e) {
                throw new MAInOtherDomainException(ipAddresses[i].getHostName());
            } catch (NoAgentsReachedException e) {
                throw new MAUnreachableException(ipAddresses[i].getHostName());
            } finally {
                if (tmp != null) {
                    tmp.close();
                }
            }
        }
        // All hosts go to the agent in a single call, and only after every probe has passed. If
        // any probe fails, no host is added.
        defineDomain(addedHostnames, null);
    }

    public void removeMembers(Set<DomainMember> members)
            throws MANotRunningException, RepositoryNotWritableException,
                   MemberNotInThisDomainException, MemberHasDatabaseException,
                   LostConnectionException, MAException {
        if (members == null) {
            throw new NullPointerException("members");
        }
        removeMembers(members.toArray(new DomainMember[members.size()]));
    }

    public void removeMembers(DomainMember... members)
            throws MANotRunningException, MemberNotInThisDomainException,
                   RepositoryNotWritableException, MemberHasDatabaseException,
                   LostConnectionException, MAException {
        if (members == null) {
            throw new NullPointerException("members");
        }
        if (members.length == 0) {
            throw new IllegalArgumentException("members.length==0");
        }
        String[] hostnames = new String[members.length];
        for (int i = 0; i < members.length; ++i) {
            hostnames[i] = members[i].getHostName();
        }
        try {
            // Removal is a defineDomain call with no added hosts.
            invokeDefineDomain(null, hostnames);
        } catch (MgtException e) {
            HADBExceptionMapper.mapDomainOperationException(e);
        }
    }

    /**
     * Defines the given members again, so that the agents bring their repositories up to date.
     */
    public void recoverMembers(String[] hostnames)
            throws MANotRunningException, MAUnreachableException,
                   MemberNotInThisDomainException, LostConnectionException,
                   MANotReadyException, MAException {
        // The current member names are collected once so that each requested host can be looked up
        // in them.
        Set<String> memberNames = new TreeSet<String>();
        for (DomainMember member : getDomainMembers()) {
            memberNames.add(member.getHostName());
        }
        for (String hostname : hostnames) {
            // Any unknown host fails the whole call before the agent is contacted.
            if (!memberNames.contains(hostname)) {
                throw new MemberNotInThisDomainException(hostname);
            }
        }
        try {
            // Known members are passed as added hosts again.
            invokeDefineDomain(hostnames, null);
        } catch (MgtException e) {
            switch (e.getErrorCode()) {
            case MgtException.FAILED_MA_CONNECT:
            case MgtException.AGENT_UNAVAILABLE:
                throw new MANotRunningException(e.getArgs());
            case MgtException.CANNOT_CONNECT:
                throw new MAUnreachableException(e.getArgs());
            case MgtException.AGENT_NOT_READY:
                throw new MANotReadyException(e.getArgs());
            default:
                HADBExceptionMapper.mapException(e);
            }
        }
    }

    /**
     * Removes every member.
     */
    public void delete() throws LostConnectionException, MAException, MemberHasDatabaseException {
        try {
            // One call removes every current member. The exceptions delete does not declare are
            // wrapped as MAException, while MemberHasDatabaseException passes through.
            removeMembers(getDomainMembers());
        } catch (MANotRunningException e) {
            throw new MAException(e);
        } catch (RepositoryNotWritableException e) {
            throw new MAException(e);
        } catch (MemberNotInThisDomainException e) {
            throw new MAException(e);
        }
    }

    public boolean isReady() throws LostConnectionException, MAException, MANotReadyException {
        try {
            // Readiness is read from the separate HADB:type=readiness MBean, not from the
            // management MBean.
            return (Boolean)AdminApiServer.getAttribute(server,
                    AdminApiServer.createObjName("HADB:type=readiness"), "Ready");
        } catch (MgtException e) {
            throw new MAException(e);
        }
    }

    public boolean isReady(String hostName)
            throws LostConnectionException, MAException, MANotReadyException,
                   MemberNotInThisDomainException {
        for (DomainMember member : getDomainMembers()) {
            // The host name must match exactly. If no member matches, the loop ends and
            // MemberNotInThisDomainException is thrown.
            if (member.getHostName().equals(hostName)) {
                return member.isReady();
            }
        }
        throw new MemberNotInThisDomainException(hostName);
    }

    /**
     * True when more than half of the members are running.
     */
    public boolean hasMajority() throws LostConnectionException, MAException, MANotReadyException {
        Set<DomainMember> members = getDomainMembers();
        int running = 0;
        for (DomainMember member : members) {
            if (member.isRunning()) {
                running++;
            }
        }
        // With 3 members and 2 running, 4 > 3 gives true. With 4 members and 2 running, 4 > 4
        // gives false. An empty domain gives 0 > 0, which is false.
        return 2 * running > members.size();
    }

    /**
     * True when every member holds the same repository.
     */
    public boolean verifyRepository() throws LostConnectionException, MAException {
        try {
            // verifyDomain takes no parameters, so both params and signature are null.
            return ((DomainInfo)AdminApiServer.invoke(server, management, "verifyDomain",
                    null, null)).isConsistent();
        } catch (MgtException e) {
            throw new MAException(e);
        }
    }

    /**
     * Sends the password encrypted with the admin user's seed, as mgt.api MAConnection.updateUser
     * does, and keeps it for the connections this one opens later.
     */
    public void setPassword(String password)
            throws LostConnectionException, MAException, RepositoryNotWritableException {
        try {
            // The admin user's challenge seed comes from the connection, and the password bytes
            // use the platform's default charset.
            byte[] crypted = new MgtPassword().encryptPassword(
                    maConnection.getChallengeSeed("admin"), password.getBytes());
            AdminApiServer.invoke(server, management, "updateUser",
                    new Object[] { "admin", crypted, Boolean.TRUE },
                    new String[] { "java.lang.String", "[B", "java.lang.Boolean" });
        } catch (MgtException e) {
            HADBExceptionMapper.mapSetException(e);
        }
        // This runs after the agent call, so a failure thrown there leaves the stored password
        // unchanged.
        maConnection.setPassword(password);
    }

    public Set<SoftwareBundle> getSoftwareBundles() throws LostConnectionException, MAException {
        Set<SoftwareBundle> bundles = new TreeSet<SoftwareBundle>();
        try {
            for (ObjectName bundle : (ObjectName[])AdminApiServer.getAttribute(server, management,
                                                                          "SoftwareBundles")) {
                // Each bundle receives this connection's session ID.
                bundles.add(new SoftwareBundleImpl(bundle, server, maConnection.getSessionID(), this));
            }
        } catch (MgtException e) {
            HADBExceptionMapper.mapException(e);
        }
        return bundles;
    }

    /**
     * Exact name match; null when no bundle has that name.
     */
    public SoftwareBundle getSoftwareBundle(String name) throws LostConnectionException, MAException {
        for (SoftwareBundle bundle : getSoftwareBundles()) {
            // Names are compared case-sensitively.
            if (bundle.getName().equals(name)) {
                return bundle;
            }
        }
        return null;
    }

    /**
     * The first bundle in name order, or null when none is registered.
     */
    public SoftwareBundle getDefaultSoftwareBundle() throws LostConnectionException, MAException {
        Set<SoftwareBundle> bundles = getSoftwareBundles();
        // The first bundle is taken from the set's sort order, which SoftwareBundleImpl's
        // compareTo decides.
        return bundles.isEmpty() ? null : bundles.iterator().next();
    }

    /**
     * Registers the bundle at the same location on every member.
     */
    public SoftwareBundle registerSoftwareBundle(String name, String location)
            throws LostConnectionException, MAException, BundleNotFoundException,
                   RepositoryNotWritableException, BundleAlreadyRegisteredException,
                   NotSameBundleAtLocationException {
        // Every member gets the same path. The TreeSet of BundleLocation keeps one entry per host
        // and path.
        Set<BundleLocation> locations = new TreeSet<BundleLocation>();
        for (DomainMember member : getDomainMembers()) {
            locations.add(BundleLocation.createLocation(member, location));
        }
        return registerSoftwareBundle(name, locations);
    }

    /**
     * The agent registers one location for a list of hosts, so the bundle is registered once
     * per distinct path, with the hosts at that path. Note that the agent takes the location
     * before the name.
     */
    public SoftwareBundle registerSoftwareBundle(String name, Set<BundleLocation> locations)
            throws LostConnectionException, MAException, BundleNotFoundException,
                   RepositoryNotWritableException, BundleAlreadyRegisteredException,
                   NotSameBundleAtLocationException {
        // Hosts are grouped by path. For example, (h1,/a), (h2,/a) and (h3,/b) become /a:[h1,h2]
        // and /b:[h3], giving two agent calls with /a first, since the TreeMap sorts by path.
        Map<String, List<String>> hostsByPath = new TreeMap<String, List<String>>();
        for (BundleLocation location : locations) {
            List<String> hosts = hostsByPath.get(location.getPath());
            if (hosts == null) {
                hosts = new ArrayList<String>();
                hostsByPath.put(location.getPath(), hosts);
            }
            hosts.add(location.getDomainMember().getHostName());
        }
        ObjectName bundle = null;
        try {
            for (Map.Entry<String, List<String>> entry : hostsByPath.entrySet()) {
                // bundle keeps the ObjectName from the last call made. With an empty locations set
                // no call is made and it stays null.
                bundle = (ObjectName)AdminApiServer.invoke(server, management,
                        "registerSoftwareBundle",
                        new Object[] { entry.getKey(), name, entry.getValue().toArray(new String[0]) },
                        new String[] { "java.lang.String", "java.lang.String", "[Ljava.lang.String;" });
            }
        } catch (MgtException e) {
            // Only the not-found and already-exists codes get specific exceptions here, and other
            // codes go to the set-exception mapper.
            switch (e.getErrorCode()) {
            case MgtException.BUNDLE_NOT_FOUND:
                throw new BundleNotFoundException(e.getArgs(), e);
            case MgtException.BUNDLE_EXISTS:
                throw new BundleAlreadyRegisteredException(name, e);
            default:
                HADBExceptionMapper.mapSetException(e);
            }
        }
        return new SoftwareBundleImpl(bundle, server, maConnection.getSessionID(), this);
    }

    /**
     * As mgt.api createAndInitializeDatabase: the configuration is sent with Running, DoDeviceInit
     * and DoBoot set, then the agent creates the database. The returned monitor follows the
     * database's first operation.
     */
    public OperationMonitor createDatabase(DatabaseConfig config)
            throws LostConnectionException, MAException, MANotRunningException,
                   RepositoryNotWritableException, DatabaseNameInUseException,
                   PortInUseException, IPCResourceInUseException, PathNotFoundException,
                   PermissionDeniedException, NotEnoughSpaceOnDeviceException,
                   BundleNotRegisteredAtHostException, HostInterfaceNotRegisteredException,
                   IllegalAttributeCombinationException,
                   InvalidConfigurationAttributeValueException, ConfigDeletedException,
                   InvalidNumberOfNodesException, NotSupportedException {
        // The cast requires a config created by this API's DatabaseConfigImpl, and any other
        // implementation throws ClassCastException.
        DatabaseConfigImpl cfg = (DatabaseConfigImpl)config;
        String name = cfg.getDatabaseName();
        // The attributes are pushed to the agent before the three flags are set.
        cfg.setAttributesOnServer();
        try {
            cfg.setRunning(true);
            cfg.setDoDeviceInit(true);
            cfg.setDoBoot(true);
            ObjectName db = (ObjectName)AdminApiServer.invoke(server, management, "createDatabase",
                    new Object[] { cfg.getObjectName() },
                    new String[] { "javax.management.ObjectName" });
            // The model polls every second until the agent knows the database; here for at most
            // 300 s, the model's operation timeout.
            for (int i = 0; getDatabase(name) == null; i++) {
                if (i == 300) {
                    throw new MAException(new Exception("Database not registered: " + name));
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    // The interrupt flag is restored before the interruption is wrapped, so
                    // callers can still see it.
                    Thread.currentThread().interrupt();
                    throw new MAException(ie);
                }
            }
            // The monitor is read from the new database's OperationMonitor attribute.
            return new OperationMonitorImpl(
                    (ObjectName)AdminApiServer.getAttribute(server, db, "OperationMonitor"), server);
        } catch (MAException e) {
            // A cause of InstanceNotFoundException means the configuration's MBean is gone. Other
            // MAExceptions, including the timeout from the polling loop, are rethrown unchanged.
            if (e.getCause() instanceof InstanceNotFoundException) {
                throw new ConfigDeletedException(e);
            }
            throw e;
        } catch (MgtException e) {
            try {
                // The configure mapper is tried first. AttributeIsStaticException, which this
                // method does not declare, is wrapped as MAException.
                HADBExceptionMapper.mapConfigureDatabaseException(e);
            } catch (AttributeIsStaticException ex) {
                throw new MAException(ex);
            }
            // Codes the configure mapper returned without handling reach this switch.
            switch (e.getErrorCode()) {
            case MgtException.DATABASE_EXISTS:
                throw new DatabaseNameInUseException(name, e);
            case MgtException.INVALID_CONFIG_VALUE:
                throw new InvalidConfigurationAttributeValueException(e.getArgs(), (Object)null, e);
            default:
                HADBExceptionMapper.mapOperationException(e);
            }
        }
        // Reached only when a mapper returns without throwing.
        return null;
    }

    /**
     * Null when the agent knows no database of that name.
     */
    public Database getDatabase(String databaseName) throws LostConnectionException, MAException {
        try {
            ObjectName db = (ObjectName)AdminApiServer.invoke(server, management, "getDatabase",
                    new Object[] { databaseName }, new String[] { "java.lang.String" });
            // The agent returns null for a name it does not know.
            if (db != null) {
                return new DatabaseImpl(db, server, maConnection.getSessionID(), this);
            }
        } catch (MgtException e) {
            HADBExceptionMapper.mapException(e);
        }
        return null;
    }

    public Set<Database> getDatabases() throws LostConnectionException, MAException {
        Set<Database> databases = new TreeSet<Database>();
        try {
            for (ObjectName db : (ObjectName[])AdminApiServer.getAttribute(server, management, "Databases")) {
                databases.add(new DatabaseImpl(db, server, maConnection.getSessionID(), this));
            }
        } catch (MgtException e) {
            HADBExceptionMapper.mapException(e);
        }
        return databases;
    }

    private final MAConnection maConnection;
    private final MBeanServerConnection server;
    private final ObjectName management;
}
