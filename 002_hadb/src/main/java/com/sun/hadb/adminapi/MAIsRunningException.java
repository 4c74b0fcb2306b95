/*
 * Exception rejecting disableMembers for a member whose agent is running; it keeps that member,
 * which must be non-null since its host name is read.
 */
package com.sun.hadb.adminapi;

public class MAIsRunningException extends AdminApiException {

    static final long serialVersionUID = -5203807064062564700L;
    private final DomainMember member;
    
    public MAIsRunningException( DomainMember member ) {
        super( MA_IS_RUNNING, 
                "The MA for "+member.getHostName()+" is running, and the MA cannot be disabled." );
        this.member = member;
    }

    public DomainMember getDomainMember() {
        return member;
    }
}
