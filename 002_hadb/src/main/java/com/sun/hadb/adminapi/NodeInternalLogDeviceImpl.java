/*
 * Node-internal log device backed by a management bean. All behavior comes from KernelDeviceImpl,
 * given the bean's name and connection.
 */
package com.sun.hadb.adminapi;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

class NodeInternalLogDeviceImpl extends KernelDeviceImpl
  implements NodeInternalLogDevice
{

  public NodeInternalLogDeviceImpl(ObjectName deviceObjectName, MBeanServerConnection connection)
    throws LostConnectionException, MAException
  {
    super(deviceObjectName, connection);
  }
}
