/*
 * Device subtype that adds no members of its own.
 */
package com.sun.hadb.adminapi;

public interface NomanDevice extends Device{

}
