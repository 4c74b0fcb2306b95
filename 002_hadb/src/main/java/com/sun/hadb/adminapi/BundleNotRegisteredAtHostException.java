package com.sun.hadb.adminapi;

/**
 * The software bundle is not registered at the host. Error code 6.
 */
public class BundleNotRegisteredAtHostException extends AdminApiException {
    static final long serialVersionUID = 6118934740432170957L;

    public BundleNotRegisteredAtHostException(String hostName) {
        super(BUNDLE_NOT_REGISTERED_AT_HOST, "Bundle not registered at host: " + hostName);
    }

    public BundleNotRegisteredAtHostException(String hostName, Throwable cause) {
        super(BUNDLE_NOT_REGISTERED_AT_HOST, "Bundle not registered at host: " + hostName, cause);
    }
}
