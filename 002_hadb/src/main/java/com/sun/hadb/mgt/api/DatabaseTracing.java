package com.sun.hadb.mgt.api;

/**
 * Marker interface for tracing methods in configuration classes
 */
public interface DatabaseTracing {

}
