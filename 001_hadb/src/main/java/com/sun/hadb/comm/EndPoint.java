package com.sun.hadb.comm;

import java.net.InetAddress;

/**
* Defines the endpoint for a connection.
*/

public class EndPoint {
	private String protocol_name;
	private String host_name;
	private int port_no;
	private InetAddress inet_address;

	/**
	* Instantiates a new EndPoint object.
	* @param host The host specified for the endpoint
	* @param port The port specified for the endpoint
	*/
	public EndPoint(String host, int port) {
		// A null host is treated as empty, and a name that does not resolve leaves the address
		// null.
		if (host == null)
			host = "";

		host_name        = host.trim();
		port_no          = port;
		// Both constructors always set the protocol to UDP.
		protocol_name    = "UDP";

		// Get Inet Address for name
		try {
			inet_address = InetAddress.getByName(host_name);
		}
		catch(Exception e) {
			// Unknown address
			inet_address = null;
		}
	}

	/**
	* Instantiates a new EndPoint object.
	* @param address The InetAddress specified for the endpoint
	* @param port The port specified for the endpoint
	*/
	public EndPoint(InetAddress address, int port) {
		inet_address  = address;
		port_no       = port;
		// An endpoint built from an address keeps an empty host name.
		host_name     = "";
		protocol_name = "UDP";
	}

	/**
	* Returns the host associated with the endpoint.
	* @return The host
	*/
	public String getHost() { 
		return host_name; 
	}

	/**
	* Returns the port associated with the endpoint.
	* @return The port number
	*/
	public int getPort() {
		return port_no; 
	}

	/**
	* Returns the protocol associated with the endpoint.
	* @return The protocol
	*/
	public String getProtocol() { 
		return protocol_name; 
	}

	/**
	* Returns the Inet Address associated with the endpoint.
	* @return The InetAddress
	*/
	public InetAddress getAddress() { 
		return inet_address; 
	}

	/**
	 * Returns a string representation the endpoint. 
	 */
	public String toString() {
		return new StringBuffer().append(inet_address == null ? host_name : inet_address.toString()).
		    append(':').append(port_no).toString();
	}

	/**
	 * Returns an hashcode for the endpoint.
	 */
	public int hashCode() {
		return (inet_address == null ? 0 : inet_address.hashCode()) + port_no;  
	}

	/**
	 * Whether the specified EndPoint is equal to this one.
	 */
	public boolean equals(Object obj) {
		try {
		    if (obj == null)
		        return false;
		    EndPoint e = (EndPoint)obj;

		    // Ports must match. The rest compares the addresses, or the host names when an
		    // address is unknown.
		    if(e.getPort() != this.port_no)
		        return false;

		    if (inet_address == null || e.getAddress() == null)
		        return inet_address == e.getAddress() && host_name.equals(e.getHost());
		    return inet_address.equals(e.getAddress());
		} catch (ClassCastException cce) {
		    return false;
		}
    }
} // end of class
