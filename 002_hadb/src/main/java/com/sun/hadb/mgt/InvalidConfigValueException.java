package com.sun.hadb.mgt;

/**
 * The exception is thrown when a configuration attribute has an invalid
 * value.
 */
public class InvalidConfigValueException extends MgtException {

    static final long serialVersionUID = -5218173646589571202L;


    public
    InvalidConfigValueException(String name, 
				String value, 
				String valid) {
	// For example, name "port", value "abc" and valid "1-65535" give "port=abc, valid=1-65535".
	super(INVALID_CONFIG_VALUE, name + "=" + value + ", valid=" + valid);
    }


    public
    InvalidConfigValueException(String name, 
				String value) {
	super(INVALID_CONFIG_VALUE, name + "=" + value);
    }
}
