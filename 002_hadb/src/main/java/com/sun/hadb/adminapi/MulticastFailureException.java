/*
 * Exception with a fixed multicast failure message and code; one constructor also keeps an
 * underlying cause for exception chaining.
 */
package com.sun.hadb.adminapi;

/**
 * Thrown when a multicast failure occurs.
 */
public class MulticastFailureException extends AdminApiException {

    public MulticastFailureException(Throwable cause) {
        super(MULTICAST_FAILURE, "Multicast failure", cause);
    }

    public MulticastFailureException() {
        super(MULTICAST_FAILURE, "Multicast failure");
    }

    static final long serialVersionUID = -5981312368334618849L;
}
