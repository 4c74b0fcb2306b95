package com.sun.hadb.adminapi;

import com.sun.hadb.mgt.MgtException;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/** 
 * Represents a Data device in an Agent
 */
class DataDeviceImpl extends KernelDeviceImpl implements DataDevice
{
    private int dataDeviceNumber;
    
    /**
     * Returns the data device number for this device.
     * @return The device number assigned to a particular device
     */
    public int getDeviceNumber() 
	throws LostConnectionException, MAException {
        // Reads the number from the server on every call and refreshes the cached field. If the
        // mapper returns without throwing, the previous value is returned.
        try {
	    Integer i = (Integer)AdminApiServer.getAttribute(serverConnection, 
		deviceObjectName, "DataDeviceNumber");
	    dataDeviceNumber = i.intValue();
	} catch (MgtException mgte) {
	    HADBExceptionMapper.mapException(mgte);
	}
	return dataDeviceNumber;
    }

    @Override
    public String toString() {
        // Uses the cached number, so no server call is made here.
        return super.toString() +
            ", deviceNumber=" + dataDeviceNumber;

    }

    /**
     * Device object for specified MBeanServerConnection and ObjectName
     */
    public DataDeviceImpl(ObjectName deviceObjectName, 
	MBeanServerConnection connection) 
	throws LostConnectionException, MAException 
    {
	super(deviceObjectName, connection);
	// Fetched once at construction so that toString() has a value to show.
	dataDeviceNumber = getDeviceNumber();
    }
}
