package com.sun.hadb.adminapi;

/**
 * An Attribute key specified is invalid.
 */

public class InvalidConfigurationAttributeKeyException
    extends AdminApiException {
    static final long serialVersionUID = 494580484172896731L;

    /**
     * The attribute key that caused the exception.
     */
    private final String attributeKey;

    /**
     * Status code 48. A null key is kept as null and shows as "null" in the message.
     */
    public InvalidConfigurationAttributeKeyException(String key) {
        super(INVALID_CONFIGURATION_ATTRIBUTE_KEY, "Invalid configuration key: " + key);
        this.attributeKey = key;
    }

    /**
     * Gets the attribute key that caused the exception..
     *
     * @return a <code>String</code> with the attribute key
     */
    public String getConfigAttributeKey() {
        return attributeKey;
    }

}
