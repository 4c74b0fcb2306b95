package com.sun.hadb.adminapi;

/**
 * The interface <i>RelalgDevice</i>, which provides information 
 * about a relalg device.
 *
 */
public interface RelalgDevice extends Device {
}
