package com.sun.hadb.adminapi;

/**
 * An attribute value specified is of invalid type.
 */

public class InvalidConfigurationAttributeTypeException
    extends AdminApiException {
    static final long serialVersionUID = -4020356802461900574L;

    /**
     * The attribute type (as String).
     */
    private final String attributeType;

    /**
     * The attribute type expected (as a String).
     */
    private final String expectedType;

    /**
     * Argument order: the expected type comes first, but the message names the actual type first.
     * Swapping the arguments silently swaps what getType and getExpectedType return. Both
     * constructors use status code 49.
     */
    public InvalidConfigurationAttributeTypeException(String expectedType, String attrType) {
        super(INVALID_CONFIGURATION_ATTRIBUTE_TYPE, "Attribute has invalid type: " + attrType +
               ". Expected attribute of type :" + expectedType);
        this.attributeType = attrType;
        this.expectedType = expectedType;
    }

    public InvalidConfigurationAttributeTypeException(String expectedType, String attrType,
                                                      Throwable cause) {
        super(INVALID_CONFIGURATION_ATTRIBUTE_TYPE, "Attribute has invalid type: " + attrType +
               ". Expected attribute of type :" + expectedType, cause);
        this.attributeType = attrType;
        this.expectedType = expectedType;
    }

    /**
     * Gets the attribute expected type (as a String).
     *
     * @return a <code>String</code> with the attribute expected type
     */
    public String getExpectedType() {
        return expectedType;
    }

    /**
     * Gets the attribute type (as a String).
     *
     * @return a <code>String</code> with the attribute type
     */
    public String getType() {
        return attributeType;
    }

}
