package com.sun.hadb.adminapi;

import com.sun.hadb.mgt.MgtException;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * Device view backed by one MBean. Path and size are re-read from the agent on every getter call;
 * the name is read only once, in the constructor.
 */
class DeviceImpl implements Device {
    protected ObjectName deviceObjectName;
    
    protected MBeanServerConnection serverConnection;
    
    private long deviceSize;
    
    private String devicePath;
    
    private String deviceName;
    
    /**
     * For a Device object, this attribute reflects the path information
     * of that device.
     * @return A string that reflects the path of the device.
     * @throws LostConnectionException if a connection problem occurs
     * @throws MAException if an MA error occurs
     */
    public String getDevicePath()
    throws LostConnectionException, MAException {
        try {
            // Overwrites the cached path on each call. mapException always throws, so the return
            // below is reached only after a successful read.
            devicePath = (String)AdminApiServer.getAttribute(serverConnection, deviceObjectName, "DevicePath");
        }
        catch (MgtException mgte) {
            HADBExceptionMapper.mapException(mgte);
        }
        return devicePath;
    }
    
    /**
     * For a Device object, this attribute reflects the name
     * of that device.
     * @return A string that reflects the name of the device.
     * @throws LostConnectionException if a connection problem occurs
     * @throws MAException if an MA error occurs
     */
    public String getDeviceName()
    throws LostConnectionException, MAException {
        // The name is fixed at construction, so this makes no round trip to the agent.
        return deviceName;
    }
    
    /**
     * Returns the size of the device.
     * @return The size of the device
     * @throws LostConnectionException if a connection problem occurs
     * @throws MAException if an MA error occurs
     */
    public long getSize()
    throws LostConnectionException, MAException {
        try {
            // The attribute arrives as an Integer and is widened to long. A value of any other
            // type throws ClassCastException.
            Integer sz = (Integer)AdminApiServer.getAttribute(serverConnection, deviceObjectName, "DeviceSize");
            deviceSize = sz.longValue();
        }
        catch (MgtException mgte) {
            HADBExceptionMapper.mapException(mgte);
        }
        return deviceSize;
    }
    
    public DeviceImpl(ObjectName deviceObjectName, MBeanServerConnection connection)
    throws LostConnectionException, MAException {
        this.deviceObjectName = deviceObjectName;
        this.serverConnection = connection;
        // These defaults hold only until the reads below succeed.
        this.devicePath = "";
        this.deviceSize = -1;
        
        try {
            Integer i = (Integer)AdminApiServer.getAttribute(serverConnection, deviceObjectName, "DeviceSize");
            deviceSize = i.intValue();
            this.devicePath = (String)AdminApiServer.getAttribute(serverConnection, deviceObjectName, "DevicePath");
            this.deviceName = (String)AdminApiServer.getAttribute(serverConnection, deviceObjectName, "DeviceFileName");
        }
        catch(MgtException mgte) {
            // Unlike the getters, every MgtException here becomes MAException, whatever its code,
            // and construction is aborted.
            throw new MAException(mgte);
        }
    }
    
    public String toString() {
        // Uses only the cached fields, so it makes no remote call and cannot throw a mapped
        // exception.
        return "Device: " + "path=" + devicePath + ", " + "size=" + deviceSize;
    }
}
