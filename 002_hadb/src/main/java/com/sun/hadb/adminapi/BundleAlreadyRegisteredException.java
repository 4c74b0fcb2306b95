package com.sun.hadb.adminapi;

/**
 * A software bundle of that name is already registered. Error code 51.
 */
public class BundleAlreadyRegisteredException extends AdminApiException {
    static final long serialVersionUID = 1930371262046312446L;

    public BundleAlreadyRegisteredException(String bundleName, Throwable cause) {
        super(BUNDLE_ALREADY_REGISTERED, "Bundle already registered: " + bundleName, cause);
    }
}
