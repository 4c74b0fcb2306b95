package com.sun.hadb.adminapi;

/**
 * The communication between the Agent and the AdminAPI is lost.
 */

public class LostConnectionException
	extends AdminApiException {
	static final long serialVersionUID = 7099187141243876017L;

	/**
	 * Status code 23. This exception always carries a cause; there is no constructor without one.
	 */
	public LostConnectionException(Throwable cause) {
		super(LOST_CONNECTION, "Lost connection to MA", cause);
	}

}
