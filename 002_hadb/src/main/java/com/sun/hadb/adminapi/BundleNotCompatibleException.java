package com.sun.hadb.adminapi;

/**
 * The software bundle cannot be used for the database. Error code 4.
 */
public class BundleNotCompatibleException extends AdminApiException {
    static final long serialVersionUID = -2146390937425553621L;

    public BundleNotCompatibleException(String bundleName) {
        super(BUNDLE_NOT_COMPATIBLE, "Bundle not compatible: " + bundleName);
    }
}
