package com.sun.hadb.adminapi;

import com.sun.hadb.mgt.ReleaseInfo;

import java.net.InetAddress;
import java.util.List;

/** An interface representing a HADB host, independent of HADB. 
 *
 * Each domain member is running a Management Agent at a specific port. 
 * There is one Management Agent per host and one host per Management Agent.
 * An attempt to add a host to an additional ManagementDomain which already
 * has a host or member with the same host name (defined as the result of 
 * InetAddress.getHostName() for the system on which the Management Agent is 
 * running -- not as a name passed by an AdminApi client) will be 
 * disallowed. 
 *
 * <p>
 * A ManagementDomain is created subsequent to the creation of the 
 * DomainMember.
 * The DomainMember object must exist before a DomainMember can be 
 * added to a ManagementDomain. (See {@link ManagementDomain} for 
 * more information.) A DomainMember must be removed from a ManagementDomain
 * before the ManagementDomain is removed.
 * A DomainMember is "owned" by a single Management Domain, although
 * it may be passed to the create method of other Management Domains.
 * No member can be added to a Management Domain until the Domain is
 * created.
 */
public interface DomainMember {
    
    /**
     * For a DomainMember, this attribute reflects the
     * domain member's hostname, which is the result of
     * calling InetAddress.getHostName() on the system
     * on which the member's Management Agent is running.
     *
     * This string may be a DNS resolvable FQDN, or a number
     * in dotted IP address format.
     *
     * @return The member's hostname in string format
     */
    public String getHostName();
    
    
    /**
     * For a DomainMember, this attribute reflects the
     * addresses to which this host can be contacted by socket calls.
     * The form of the addresses are specific to the network protocol being
     * used.
     *
     * @return the List of InetAddress objects
     */
    public List<InetAddress> getInterfaces();
    
    
    /**
     * For a Member object, this provides a way to ascertain the
     * enabled status of the member.
     * @return true if the DomainMember is enabled.
     */
    public boolean isEnabled();
    
    /**
     * Returns true if the Management Agent associated with this
     * DomainMember is currently running. For DomainMembers which are
     * enabled, this attribute may become false for many reasons, 
     * including full disk and failure of network.
     * @return If the Management Agent associated with this
     * DomainMember is currently running, then true, else false.
     */
    public boolean isRunning();

    /**
     * Returns true if the Management Agent associated with this
     * DomainMember's host is ready to accept management operations.
     * During a managed recovery, the hosts associated with the Management
     * Agent of this DomainMember are non-mirrored, then the value of
     * this field will be false.
     * @return If the host associated with a DomainMember is ready,
     * then true, else false.
     */
    public boolean isReady();
    
    /**
     * For a DomainMember, this attribute reflects the release information
     * about the member.
     * @return release information about the member
     */
    public ReleaseInfo getReleaseInfo();
    
    
    /**
     * Remove a DomainMember from a ManagementDomain. This method calls
     * {@link ManagementDomain#removeMembers} on the ManagementDomain
     * owning this DomainMember. 
     *
     * This is only allowed if
     * no databases exist on the member.
     *
     * @throws LostConnectionException if contact with the Management Agent
     * has been lost
     * @throws MANotRunningException if any of the Management Agents is
     * not running
     * @throws RepositoryNotWritableException is thrown if repository the
     * Management Agent is not writable.
     * @throws MAException if an MA error occurs
     * @throws MemberHasDatabaseException if the member has a database.
     * @throws MemberNotInThisDomainException if the member is not in the
     * domain
     */
    public void remove()
    throws MANotRunningException, RepositoryNotWritableException,
    MemberHasDatabaseException, LostConnectionException,
    MAException, MemberNotInThisDomainException;
}
