/*
 * Node-internal log device type; adds nothing to KernelDevice.
 */
package com.sun.hadb.adminapi;

public interface NodeInternalLogDevice extends KernelDevice {
}
