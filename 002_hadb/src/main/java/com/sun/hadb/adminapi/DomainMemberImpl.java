/*
 * Reads one management agent host's attributes from an MBean server once, in the constructor, and
 * keeps them in final fields, so the getters return that snapshot without further remote calls.
 * remove hands the work to the owning ManagementDomainImpl. Members sort by hostname, ignoring
 * case first and then breaking ties by exact case. Equality and hash codes use the hostname
 * together with the owning domain's MA port.
 */
package com.sun.hadb.adminapi;

import com.sun.hadb.mgt.MgtException;
import com.sun.hadb.mgt.ReleaseInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * An DomainMember used for retrieving domain info
 */
class DomainMemberImpl implements DomainMember, Comparable<DomainMemberImpl>  {
    private final String hostname;

    private final List<InetAddress> interfaces;

    private final boolean enabled;

    private final boolean running;

    private final boolean ready;

    private final ReleaseInfo releaseInfo;
    
    /**
     * Owning domain. remove delegates to it, and equals, hashCode and toString read its MA port,
     * so it must be non-null for those calls.
     */
    private final ManagementDomainImpl domain;

    public String getHostName() {
        return hostname;
    }

    public List<InetAddress> getInterfaces() {
        return interfaces;
    }
    
    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isReady() {
        return ready;
    }

    public ReleaseInfo getReleaseInfo() {
        return releaseInfo;
    }


    public void remove() throws RepositoryNotWritableException, MemberHasDatabaseException,
            LostConnectionException, MAException, MANotRunningException,
            MemberNotInThisDomainException {
        // The domain does all checks and throws the declared exceptions. This object keeps its
        // snapshot whatever the outcome.
        domain.removeMembers(this);
    }

    /**
     * Creates an DomainMember used for reporting domain info
     */
    public DomainMemberImpl(ObjectName hostObjectName,
            MBeanServerConnection connection, ManagementDomainImpl domain)
                throws LostConnectionException, MAException {
        // The locals below hold defaults so that every final field is definitely assigned after
        // the catch. The compiler cannot see that mapException never returns normally, although
        // every path in it throws.
        this.domain = domain;
        String hostname = null;
        List<InetAddress> interfaces = null;
        boolean enabled = false;
        boolean running = false;
        boolean ready = true;
        ReleaseInfo releaseInfo = null;
        
        try {
            hostname = (String)AdminApiServer.getAttribute(connection, hostObjectName, "Hostname");
            
            ObjectName[] hostInterfaceObj = (ObjectName[])AdminApiServer.getAttribute(connection,
                    hostObjectName, "HostInterfaces");
            // Sized to the number of interface MBeans. Addresses that fail to resolve are logged
            // and skipped, so the list can end up shorter.
            interfaces = new ArrayList<InetAddress>(hostInterfaceObj.length);
            for (ObjectName hiObj : hostInterfaceObj) {
                String nic = (String)AdminApiServer.getAttribute(connection, hiObj, "Address");
                try {
                    interfaces.add(InetAddress.getByName(nic));
                } catch (UnknownHostException e) {
                    Logger logger = Logger.getLogger("com.sun.hadb.adminapi");
                    logger.warning("Couldn't get InetAddress for '" + nic +
                            "', this shouldn't happen as it is a valid IP address");
                }
            }
            enabled = (Boolean)AdminApiServer.getAttribute(connection,
                    hostObjectName, "Enabled");
            running = (Boolean)AdminApiServer.getAttribute(connection,
                    hostObjectName, "Running");
            releaseInfo = (ReleaseInfo)AdminApiServer.getAttribute(connection,
                    hostObjectName, "ReleaseInfo");
            ready = (Boolean)AdminApiServer.getAttribute(connection,
                    hostObjectName, "Ready");
        }
        catch (MgtException mgte) {
            // Turns LOST_CONNECTION into LostConnectionException and any other code into
            // MAException, so the assignments below run only after every attribute was read.
            HADBExceptionMapper.mapException(mgte);
        }

        this.hostname = hostname;
        this.interfaces = interfaces;
        this.enabled = enabled;
        this.running = running;
        this.ready = ready;
        this.releaseInfo = releaseInfo;
    }

    public int compareTo(DomainMemberImpl o) {
        // Null hostnames sort before non-null ones, and two nulls compare as equal.
        boolean hostnameNull = this.hostname == null;
        if (hostnameNull != (o.hostname == null)) {
            return hostnameNull ? -1 : 1;
        }
        if (hostnameNull) {
            return 0;
        }
        int result = this.hostname.compareToIgnoreCase(o.hostname);
        // Case-insensitive order comes first, and exact case breaks ties. For "Alpha" against
        // "alpha", compareToIgnoreCase gives 0, so compareTo gives 'A'(65) - 'a'(97) = -32 and
        // "Alpha" sorts first.
        if (result == 0 && !hostname.equals(o.hostname)) {
            return this.hostname.compareTo(o.hostname);
        }
        return result;
    }

    public boolean equals(Object other) {
        if (other instanceof DomainMemberImpl) {
            DomainMemberImpl otherMember = (DomainMemberImpl)other;
            // Two members are equal when both their hostnames and the MA ports of their domains
            // match. The domain objects themselves are not compared.
            return otherMember.hostname.equals(this.hostname) &&
                    this.domain.getMAPort() == otherMember.domain.getMAPort();
        }
        return false;
    }

    public int hashCode() {
        // Mixes the same two fields that equals compares, so equal members get equal hash codes.
        int result = 17;
        result = 37*result + hostname.hashCode();
        result = 37*result + domain.getMAPort();
        return result;
    }

    public String toString() {
        return "DomainMember{hostName=" + hostname + 
            ",port=" + domain.getMAPort() + "}";
    }
}
