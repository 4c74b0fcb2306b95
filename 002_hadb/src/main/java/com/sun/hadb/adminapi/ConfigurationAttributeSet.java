package com.sun.hadb.adminapi;

/**
 * A set of configuration attributes, read and changed by key. Keys are matched without regard
 * to case. Changes are local until the owner sends them to the agent.
 */
public interface ConfigurationAttributeSet {

    /**
     * Sets the value to which the specified key is mapped.
     */
    public void setAttributeValue(String key, Object value)
	throws InvalidConfigurationAttributeKeyException,
	       InvalidConfigurationAttributeValueException,
	       InvalidConfigurationAttributeTypeException;

    /**
     * Returns the value to which the specified key is mapped.
     */
    public Object getAttributeValue(String key)
	throws InvalidConfigurationAttributeKeyException;

    /**
     * Returns the metadata of every attribute of this set.
     */
    public ConfigurationAttributeMetadata[] getMetadata();

    /**
     * Returns the metadata of the attribute with the specified key.
     */
    public ConfigurationAttributeMetadata getMetadata(String key)
	throws InvalidConfigurationAttributeKeyException;
}
