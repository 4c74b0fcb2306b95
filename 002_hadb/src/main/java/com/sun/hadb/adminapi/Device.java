package com.sun.hadb.adminapi;

/**
 * Representation of a HADB device in the Management domain.
 */
public interface Device {

    /**
     * Read the path of the device
     * @return the device path
     */
    String getDevicePath()
            throws LostConnectionException, MAException;

    /**
     * Read the name of the device.
     * @return the device name
     */      
    String getDeviceName()
            throws LostConnectionException, MAException;

    /**
     * Read the size allocated for the device.
     * @return the allocated size for the device
     */
    long getSize()
            throws LostConnectionException, MAException;
}
