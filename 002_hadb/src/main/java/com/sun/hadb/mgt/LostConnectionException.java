package com.sun.hadb.mgt;

import java.io.IOException;

/**
 * Thrown when a connection is lost because of an I/O error.
 */
public class LostConnectionException
extends MgtException {

    static final long serialVersionUID = 8020620891706465470L;


    public
    LostConnectionException(IOException cause) {
	// Carries the I/O error only as the cause; no message text is given.
	super(LOST_CONNECTION, cause);
    }
}
