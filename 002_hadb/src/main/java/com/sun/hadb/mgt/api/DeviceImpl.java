package com.sun.hadb.mgt.api;

import com.sun.hadb.mgt.MgtException;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * Implementation for interface to Devices
 */
class DeviceImpl implements Device {
    /**
     * Apart from node and deviceType, every getter makes a remote attribute read per call, and
     * values are never cached.
     */
    private MBeanServerConnection remaServer;
    private ObjectName objName;
    private Node node;
    private DeviceType deviceType;

    /**
     * Creates new DeviceImpl
     * @param remaServer connection to RemaServer
     * @param objName JMX Object name to operate on
     */
    public DeviceImpl(MBeanServerConnection remaServer, 
            ObjectName objName, DeviceType deviceType, Node node) {
        this.remaServer = remaServer;
        this.objName = objName;
        this.deviceType = deviceType;
        this.node = node;
    }

    /**
     * Returns the node to which this device belongs
     * @return The node
     */
    public Node getNode() throws MgtException {
        return node;
    }

    /**
     * Returns the block size
     * @return The block size
     */
    public int getBlockSize() throws MgtException{
        // Any Number type is accepted and narrowed with intValue.
        Number v = (Number)
        MgtServer.getAttribute(remaServer,objName,"BlockSize");
        return v.intValue();
    }

    /**
     * Returns the total blocks
     * @return The total number of blocks used by this device
     */
    public int getTotalBlocks() throws MgtException {
        Number v = (Number)
        MgtServer.getAttribute(remaServer,objName,"NumberOfBlocks");
        return v.intValue();
    }

    /**
     * Returns the free blocks
     * @return The number of free blocks on this device
     */
    public int getFreeBlocks() throws MgtException {
        Number v = (Number)
        MgtServer.getAttribute(remaServer,objName,"FreeBlocks");
        return v.intValue();
    }

    /**
     * Returns the usage
     * @return The usage of this device (in percent)
     */
    public float getUsage() throws MgtException {
        Number v = (Number)
        MgtServer.getAttribute(remaServer,objName,"Usage");
        return v.floatValue();
    }

    public int getDeviceNumber() throws MgtException {
        Number v = (Number)
        MgtServer.getAttribute(remaServer,objName,"DataDeviceNumber");
        return v.intValue();
    }

    public int getNumberOfReads() throws MgtException {
        Number v = (Number)
        MgtServer.getAttribute(remaServer,objName,"NumberOfReads");
        return v.intValue();
    }

    public int getNumberOfWrites() throws MgtException {
        Number v = (Number)
        MgtServer.getAttribute(remaServer,objName,"NumberOfWrites");
        return v.intValue();
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public String getName() throws MgtException {
        return (String)
        MgtServer.getAttribute(remaServer,objName,"DeviceName");
    }

    /**
     * Returns the path used by this device
     * @return device path
     */
    public String getDevicePath() throws MgtException {
        return (String)
        MgtServer.getAttribute(remaServer,objName,"DevicePath");
    }

    /**
     * Returns the size of the device (in megabyte)
     * @return device size
     */
    public int getSize() throws MgtException {
        // Reads DeviceSize directly, whereas DeviceConfigImpl derives size from BlockSize and
        // NumberOfBlocks.
        return ((Number)
        MgtServer.getAttribute(remaServer,objName,"DeviceSize")).intValue();
    }
}
