/*
 * Exception raised when no agents are reached at a URL; both constructors append the URL to the
 * message and store it for getUrl, and the second also chains a cause.
 */
package com.sun.hadb.adminapi;

/**
 * Thrown when no agents are reached at the given URL.
 */
public class NoAgentsReachedException extends AdminApiException {
    public NoAgentsReachedException(String url) {
        super(NO_AGENTS_REACHED, "No agents reached:" + url);
        this.url = url;
    }

    public NoAgentsReachedException(String  url, Throwable cause) {
        super(NO_AGENTS_REACHED, "No agents reached:" + url, cause);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    private final String url;
    
    static final long serialVersionUID = 6276486499712039705L;
}
