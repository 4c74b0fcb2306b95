package com.sun.hadb.adminapi;

/**
 * Thrown when an attempt is made to remove a Member which hosts an HADB
 * database.
 */
public class MemberHasDatabaseException extends AdminApiException {

    /**
     * Error code 29. The host name is kept so getHostName() returns it without parsing the
     * message.
     */
    public MemberHasDatabaseException(String hostName) {
        super(MEMBER_HAS_DATABASE, 
            "The member has a database and cannot be removed: " + hostName);
        this.hostName = hostName;
    }

    public String getHostName() {
        return hostName;
    }
    
    private final String hostName;

    static final long serialVersionUID = 8785219458738273480L;
}
