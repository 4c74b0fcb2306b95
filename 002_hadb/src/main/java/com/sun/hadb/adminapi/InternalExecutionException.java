package com.sun.hadb.adminapi;

/**
 * The exception indicates some internal error during execution of an operation. The requested
 * operation was stopped due to the occurrence of this exception.
 */

public class InternalExecutionException
	extends AdminApiException {
	static final long serialVersionUID = -6046590460379540282L;

	/**
	 * Host name on which this exception occurred, maybe null if the exception did not occur while
	 * processing a command for a specific host.
	 */
	private final String hostName;

	/**
	 * hostName may be null when the failure is not tied to one host; getHostName returns it
	 * unchanged.
	 */
	InternalExecutionException(int sc, String msg, String hostName) {
		super(sc, msg);
		this.hostName = hostName;
	}

	InternalExecutionException(int sc, String msg, String hostName, Throwable t) {
		super(sc, msg, t);
		this.hostName = hostName;
	}

	/**
	 * Wraps an unexpected cause under status code 16 with the fixed message "Internal" and no
	 * host.
	 */
	InternalExecutionException(Throwable t) {
		super(INTERNAL_EXECUTION, "Internal", t);
		this.hostName = null;
	}

	/**
	 * Gets the host name on which this exception occurred.
	 *
	 * @return a <code>String</code>with the host name on which this exception occurred, maybe
	 *         <code>null</code>, if the exception did not occur while processing a command for a
	 *         specific host
	 */
	public String getHostName() {
		return hostName;
	}


}
