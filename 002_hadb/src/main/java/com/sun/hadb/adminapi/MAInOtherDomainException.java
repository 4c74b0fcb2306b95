/*
 * Exception carrying the host of an agent in another domain, which createDomain turns into
 * DomainExistsException.
 */
package com.sun.hadb.adminapi;

public class MAInOtherDomainException extends AdminApiException {

    static final long serialVersionUID = -3753220259657280221L;
    private final String hostName;
    
    public MAInOtherDomainException( String hostName ) {
        super( MA_IN_OTHER_DOMAIN, "MA is in other domain:"+hostName );
        this.hostName = hostName;
    }
    
    public String getHostName() {
        return hostName;
    }

}
