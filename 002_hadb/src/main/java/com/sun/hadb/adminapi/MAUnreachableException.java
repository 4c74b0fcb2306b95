/*
 * Exception naming a host whose agent could not be reached, as createDomain raises when a
 * temporary connection fails.
 */
package com.sun.hadb.adminapi;

public class MAUnreachableException extends AdminApiException {

    static final long serialVersionUID = -8502991841148325422L;
    private final String hostname;
	
    public MAUnreachableException( String hostname ) {
        super( MA_UNREACHABLE,  "MA Unreachable:"+hostname );
        this.hostname = hostname;
    }

    public String getHostName() {
        return hostname;
    }
}
