/*
 * Holds one disaster unit parsed from a "dunit NAME NUMBER" line and collects the NodeDef entries
 * that ConfigFile assigns to it.
 */
package com.sun.hadb.mgt.config;

import java.util.StringTokenizer;
import java.util.Vector;

public class DUnit {
    public DUnit(String dunitString, ConfigFile cfg) {
	this.cfg = cfg;
	parseString(dunitString);
    }

    private void parseString(String dunitString) {
	StringTokenizer st = new StringTokenizer(dunitString);
	st.nextToken();
	name = st.nextToken();
	// A non-numeric third token throws NumberFormatException, which the ConfigFile constructor
	// wraps.
	number = Integer.parseInt(st.nextToken());
    }

    public String getName() { return name; }
    public int getNumber() { return number; }
    public NodeDef[] getNodeDefinitions() { 
	// The array is built on the first call and never rebuilt, so nodes added later are not in it.
	if (nodes == null) {
	    nodes = new NodeDef[nodeDefinitions.size()];
	    nodeDefinitions.toArray(nodes);
	}
	return nodes; 
    }
    public ConfigFile getConfigFile() { return cfg; }

    void addNodeDef(NodeDef node) { nodeDefinitions.add(node); }

    public String toString() {
	String r = "DUNIT " + getName() + "#" + getNumber() + "\n";
	NodeDef[] nodes = getNodeDefinitions();
	for (int i = 0; i < nodes.length; ++i) {
	    r += nodes[i].toString() + "\n";
	}
	return r;
    }
    
    private String name = null;
    private int number = -1;
    private ConfigFile cfg = null;
    private Vector nodeDefinitions = new Vector(8);
    private NodeDef[] nodes = null;
}
