package com.sun.hadb.mgt.api;

import com.sun.hadb.mgt.MgtException;

/**
 * Interface used to access devices, datadevice, relalgdevice and nilogdevice
 */
public interface Device {
    /**
     * Returns the node to which this device belongs
     * @return The node
     */
    Node getNode() throws MgtException;
    /**
     * Returns the block size
     * @return The block size
     */
    int getBlockSize() throws MgtException;

    /**
     * Returns the total blocks
     * @return The total number of blocks used by this device
     */
    int getTotalBlocks() throws MgtException;

    /**
     * Returns the free blocks
     * @return The number of free blocks on this device
     */
    int getFreeBlocks() throws MgtException;

    /**
     * Returns the usage
     * @return The usage of this device (in percent)
     */
    float getUsage() throws MgtException;

    /**
     * In DeviceImpl these values are read from the device's management object on every call;
     * getDeviceType needs no remote call and declares no exception.
     */
    int getDeviceNumber() throws MgtException;
    int getNumberOfReads() throws MgtException;
    int getNumberOfWrites() throws MgtException;
    DeviceType getDeviceType();
    String getName() throws MgtException;

    /**
     * Returns the path used by this device
     * @return device path
     */
    String getDevicePath() throws MgtException;

    /**
     * Returns the size of the device (in megabyte)
     * @return device size
     */
    int getSize() throws MgtException;
}
