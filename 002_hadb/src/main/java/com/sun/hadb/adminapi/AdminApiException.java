package com.sun.hadb.adminapi;

/**
 * Common superclass of the specific exceptions of this API, so callers can catch them together.
 * The code is one of the HADBException constants.
 */
public class AdminApiException extends HADBException {
    static final long serialVersionUID = 3344170538436146317L;

    AdminApiException(int errorCode, String message) {
        super(errorCode, message);
    }

    AdminApiException(int errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
