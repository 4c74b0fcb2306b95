package com.sun.hadb.adminapi;

/**
 * Describes one configuration attribute.
 */
public interface ConfigurationAttributeMetadata {

    /**
     * Returns the name of this attribute as the agent knows it.
     */
    public String getName();
}
