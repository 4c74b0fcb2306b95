package com.sun.hadb.adminapi;

/**
 * The software bundle is still used by a database at the members. Error code 3.
 */
public class BundleInUseAtMemberException extends AdminApiException {
    static final long serialVersionUID = -7425302985101543093L;

    public BundleInUseAtMemberException(String hostNames) {
        super(BUNDLE_IN_USE_AT_MEMBER, "Bundle in use at member: " + hostNames);
    }
}
