package com.sun.hadb.adminapi;

/**
 * Root class for all exceptions triggered by an Admin API when accessing host 
 * resources.
 *
 */
public class ResourceException extends AdminApiException {
    static final long serialVersionUID = -4084575232716091129L;

    /**
     * A host where resource is being accessed.
     * @serial
     */
    private final String hostName;

    /**
     * Constructs an Admin Resource API exception object.
     * @param errorCode - int error code.
     * @param msg - message string.
     * @param hostName - A host where resource is being accessed.
     * @param cause - A base cause of the exception.
     */
    ResourceException(final int errorCode, final String msg, final String hostName, final Throwable cause) {
        // Constructors are package-private, so only this package creates these. The host sits
        // beside the message, not inside it.
        super(errorCode, msg, cause);
        this.hostName = hostName;
    }

    /**
     * Constructs an Admin Resource API exception object
     * to notify error condition.
     * @param errorCode - int error code.
     * @param msg - message string.
     * @param hostName - A host where resource is being accessed.
     */
    ResourceException(final int errorCode, final String msg, final String hostName) {
        // Same as above, but without a cause.
        super(errorCode, msg);
        this.hostName = hostName;
    }

    /**
     * @return A host where resource failed to be accessed.
     */
    public String getHostName() {
        return hostName;
    }
}
