/*
 * Reports differing bundles across hosts. The given host-name array is stored directly and
 * returned by getHostNames without copying.
 */
package com.sun.hadb.adminapi;

public class NotSameBundleAtLocationException extends AdminApiException
{
    static final long serialVersionUID = -5190541266885314681L;

    public NotSameBundleAtLocationException(String[] hostNames)
    {
 	super(NOT_SAME_BUNDLE_AT_LOCATION, "Not same bundle at locations");
 	this.locations = hostNames;
    }

    public String[] getHostNames()
    {
 	return this.locations;
    }

    private final String[] locations;
}
