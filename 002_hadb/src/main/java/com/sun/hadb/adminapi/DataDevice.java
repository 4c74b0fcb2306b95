package com.sun.hadb.adminapi;

/** 
 * Represents an AdminApi Data device in a {@link Database}. 
 */
public interface DataDevice extends KernelDevice {

    /**
     * Returns the data device number for this device.
     * @return The device number assigned to a particular device
     */
    public int getDeviceNumber()
	throws LostConnectionException, MAException;
}
