/*
 * Maps each host name to the checksum of its domain attributes and checks whether all hosts agree.
 * Hosts are read through an Enumeration of Entry objects, and each Entry looks up its checksum in
 * the shared map when asked.
 */
package com.sun.hadb.mgt;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Correlates member Hosts and their domain attribute "checksum" values.
 */
public class DomainInfo implements Serializable {

    private HashMap checkSums = new HashMap();


    public void setCheckSum(String host, String checkSum) {
	checkSums.put(host, checkSum);
    }


    public String getCheckSum(String host) {
	return (String) checkSums.get(host);
    }


    /**
     * Checks whether all the checksums are identical.
     */
    public boolean isConsistent() {

	// The first entry's checksum is the reference. With an empty map, this nextElement call throws
	// NoSuchElementException from the key iterator.
	Enumeration e = this.getEnumeration();
	Entry ent = (Entry) e.nextElement();
	String cs = ent.getCheckSum();

	boolean match = true;
	// Stops at the first mismatch, so a single host gives true.
	while (match && e.hasMoreElements()) {
	    Entry candidate = (Entry) e.nextElement();
	    match = match && candidate.getCheckSum().equals(cs);
	}
	return match;

    }


    /**
     * Domain Info represented as Enumeration of Entry objects.
     */
    public Enumeration getEnumeration() {
	return new DomainEnumeration();
    }


    /**
     * For debugging, prints host checksum pairs on multiple lines.
     */
    public String toString() {

	StringBuffer b = new StringBuffer();
	Enumeration e = this.getEnumeration();

	while(e.hasMoreElements()) {
	    Entry ent = (Entry)e.nextElement();
	    b.append(ent.getName() + ":" + ent.getCheckSum());
	    // The separator goes only between pairs, so the text never ends with a line break.
	    if (e.hasMoreElements()) { 
		b.append(System.getProperty("line.separator"));
	    }
	}
	return b.toString();
    }


    public class DomainEnumeration implements Enumeration {
	Iterator iter;

	DomainEnumeration() { 
	    iter = checkSums.keySet().iterator();
	}

	public boolean hasMoreElements() {
	    return iter.hasNext();
	}

	public Object nextElement() {
	    return new Entry((String) iter.next());
	}
    }


    public class Entry {

        private String name;

	
	public Entry(String name) {
	    this.name = name;
	}


	public String getName() {
	    return this.name;
	}


	public String getCheckSum() {
	    // Read live from the map, so a later setCheckSum for this host shows up here.
	    return (String) checkSums.get(name);
	}
    }
}
