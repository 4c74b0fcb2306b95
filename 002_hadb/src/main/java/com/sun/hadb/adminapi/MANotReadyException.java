package com.sun.hadb.adminapi;

/**
 * This exception is thrown when the MA is not in the ready state.
 */
public class MANotReadyException extends AdminApiException {

    private final String hostName;
    static final long serialVersionUID = 5747351994422648048L;

    /**
     * Error code 26. Carries the host whose agent is not ready.
     */
    public MANotReadyException( String hostName ) {
        super( MA_NOT_READY, "MA is not ready: "+hostName);
        this.hostName = hostName;
    }
    
    public String getHostName() {
        return hostName;
    }
}
