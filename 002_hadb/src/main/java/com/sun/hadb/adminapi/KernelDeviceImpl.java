package com.sun.hadb.adminapi;

import com.sun.hadb.mgt.MgtException;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * Inherits from DeviceImpl.
 */

class KernelDeviceImpl
    extends DeviceImpl implements KernelDevice {

    /**
     * The size of the block in this device
     */
    private int blockSize = getBlockSize();

    /**
     * Returns the size of the block in this device.
     *
     * @return <code>int</code>
     *
     * @throws LostConnectionException If the connection to the MA is lost
     * @throws MAException If some error occurs in the connected MA or database
     */
    public int getBlockSize() throws LostConnectionException , MAException {
        // Each getter reads the attribute fresh and also stores it. toString therefore shows the
        // values from the latest getter call, or from construction if no getter has been called
        // since.
        try {
	    // The cast is followed by unboxing. A null attribute throws NullPointerException and a
	    // value of another type throws ClassCastException; neither is caught or mapped here.
	    blockSize = (Integer) AdminApiServer.getAttribute(serverConnection, deviceObjectName, "BlockSize");
        } catch (MgtException mgte) {
	    // Only MgtException is translated. If mapException returns without throwing, the
	    // previously cached value is returned, which is 0 during construction.
	    HADBExceptionMapper.mapException(mgte);
        }
        return blockSize;
    }

    /**
     * The total number of blocks on the mirror device.
     */
    private int totalBlocks = getTotalBlocks();

    /**
     * Returns the total number of blocks on the mirror device.
     *
     * @return <code>int</code>
     *
     * @throws LostConnectionException If the connection to the MA is lost
     * @throws MAException If some error occurs in the connected MA or database
     */
    public int getTotalBlocks() throws LostConnectionException, MAException {
        try {
	    totalBlocks = (Integer) AdminApiServer.getAttribute(serverConnection, deviceObjectName, "NumberOfBlocks");
        } catch (MgtException mgte) {
	    HADBExceptionMapper.mapException(mgte);
        }
        return totalBlocks;
    }

    /**
     * The number of blocks available on the mirror device.
     */
    private int freeBlocks = getFreeBlocks();

    /**
     * Returns the number of blocks available on the mirror device.
     *
     * @return <code>int</code>
     *
     * @throws LostConnectionException If the connection to the MA is lost
     * @throws MAException If some error occurs in the connected MA or database
     */
    public int getFreeBlocks() throws LostConnectionException , MAException {
        try {
	    freeBlocks = (Integer) AdminApiServer.getAttribute(serverConnection, deviceObjectName, "FreeBlocks");
        } catch (MgtException mgte) {
	    HADBExceptionMapper.mapException(mgte);
        }
        return freeBlocks;
    }

    /**
     * The percentage value of the number of blocks in use on the mirror device.
     */
    private float usage = getUsage();

    /**
     * Returns the percentage value of the number of blocks in use on the
     * mirror device.
     *
     * @return <code>float</code>
     *
     * @throws LostConnectionException If the connection to the MA is lost
     * @throws MAException If some error occurs in the connected MA or database
     */
    public float getUsage() throws LostConnectionException , MAException {
        try {
	    // This attribute is read as Float, while the other five are read as Integer.
	    usage = (Float) AdminApiServer.getAttribute(serverConnection, deviceObjectName, "Usage");
        } catch (MgtException mgte) {
	    HADBExceptionMapper.mapException(mgte);
        }
        return usage;
    }

    /**
     * The number of reads made from the mirror device.
     */
    private int numberOfReads = getNumberOfReads();

    /**
     * Returns the number of reads made from the mirror device.
     *
     * @return <code>int</code>
     *
     * @throws LostConnectionException If the connection to the MA is lost
     * @throws MAException If some error occurs in the connected MA or database
     */
    public int getNumberOfReads() throws LostConnectionException , MAException {
        try {
	    numberOfReads = (Integer) AdminApiServer.getAttribute(serverConnection, deviceObjectName, "NumberOfReads");
        } catch (MgtException mgte) {
	    HADBExceptionMapper.mapException(mgte);
        }
        return numberOfReads;
    }

    /**
     * The number of writes made to the mirror device.
     */
    private int numberOfWrites = getNumberOfWrites();

    /**
     * Returns the number of writes made to the mirror device.
     *
     * @return <code>int</code>
     *
     * @throws LostConnectionException If the connection to the MA is lost
     * @throws MAException If some error occurs in the connected MA or database
     */
    public int getNumberOfWrites() throws LostConnectionException , MAException {
        try {
	    numberOfWrites = (Integer) AdminApiServer.getAttribute(serverConnection, deviceObjectName, "NumberOfWrites");
        } catch (MgtException mgte) {
	    HADBExceptionMapper.mapException(mgte);
        }
        return numberOfWrites;
    }

    /**
     * Returns a String representation of the device
     *
     * @return <code>String</code> A String representation of the device
     */
    @Override
    public String toString() {
        // Uses only the cached fields and makes no attribute reads of its own. usage is printed
        // with a trailing "%".
        return super.toString() + ", " + 
	    "blockSize=" + blockSize + ", " +
	    "totalBlocks=" + totalBlocks + ", " +
	    "freeBlocks=" + freeBlocks + ", " +
	    "usage=" + usage + "%, " +
	    "numberOfReads=" + numberOfReads + ", " +
	    "numberOfWrites=" + numberOfWrites;
    }

    /**
     * Constructs a new KernelDeviceImpl object.
     *
     * @param name The Object Name of the device Mbean
     * @param connection The MbeanServerConnection
     * @throws LostConnectionException If the connection to the MA is Lost
     * @throws MAException If some error occurs in the connected MA or database
     */
    public KernelDeviceImpl(ObjectName name, MBeanServerConnection connection)
	throws LostConnectionException, MAException {

        // Java runs super(name, connection) first and then the field initializers in declaration
        // order. Each initializer calls its getter using serverConnection and deviceObjectName as
        // they stand after super returns. Construction therefore makes six attribute reads, from
        // BlockSize through NumberOfWrites, and any failure among them leaves this constructor.
        super(name, connection);
    }

}
