/*
 * Parses a process line made of the keyword, the name, the start-up sequence, the port offset and
 * a command line in double quotes. NodeDef reads the name and command line to place the process on
 * a node and find its devices.
 */
package com.sun.hadb.mgt.config;

import java.util.StringTokenizer;

public class ProcessDef {

	public ProcessDef(String processDef, ConfigFile cfg) {
		this.cfg = cfg;
		parseString(processDef);
	}
	
	private void parseString(String line) {
		StringTokenizer st = new StringTokenizer(line);
		st.nextToken(); // skip 'process' string
		name = st.nextToken();	// get process name
		startupSeq = Integer.parseInt(st.nextToken());	// get start-up sequences
		portOffset = Integer.parseInt(st.nextToken());
		// Changing the delimiter to a quote returns the blank before the opening quote; the next
		// call then returns the whole quoted command, spaces included.
		st.nextToken("\"");	// cmd is enclosed in "..."
		cmd = st.nextToken();
	}

	public String getName() { return name; }
	public int getPortOffset() { return portOffset; }
	public String getCommandLine() { return cmd; }

	public String toString() {
		return "process " + name + ' ' + startupSeq + ' ' +  portOffset + ' ' + cmd;
	}
	
	private ConfigFile cfg;
	private String name;
	private int startupSeq;
	private int portOffset;
	private String cmd;
	
}
