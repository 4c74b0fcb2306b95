package com.sun.hadb.adminapi;

/**
 * This exception indicates that a specified path was not found at a remote host.
 */
public class PathNotFoundException extends ResourceException {
    /**
     * Serialized instances stay readable only while this value and the field layout stay
     * compatible.
     */
    static final long serialVersionUID = 3542895588559132415L;

    /**
     * The path that was not found on a remote host.
     *
     * @serial
     */
    private final String path;

    /**
     * Constructs an PathNotFoundException with specified path.
     * @param path The path that was not found on a remote host.
     * @param hostName A fully qualified host name of a remote host
     *   where a path was not found.
     */
    public PathNotFoundException(String path, String hostName) {
        // Code 40. No space follows the colon, so "/opt/x" gives "Path not found:/opt/x". The host
        // is kept separately, not in the message.
        super(PATH_NOT_FOUND, "Path not found:"+path, hostName);
        this.path = path;
    }

    /**
     * Constructs an PathNotFoundException with specified path.
     * @param path The path that was not found on a remote host.
     * @param hostName A fully qualified host name of a remote host.
     * @param cause The cause (which is saved for later retrieval) of this exception.
     */
    public PathNotFoundException(String path, String hostName, Throwable cause) {
        super(PATH_NOT_FOUND, "Path not found:"+path, hostName, cause);
        this.path = path;
    }

    /**
     * @return The path that was not found on a remote host.
     */
    public String getPath() {
        return path;
    }
}
