package com.sun.hadb.adminapi;

/**
 * This exception indicates that a port is already in use on a remote host. 
 * @see DomainMember
 */
public class PortInUseException extends ResourceException {
    /**
     * Serialized instances stay readable only while this value and the field layout stay
     * compatible.
     */
    static final long serialVersionUID = -7914447659229510331L;

    /**
     * The port number that was in use on a remote host.
     *
     * @serial
     */
    private final int port;

    /**
     * Constructs an PortInUseException with a specified port.
     * @param hostName A host where this port was in use.
     * @param port Port Number that was in use on this remote host.
     */
    public PortInUseException(
        String hostName, 
        int port) {
        // Code 42. Port 8080 on "h1" gives "Port 8080 in use at host:h1". Note that host comes
        // before port in the argument order, unlike the path exceptions.
        super(PORT_IN_USE, "Port "+port+" in use at host:"+hostName, hostName);
        this.port = port;
    }

    /**
     * Constructs an PortInUseException with a specified port.
     * @param hostName A host where this port was in use.
     * @param port Port Number that was in use on this remote host.
     * @param cause The cause (which is saved for later retrieval) of this exception.
     */
    public PortInUseException(
        String hostName, 
        int port,
        Throwable cause) {
        super(PORT_IN_USE, "Port "+port+" in use at host:"+hostName, hostName, cause);
        this.port = port;
    }

    /**
     * @return Port Number that was in use on a remote host.
     */
    public int getPort() {
        return port;
    }
}
