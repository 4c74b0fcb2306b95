package com.sun.hadb.adminapi;

/**
 * Thrown when an attempt is made to remove a Member from this domain which isn't
 * in this domain.
 */
public class MemberNotInThisDomainException extends AdminApiException {

    /**
     * Error code 29. hostName is the member that was not found in this domain, and getHostName()
     * returns it.
     */
    public MemberNotInThisDomainException(String hostName) {
        super(29, 
            "The member is not in this domain:" + hostName);
        this.hostName = hostName;
    }

    public String getHostName() {
        return hostName;
    }
    
    private final String hostName;

    static final long serialVersionUID = -20929189154344008L;

}
