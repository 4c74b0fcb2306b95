/*
 * Wraps a NomanDevice bean. The object name and connection pass straight to DeviceImpl, which
 * supplies all behavior.
 */
package com.sun.hadb.adminapi;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

class NomanDeviceImpl extends DeviceImpl implements NomanDevice {
    
  public NomanDeviceImpl(ObjectName deviceObjectName, MBeanServerConnection connection) 
	  throws LostConnectionException, MAException {
	super(deviceObjectName, connection);
  }
}
