package com.sun.hadb.adminapi;

/**
 * The invalid url used to get an AgentLocator or AgentLocator is not valid.
 */

public class InvalidUrlException
	extends AdminApiException {
	static final long serialVersionUID = -7762270167706637808L;

	private final String url;

	/**
	 * Status code 22. The url is kept as passed, and a null url prints as "null".
	 */
	public InvalidUrlException(String url) {
		super(INVALID_URL, "Invalid url: " + url);
		this.url = url;
	}

	/**
	 * Gets the url value that caused the exception.
	 *
	 * @return <code>String</code> value
	 */
	public String getUrl() {
		return url;
	}

}
