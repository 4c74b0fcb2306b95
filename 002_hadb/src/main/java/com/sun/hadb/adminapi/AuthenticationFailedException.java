package com.sun.hadb.adminapi;

/**
 * The agent did not accept the user's credentials. Error code 2.
 */
public class AuthenticationFailedException extends AdminApiException {
    static final long serialVersionUID = -1606455880519496585L;

    public AuthenticationFailedException(String message) {
        super(AUTHENTICATION_FAILED, message);
    }

    public AuthenticationFailedException(Throwable cause) {
        super(AUTHENTICATION_FAILED, "Authentication failed", cause);
    }
}
