package com.sun.hadb.mgt;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ReleaseInfo implements Serializable, Comparable {

	static final long serialVersionUID = -8343157316826500629L;
    /**
     * Writes the default serialized form of this object.
     */
    private void writeObject(ObjectOutputStream s)
            throws java.io.IOException 
    {
        s.defaultWriteObject();
    }

    /**
     * Reads the default serialized form of this object.
     */
    private void readObject(ObjectInputStream s)
            throws java.io.IOException, ClassNotFoundException 
    {
        s.defaultReadObject();
    }

    public ReleaseInfo(int release_n1, int release_n2,
                       int release_n3, int release_n4,
                       String release_comment, String target_name,
                       String release_data, String copyright) 
    {
	    this.release_n1 = release_n1;	
	    this.release_n2 = release_n2;	
	    this.release_n3 = release_n3;	
	    this.release_n4 = release_n4;	
	    this.release_comment = release_comment;	
	    this.target_name = target_name;	
	    this.release_data = release_data;	
	    this.copyright = copyright;	
    }
    
    public int compareTo(Object oo) {
        ReleaseInfo other = (ReleaseInfo) oo;
        if (release_n1 != other.release_n1)
            return release_n1 - other.release_n1;
        if (release_n2 != other.release_n2)
            return release_n2 - other.release_n2;
        if (release_n3 != other.release_n3)
            return release_n3 - other.release_n3;
        if (release_n4 != other.release_n4)
            return release_n4 - other.release_n4;
        return 0;
    }
    
    public boolean  equals(Object oo) {
        if (!(oo instanceof ReleaseInfo))
            return false;
        ReleaseInfo other = (ReleaseInfo) oo;
        return 
        release_n1 == other.release_n1 &&
        release_n2 == other.release_n2 &&
        release_n3 == other.release_n3 &&
        release_n4 == other.release_n4;
    }
    
    /**
     * Hashes the packed release number, which depends only on the four parts, so objects that
     * equals treats as equal get the same hash.
     */
    public int hashCode() {
        return new Integer(getReleaseNumber()).hashCode();
    }
    
    public int getReleaseNumber() {
        return release_n4 + 100*release_n3 + 10000*release_n2 + 1000000*release_n1;
    }
    
    public String concatReleaseNumbers(String sep) {
        return release_n1 + sep + release_n2 + sep + release_n3 + sep + release_n4;
    }

    public String getReleaseInfo() {
        return 
            concatReleaseNumbers(".") +
            " " + release_comment +
            " " + "(" + target_name + ")";
    }
    
    public String toString() {
        return getReleaseInfo();
    }
    
    public int getReleaseN1() {
        return release_n1;
    }
    public int getReleaseN2() {
        return release_n2;
    }
    public int getReleaseN3() {
        return release_n3;
    }
    public int getReleaseN4() {
        return release_n4;
    }
    public String getReleaseComment() {
        return release_comment;
    }
    public String getTargetName() {
        return target_name;
    }
    public String getReleaseData() {
        return release_data;
    }
    public String getCopyright() {
        return copyright;
    }
    
    private final int release_n1;
    private final int release_n2;
    private final int release_n3;
    private final int release_n4;
    private final String release_comment;
    private final String target_name;
    private final String release_data;
    private final String copyright;
}
