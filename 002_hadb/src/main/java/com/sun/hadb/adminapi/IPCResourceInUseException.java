package com.sun.hadb.adminapi;

/**
 * The IPCResourceInUseException is thrown when one
 * or more of the resource checks fail while
 * creating and configuring a new database.
 */
public class IPCResourceInUseException extends ResourceException {
    /** Create a new IPCResourceInUseException */
    public IPCResourceInUseException(String hostName, int ipcBase,
            String resourceCheckResult) {
        // The host name is also passed to ResourceException. Stored code is 14 + 21500 = 21514.
        super(IPCRESOURCE_IN_USE,
                "IPC resource unavailable at host:" + hostName, hostName);
        // Stored as given. HADBExceptionMapper passes -1 because the server arguments carry no IPC
        // base.
        this.ipcBase = ipcBase;
        // Free text from the resource check. When built by the mapper it is everything after the
        // first colon of the args, so it may contain colons.
        this.resourceCheckResult = resourceCheckResult;
    }
    
    public IPCResourceInUseException(String hostName, int ipcBase,
            String resourceCheckResult, Throwable cause) {
        super(IPCRESOURCE_IN_USE,
                "IPC resource unavailable at host:" + hostName, hostName, cause);
        this.ipcBase = ipcBase;
        this.resourceCheckResult = resourceCheckResult;
    }
    
    /**
     * @return The IPC base which was unavailable
     */
    public int getIPCBase() {
        return ipcBase;
    }
    
    /**
     * @return A message indicating what resources where unavailable
     */
    public String getResourceCheckResult() {
        return resourceCheckResult;
    }
    
    private final int ipcBase;
    
    private final String resourceCheckResult;
    
    /** Serial Version UID */
    static final long serialVersionUID = 169342857041660784L;
}
