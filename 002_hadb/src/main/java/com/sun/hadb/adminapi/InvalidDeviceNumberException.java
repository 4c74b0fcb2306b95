package com.sun.hadb.adminapi;

/**
 * An device number specified in an operation is invalid.
 */

public class InvalidDeviceNumberException
    extends AdminApiException {

    private final int deviceNumber;

    static final long serialVersionUID = 5113143519886768229L;

    /**
     * Status code 19. The rejected number goes into both the message and getDeviceNumber, so
     * callers need not parse the text.
     */
    public InvalidDeviceNumberException(int deviceNumber) {
        super(INVALID_DEVICE_NUMBER, "Invalid device number:" + deviceNumber);
        this.deviceNumber = deviceNumber;
    }

    public InvalidDeviceNumberException(int deviceNumber, Throwable t) {
        super(INVALID_DEVICE_NUMBER, "Invalid device number:" + deviceNumber, t);
        this.deviceNumber = deviceNumber;
    }

    //-- Public method --

    /**
     * Gets the device number that caused this invalid device exception.
     *
     * @return an <code>int</code> representing the invalid device number
     */
    public int getDeviceNumber() {
        return deviceNumber;
    }

}
