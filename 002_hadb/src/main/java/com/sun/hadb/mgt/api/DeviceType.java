package com.sun.hadb.mgt.api;

/**
 * Used to identify a device
 */
public class DeviceType {
    /**
     * Identifier for a nodes datadevice
     */
    public static final DeviceType dataDevice = new
            DeviceType(1,"DataDevice");

    /**
     * Identifier for a nodes nilogdevice
     */
    public static final DeviceType nilogDevice = new
            DeviceType(2,"NiLogDevice");

    /**
     * Identifier for a nodes relalgdevice
     */
    public static final DeviceType relalgDevice = new
            DeviceType(3,"RelAlgDevice");

    /**
     * Identifier for a nodes device for storing device information
     */
    public static final DeviceType nomanDevice = new
            DeviceType(4,"NoManDevice");

    /**
     * typeNo is stored but never exposed. The private constructor limits instances to the four
     * constants, so == identifies a type.
     */
    private int typeNo;
    private String name;

    public String toString() {
        return name;
    }

    private DeviceType(int typeNo,String name) {
        this.typeNo = typeNo;
        this.name = name;
    }
}
