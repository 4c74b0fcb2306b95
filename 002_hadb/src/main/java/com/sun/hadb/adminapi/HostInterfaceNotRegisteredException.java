package com.sun.hadb.adminapi;

/**
 * The HostInterfaceNotRegisteredException will be thrown
 * if, while creating a new ManagementDomain or adding a
 * host to a ManagementDomain, a host interface has not
 * been registered at any of the specified hosts.
 */
public class HostInterfaceNotRegisteredException extends AdminApiException {
    
    /**
     * The mapper uses this form for code 21066, keeping the MgtException as the cause.
     */
    public HostInterfaceNotRegisteredException(String hostInterface,
            Throwable cause) {
        // Stored as 13 + 21500 = 21513, the same as with the constructor below.
        super(HOST_INTERFACE_NOT_REGISTERED,
                "Host interface not registered: " + hostInterface, cause);
        this.hostInterface = hostInterface;
    }
    
    /**
     * Sets no cause, so getCause returns null.
     */
    public HostInterfaceNotRegisteredException(String hostInterface) {
        super(HOST_INTERFACE_NOT_REGISTERED,
                "Host interface not registered: " + hostInterface);
        this.hostInterface = hostInterface;
    }
    
    /**
     * the host interface which has not been registered
     * at all specified hosts.
     */
    public String getHostInterface() {
        return hostInterface;
    }
    
    /** serial version uid */
    static final long serialVersionUID = 7942308129093614390L;
    
    private final String hostInterface;
}
