package com.sun.hadb.adminapi;

/**
 * An attribute value specified is invalid.
 */

public class InvalidConfigurationAttributeValueException
    extends AdminApiException {
    /**
     * The attribute key that caused the exception.
     */
    private final String attributeKey;

    /**
     * The attribute value that caused the exception.
     */
    private final Object attributeValue;

    static final long serialVersionUID = -6515229394924975479L;

    /**
     * All three constructors use status code 17. The value's toString is called once here to build
     * the message, and a null key or value prints as "null".
     */
    public InvalidConfigurationAttributeValueException(String key, Object value, Throwable cause) {
        super(INVALID_CONFIGURATION_ATTRIBUTE_VALUE, "Invalid value: " + key + "=" + value, cause);
        this.attributeKey = key;
        this.attributeValue = value;
    }

    public InvalidConfigurationAttributeValueException(String key, Object value) {
        super(INVALID_CONFIGURATION_ATTRIBUTE_VALUE, "Invalid value: " + key + "=" + value);
        this.attributeKey = key;
        this.attributeValue = value;
    }

    /**
     * Uses message as given instead of the "Invalid value: key=value" text. Key and value are kept
     * only for the getters.
     */
    public InvalidConfigurationAttributeValueException(String message, String key, Object value) {
        super(INVALID_CONFIGURATION_ATTRIBUTE_VALUE, message);
        this.attributeKey = key;
        this.attributeValue = value;
    }

    /**
     * Gets the attribute key that caused the exception.
     *
     * @return a <code>String</code> with the attribute key
     */
    public String getConfigAttributeKey() {
        return attributeKey;
    }

    /**
     * Gets the attribute value that caused the exception.
     *
     * @return an <code>Object</code> with the attribute value
     */
    public Object getConfigAttributeValue() {
        return attributeValue;
    }

}
