package com.sun.hadb.adminapi;

/**
 * The path of a software bundle at one domain member.
 */
public class BundleLocation implements Comparable<BundleLocation> {

    private final DomainMember member;
    private final String path;

    private BundleLocation(DomainMember member, String path) {
        this.member = member;
        this.path = path;
    }

    public static BundleLocation createLocation(DomainMember member, String path) {
        return new BundleLocation(member, path);
    }

    public DomainMember getDomainMember() {
        return member;
    }

    public String getPath() {
        return path;
    }

    /**
     * Orders by the member's host name, then by path. Only the same path at the same host
     * compares as 0, so a sorted set keeps one entry per host and path.
     */
    public int compareTo(BundleLocation o) {
        int result = member.getHostName().compareTo(o.member.getHostName());
        return result != 0 ? result : path.compareTo(o.path);
    }
}
