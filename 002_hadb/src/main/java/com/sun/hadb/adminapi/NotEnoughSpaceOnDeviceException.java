/*
 * Reports that a device path on a host lacks space, under code NOT_ENOUGH_SPACE_ON_DEVICE. The
 * message joins the path and host name, the host also goes to ResourceException, and the path is
 * kept for getPath.
 */
package com.sun.hadb.adminapi;

public class NotEnoughSpaceOnDeviceException extends ResourceException
{
    static final long serialVersionUID = 3542805588545943245L;
    
    public NotEnoughSpaceOnDeviceException(String path, String hostName)
    {
 	super(NOT_ENOUGH_SPACE_ON_DEVICE, 
	      "Not enough space on device:"+path+",on host:"+hostName, 
	      hostName);
 	this.path = path;
    }
    
    public NotEnoughSpaceOnDeviceException(String path, String hostName, Throwable cause)
    {
 	super(NOT_ENOUGH_SPACE_ON_DEVICE, 
	      "Not enough space on device:"+path+",on host:"+hostName, 
	      hostName, cause);
 	this.path = path;
    }

    public String getPath()
    {
 	return this.path;
    }

    private final String path;
}
