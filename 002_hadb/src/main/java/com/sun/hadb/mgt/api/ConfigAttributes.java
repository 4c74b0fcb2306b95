package com.sun.hadb.mgt.api;

/**
 * Marker interface for methods and accessors to database and node configuration
 * attributes.
 */
public interface ConfigAttributes extends DatabaseTracing {

}
