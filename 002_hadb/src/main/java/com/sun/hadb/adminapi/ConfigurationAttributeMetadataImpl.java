package com.sun.hadb.adminapi;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Metadata of one configuration attribute, read from the "<name>.<property>" entries of a
 * metadata properties file, as mgt.api ConfigAttributeMetadataImpl does.
 */
class ConfigurationAttributeMetadataImpl implements ConfigurationAttributeMetadata {

    ConfigurationAttributeMetadataImpl(String name, Properties metadata) {
        this.name = name;
        this.metadata = metadata;
    }

    public String getName() {
        return name;
    }

    /**
     * The class name of the value: java.lang.Long, java.lang.Integer, java.lang.Boolean or
     * java.lang.String.
     */
    public String getType() {
        return getString("className");
    }

    /**
     * The unit, e.g. "bytes", or null.
     */
    public String getUnit() {
        return getString("unit");
    }

    /**
     * True when the attribute cannot be changed on an existing database.
     */
    public boolean isStatic() {
        return Boolean.parseBoolean(getString("isDatabaseStatic"));
    }

    /**
     * True when the configuration class handles the attribute itself.
     */
    public boolean isSpecialAttribute() {
        return Boolean.parseBoolean(getString("isSpecial"));
    }

    /**
     * Without a minimumValue or maximumValue entry the full long range is allowed.
     */
    public long getMinimumValue() {
        return getLong("minimumValue", Long.MIN_VALUE);
    }

    public long getMaximumValue() {
        return getLong("maximumValue", Long.MAX_VALUE);
    }

    /**
     * A value is divided by the client factor and multiplied by the server factor on the way to
     * the agent, and the reverse on the way back. Both default to 1.
     */
    public long getClientFactor() {
        return getLong("clientFactor", 1);
    }

    public long getServerFactor() {
        return getLong("serverFactor", 1);
    }

    /**
     * The lower-case values of the "enumeration" entry, separated by spaces or commas as in the
     * model, or null when any value is legal.
     */
    public Set<String> getLegalValues() {
        String s = getString("enumeration");
        return s == null ? null :
            new HashSet<String>(Arrays.asList(s.toLowerCase().split("[ ,]+")));
    }

    private String getString(String key) {
        return metadata.getProperty(name + '.' + key);
    }

    private long getLong(String key, long def) {
        String value = getString(key);
        return value == null ? def : Long.parseLong(value);
    }

    private final String name;
    private final Properties metadata;
}
