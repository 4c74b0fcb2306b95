package com.sun.hadb.adminapi;

/**
 * The DomainExistsException will be thrown if, while
 * creating a new ManagementDomain, a ManagementDomain already exists
 * at one of the specified hosts.
 */
public class DomainExistsException extends AdminApiException {
    
    /** serial version uid */
    static final long serialVersionUID = -4880124079329755557L;
    
    private final String hostName;
    
    /** Creates a new DomainExistsException */
    public DomainExistsException(String hostName) {
        // The constant is passed unshifted. HADBException adds BASE, so getErrorCode returns 11 +
        // 21500 = 21511.
        super(HADBException.DOMAIN_EXISTS,
                "Domain already exists: " + hostName);
        this.hostName = hostName;
    }
    
    
    public String getHostName() {
        return hostName;
    }
    
}
