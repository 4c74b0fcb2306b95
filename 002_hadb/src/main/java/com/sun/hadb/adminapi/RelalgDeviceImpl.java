/*
 * Gives a relalg device the DeviceImpl behaviour unchanged, passing the object name and connection
 * straight to the superclass constructor.
 */
package com.sun.hadb.adminapi;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * Relalg device implementation.
 */
class RelalgDeviceImpl extends DeviceImpl implements RelalgDevice {

    public RelalgDeviceImpl(final ObjectName deviceObjectName, final MBeanServerConnection connection)
    throws LostConnectionException, MAException {
        super(deviceObjectName, connection);
    }
}
