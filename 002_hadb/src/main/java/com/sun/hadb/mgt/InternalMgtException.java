package com.sun.hadb.mgt;

/**
 * This exception is thrown in case of internal problems.
 */
public class InternalMgtException extends MgtException {

    static final long serialVersionUID = -6985275484001001218L;


    public InternalMgtException() {
	// All three constructors use code 21001; they differ only in message and cause.
	super(INTERNAL);
    }


    public InternalMgtException(String message) {
	super(INTERNAL, message);
    }


    public
    InternalMgtException(String message,
		 Exception cause) {
	super(INTERNAL, message, cause);
    }
}
