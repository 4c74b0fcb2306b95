/*
 * Carries one node's status: its host and port base, its physical, logical and mirror numbers, its
 * role and state, and a configuration version. The constructor fixes every value, and the getters
 * only read them back. Serialization uses the default form, and toString prints each field as a
 * labelled key:value pair.
 */
package com.sun.hadb.mgt;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class StatusNodesResult implements Serializable {

	static final long serialVersionUID = 7681769952111168068L;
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

    /**
     * Every pair starts with a space, so the text begins with a blank. A null host, role or state
     * prints as the word null.
     */
    public String toString() {
        return 
            " host:" + hostName
            + " port:" + portbase 
            + " phys:" + physicalNumber
            + " logi:" + logicalNumber
            + " mirr:" + mirrorNumber
            + " role:" + role
            + " state:" + state
            + " cfgver:" + cfgver;
    }
    
    /**
     * Stores the arguments exactly as given, with no range or null checks.
     */
    public StatusNodesResult(
                  String  hostName,
                  int     portbase,
                  int     physicalNumber,
                  int     logicalNumber,
                  int     mirrorNumber,
                  NodeRole  role,
                  NodeState state, 
                  int cfgver) 
    {
        this.hostName          = hostName;
        this.portbase          = portbase;
        this.physicalNumber    = physicalNumber;
        this.logicalNumber     = logicalNumber;
        this.mirrorNumber      = mirrorNumber;
        this.role              = role;
        this.state             = state;
        this.cfgver            = cfgver;
    }
	
	public String getHostName() {
	    return hostName;	
	}
	public int getPortBase() {
	    return portbase;
	}
    public int getPhysicalNumber() {
        return physicalNumber;
    }
    public int getLogicalNumber() {
        return logicalNumber;
    }
    public int getMirrorNumber() {
        return mirrorNumber;
    }
    public NodeRole getRole() {
        return role;
    }
    public NodeState getState() {
        return state;
    }
    public int getCfgVersion() {
        return cfgver;
    }

    /**
     * These final fields hold the full state, and the default serialized form writes every one of
     * them.
     */
    private final String hostName;
    private final int portbase;
    private final int physicalNumber;
    private final int logicalNumber;
    private final int mirrorNumber;
    private final NodeRole role;
    private final NodeState state;
    private final int cfgver;
}
