package com.sun.hadb.adminapi;

/**
 * No software bundle was found at the location. Error code 5.
 */
public class BundleNotFoundException extends AdminApiException {
    static final long serialVersionUID = 4873322620869432917L;

    public BundleNotFoundException(String location, Throwable cause) {
        super(BUNDLE_NOT_FOUND, "Bundle not found: " + location, cause);
    }
}
