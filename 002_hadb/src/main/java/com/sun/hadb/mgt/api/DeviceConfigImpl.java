/*
 * Reads and changes one remote device configuration MBean through MgtServer's static helpers, with
 * no local caching, so each getter is a remote call. The object name and connection are fixed at
 * construction. setDevicePath and getDevicePath narrow failures to the declared exception kinds
 * and wrap any other MgtException in an InternalMgtException.
 */
package com.sun.hadb.mgt.api;

import com.sun.hadb.mgt.InternalMgtException;
import com.sun.hadb.mgt.InvalidConfigValueException;
import com.sun.hadb.mgt.LostConnectionException;
import com.sun.hadb.mgt.MgtException;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * Implementation of class used to configure a DataDevice
 */
class DeviceConfigImpl implements DeviceConfig {
    /**
     * Package visible, so other classes in this package can reach the MBean name directly.
     */
    ObjectName objName;
    private MBeanServerConnection remaServer;

    /**
     * Creates new DeviceConfigImpl
     */
    public DeviceConfigImpl(ObjectName nodeConfigObj,
            MBeanServerConnection remaServer) throws MgtException {
        this.objName = nodeConfigObj;
        this.remaServer = remaServer;
    }

    public void setDevicePath(String path)
    throws InvalidConfigValueException, MgtException {
        try {
            // Lost-connection, internal and invalid-value failures pass on unchanged; the cast
            // lets the last reach callers as the declared InvalidConfigValueException.
            MgtServer.setAttribute(remaServer, objName,
                    new Attribute("DevicePath",path));
        } catch (MgtException m) {
            if (m instanceof LostConnectionException) {
                throw m;
            } else if (m instanceof InternalMgtException) {
                throw m;
            } else if (m instanceof InvalidConfigValueException) {
                throw (InvalidConfigValueException)m;
            } else {
                throw new InternalMgtException("Unexpected MgtException type", m);
            }
        }
    }

    public String getDevicePath()
    throws MgtException {
        try {
            return (String)
            MgtServer.getAttribute(remaServer, objName, "DevicePath");
        } catch (MgtException m) {
            // Same narrowing as setDevicePath, except that an InvalidConfigValueException from
            // this read is wrapped as internal.
            if (m instanceof LostConnectionException) {
                throw m;
            } else if (m instanceof InternalMgtException) {
                throw m;
            } else {
                throw new InternalMgtException("Unexpected MgtException type", m);
            }
        }
    }

    public int getSize() throws MgtException {
        // Makes two separate remote reads; unlike the path methods, failures here propagate
        // unwrapped.
        Number v1 = (Number)
        MgtServer.getAttribute(remaServer,objName,"BlockSize");
        int blockSize = v1.intValue();
        Number v2 = (Number)
        MgtServer.getAttribute(remaServer,objName,"NumberOfBlocks");
        int nblocks = v2.intValue();
        // Gives megabytes, e.g. 16384 * 6400 / 1048576 = 100. The product is computed in long, as
        // devices of 2 GiB and more overflow an int.
        return (int) (((long) blockSize * nblocks) / (1024 * 1024));
    }

    public int getDataDeviceNumber() throws MgtException {
        Integer integer = (Integer)
        MgtServer.getAttribute(remaServer, objName, "DataDeviceNumber");
        // Auto-unboxing throws NullPointerException if the attribute is null, and the cast above
        // throws ClassCastException for any type other than Integer.
        return integer;
    }

    public String toString() {
        int devNo = -1;
        try {
            // Only MgtException is caught, so toString gives DeviceConfig{-1} when the lookup
            // fails; unchecked exceptions still propagate.
            devNo = getDataDeviceNumber();
        } catch (MgtException mx) {
            // Never mind, unknown device
        }
        return "DeviceConfig{"+devNo+"}";
    }
}
