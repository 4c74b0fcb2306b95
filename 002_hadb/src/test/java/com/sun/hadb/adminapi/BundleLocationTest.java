/*
 * Checks that BundleLocation orders itself in a sorted set by host name first and path second, and
 * that two locations count as equal only when both match.
 */
package com.sun.hadb.adminapi;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;

class BundleLocationTest {

    /**
     * Builds a location on a DomainMember proxy whose handler returns host for every call, so
     * getHostName answers host without a real member.
     */
    private static BundleLocation location(String host, String path) {
	DomainMember member = (DomainMember)Proxy.newProxyInstance(DomainMember.class.getClassLoader(),
		new Class<?>[] { DomainMember.class }, (p, m, a) -> host);
	return BundleLocation.createLocation(member, path);
    }

    @Test
    void sortedSetOrdersByHostThenPathAndDropsOnlyDuplicates() {
	TreeSet<BundleLocation> set = new TreeSet<BundleLocation>();
	set.add(location("h2", "/opt/a"));
	set.add(location("h1", "/opt/b"));
	// The repeat of h1:/opt/a is dropped, so four adds leave three entries, listed as host:path in
	// sorted order.
	set.add(location("h1", "/opt/a"));
	set.add(location("h1", "/opt/a"));
	List<String> seen = new ArrayList<String>();
	for (BundleLocation l : set) {
	    seen.add(l.getDomainMember().getHostName() + ":" + l.getPath());
	}
	assertEquals(List.of("h1:/opt/a", "h1:/opt/b", "h2:/opt/a"), seen);
    }
}
