package com.sun.hadb.adminapi;

/**
 * This exception indicates that a permission was denied while 
 * accessing host resources.
 * 
 */
public class PermissionDeniedException extends ResourceException {
    /**
     * Serialized instances stay readable only while this value and the field layout stay
     * compatible.
     */
    static final long serialVersionUID = -432191512176291719L;

    /**
     * Object for which a permission was denied.
     *
     * @serial
     */
    private final String path;

    /**
     * Constructs an PermissionDeniedException with specified path.
     *
     * @param path The path at the host for which permission was
     *   denied.
     * @param hostName - A host where permission was denied.
     */
    public PermissionDeniedException(String path, String hostName) {
        // Code 41. The message names neither path nor host; both are available only through
        // getPath and getHostName.
        super(PERMISSION_DENIED, "Permission denied", hostName);
        this.path = path;
    }

    /**
     * Constructs an PermissionDeniedException with specified path.
     *
     * @param path The path at the host for which permission was
     *   denied.
     * @param hostName - A host where permission was denied.
     * @param cause The cause (which is saved for later retrieval) of this exception.
     */
    public PermissionDeniedException(String path, String hostName, Throwable cause) {
        super(PERMISSION_DENIED, "Permission denied", hostName, cause);
        this.path = path;
    }

    /**
     * @return The path for which permission was denied.
     */
    public String getPath() {
        return path;
    }
}
