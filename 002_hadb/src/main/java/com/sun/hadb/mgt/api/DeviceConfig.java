package com.sun.hadb.mgt.api;

import com.sun.hadb.mgt.InvalidConfigValueException;
import com.sun.hadb.mgt.MgtException;

/**
 * Interface used to configure a DataDevice
 */
public interface DeviceConfig {
    /**
     * Modifies the path to the datadevice
     * @param path The new device path
     */
    void setDevicePath(String path) throws InvalidConfigValueException, MgtException;

    /**
     * Returns the path to the datadevice
     * @return The path
     */
    String getDevicePath() throws MgtException;

    /**
     * Returns the size of the device in megabytes
     * @return Size in megabytes
     */
    int getSize() throws MgtException;

    /**
     * Index of this data device within its node; DeviceConfigImpl.toString shows -1 when it cannot
     * be read.
     */
    int getDataDeviceNumber() throws MgtException;
}
