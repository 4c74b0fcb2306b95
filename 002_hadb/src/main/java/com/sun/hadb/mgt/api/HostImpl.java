/*
 * Caches a host's name, interface addresses and enabled flag, read from a remote host MBean once
 * at construction. The getters return these cached values without contacting the server. disable
 * is the one call that writes back, and it updates the cached flag after the remote write.
 */
package com.sun.hadb.mgt.api;

import com.sun.hadb.mgt.MgtException;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * Implementation for interface used to access Host data
 */
class HostImpl implements Host {
    private final String hostName;
    private final ObjectName hostObjName;
    private final MBeanServerConnection remaServer;
    private final String[] interfaces;
    private boolean enabled;

    public HostImpl(ObjectName hostObjName, 
            MBeanServerConnection remaServer)
    throws MgtException {
        this.hostObjName = hostObjName;
        this.remaServer = remaServer;
        hostName = (String)
        MgtServer.getAttribute(remaServer,hostObjName,"Hostname");
        // Each interface is its own MBean, so the constructor makes one remote read per interface
        // to get its address.
        ObjectName[] hostInterfaceObj = (ObjectName[])
        MgtServer.getAttribute(remaServer,hostObjName,"HostInterfaces");
        interfaces = new String[hostInterfaceObj.length];
        for (int i=0; i < interfaces.length; i++) {
            interfaces[i] = (String)
            MgtServer.getAttribute(remaServer,hostInterfaceObj[i],"Address");
        }
        enabled = ((Boolean)
        MgtServer.getAttribute(remaServer,hostObjName,"Enabled")).booleanValue();
    }

    public String getHostname() {
        return hostName;
    }

    public String[] getInterfaces() {
        // Returns the internal array itself, so changes a caller makes to it show in later calls.
        return interfaces;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void disable() throws MgtException {
        setEnabled(false);
    }

    private void setEnabled(boolean val) throws MgtException {
        Attribute attr = new Attribute("Enabled",new Boolean(val));
        MgtServer.setAttribute(remaServer,hostObjName,attr);
        // Set only after setAttribute returns; if that call throws, the cached flag keeps its old
        // value.
        enabled = val;
    }
}
