package com.sun.hadb.adminapi;

/**
 * A static configuration attribute cannot be changed on an existing database. Error code 47.
 */
public class AttributeIsStaticException extends AdminApiException {
    static final long serialVersionUID = -4305862406187305208L;

    public AttributeIsStaticException(String key) {
        super(ATTRIBUTE_IS_STATIC, "Attribute is static: " + key);
    }

    public AttributeIsStaticException(String key, Throwable cause) {
        super(ATTRIBUTE_IS_STATIC, "Attribute is static: " + key, cause);
    }
}
