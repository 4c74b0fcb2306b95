/*
 * Builds one cluster node from a node definition line and collects the processes and devices that
 * belong to it. The constructor reads the node's number, dunit number, host, port base, shared
 * memory key and the names of its processes. addProcessDef then accepts each ProcessDef whose name
 * was listed, and reads the node's devices from the command lines of the trans, relalg and noman
 * servers. The getters for processes and data devices build their arrays on the first call and
 * keep them, so every process definition must be added before either getter or toString is first
 * called.
 */
package com.sun.hadb.mgt.config;

import java.util.StringTokenizer;
import java.util.Vector;

public class NodeDef  {

	public NodeDef(String nodeDef, ConfigFile cfg) {
		this.cfg = cfg;
		parseString(nodeDef);
	}
	
	private void parseString(String nodeString) {
		// Tokens are split on spaces, colons and commas; for example, "NODE 0 1 hostA:15200:4711
		// p1,p2" gives number 0, dunit 1, host hostA, port base 15200, key 4711 and processes p1
		// and p2.
		StringTokenizer st = new StringTokenizer(nodeString, " :,");
		st.nextToken(); // skip NODE
		number = Integer.parseInt(st.nextToken()); // get node number
		dunitNo = Integer.parseInt(st.nextToken()); // get dunit number 
		host = st.nextToken(); // get host name
		String portBaseStr = st.nextToken();
		portBase = Integer.parseInt(portBaseStr);
		shmkey = Integer.parseInt(st.nextToken());	// get Shared Memory key
		while(st.hasMoreTokens()) { // and names of processes running on this node 
			processNames.add(st.nextToken());
		}
		// The port base of node 0 becomes the config-wide "portbase" variable.
		if(number == 0)
			cfg.configVariables.setProperty("portbase", portBaseStr); 

	}

	// add process definition to this node if the process runs on this node;
	// also picks up the devices named on the process command line
	boolean addProcessDef(ProcessDef process) {
		String processName = process.getName();
		if(processNames.contains(processName)) {
			processDef.add(process);
			// A trans server command line is read as: command name, options up to "-m", the master
			// device, one skipped token, the ni.log device, then data devices. Other tokens
			// starting with "-" take the token that follows them as their argument.
			if(process.getCommandLine().indexOf("clu_trans_srv") >= 0) {
				StringTokenizer st = new StringTokenizer(process.getCommandLine());
				st.nextToken(); // remove command name
				while(st.hasMoreTokens()) { // process command line options
					String n = st.nextToken();
					if(n.equals("-m"))
						break;
				}
				// Without "-m", the next nextToken call throws NoSuchElementException.
				if(! st.hasMoreTokens()) {
					System.err.println("Could not parse ..., prepare for exception");
				}
				String masterDevicePath = st.nextToken();
				dataDeviceDef.add(new DeviceDef(masterDevicePath));
				st.nextToken(); // skip log device options
				nilogDevice = new DeviceDef(st.nextToken());
				
				// now collect all data devices
				while(st.hasMoreTokens()) {
					String next = st.nextToken();
					if(next.startsWith("-")) {
						if(st.hasMoreTokens())
							st.nextToken();
					} else {
						dataDeviceDef.add(new DeviceDef(next));
					}
				}
				return true;
			} else if(process.getCommandLine().indexOf("clu_relalg_srv") >= 0) {
				String cmd = process.getCommandLine();
			    int index = cmd.indexOf("relalg_devicename");
			    // The device name is used only when it is found after the first character;
			    // otherwise the config's default device path is used.
			    if(index > 0) {
			        int valueStart = cmd.indexOf('=', index)+1;
			        if(valueStart < 0) {
			            System.out.println(valueStart);
			        }
			        // For "clu_relalg_srv relalg_devicename=/dev/r1 -x", the value runs from after
			        // '=' to the next space, giving "/dev/r1".
			        int valueEnd = cmd.indexOf(' ', valueStart);
			        // A value that is last on the line runs to the end of the command.
			        if(valueEnd < 0) {
			            valueEnd = cmd.length();
			        }
			        relalgDevice = new DeviceDef(cmd.substring(valueStart, valueEnd));
			    } else {
			        relalgDevice = new DeviceDef(cfg.getDevicePath());
			    }
			} else if(process.getCommandLine().indexOf("clu_noman_srv") >= 0) {
				String cmd = process.getCommandLine();
			    int index = cmd.indexOf("noman_devicename");
			    if(index > 0) {
			        int valueStart = cmd.indexOf('=', index)+1;
			        if(valueStart < 0) {
			            System.out.println(valueStart);
			        }
			        int valueEnd = cmd.indexOf(' ', valueStart);
			        if(valueEnd < 0) {
			            valueEnd = cmd.length();
			        }
			        nomanDevice = new DeviceDef(cmd.substring(valueStart, valueEnd));
			    } else {
			        nomanDevice = new DeviceDef(cfg.getDevicePath());
			    }
			}
			return true;
		}
		else
			return false;
	}

	public int getNumber() { return number; }
	/**
	 * The dunit is looked up in the config by its number on each call.
	 */
	public DUnit getDUnit() { return cfg.getDUnit(dunitNo); }
	public String getHostName() { return host; }
	public int getPortBase() { return portBase; }
	public int getSharedMemKey() { return shmkey; }
	public ProcessDef[] getProcesses() { 
		if(processDefArr == null) {
			processDefArr = new ProcessDef[processDef.size()];
			processDef.toArray(processDefArr);
		}
		return processDefArr;
	}
	public ConfigFile getConfigFile() { return cfg; }
	/**
	 * After the first call the vector is dropped, and the array is the only copy.
	 */
	public DeviceDef[] getDatadevices() {
		if(dataDeviceDefArr == null) {
			dataDeviceDefArr = new DeviceDef[dataDeviceDef.size()];
			dataDeviceDef.copyInto(dataDeviceDefArr);
			
			dataDeviceDef = null;
		}
		return dataDeviceDefArr; 
	}
	public DeviceDef getNiLogDevice() { return nilogDevice; }
	public DeviceDef getNomanDevice() { return nomanDevice; }
	public DeviceDef getRelalgDevice() { return relalgDevice; }
	
	/**
	 * Building the string reads the ni.log and relalg device paths, and it fixes the cached
	 * process and data device arrays.
	 */
	public String toString() { 
		String r = " Node " + getNumber() + '@' + getHostName() + "\n  portbase = "
					+ getPortBase() + "\n  shared mem key = " + getSharedMemKey()
		+ "\n  NiLogDevice path:" + getNiLogDevice().getPath() + "\n  RelalgDevice path:"
		+ getRelalgDevice().getPath();
		DeviceDef[] dataDevices = getDatadevices();
		for(int i = 0; i < dataDevices.length; i++) {			
			r += "\n  Datadevice[" + i + "] path:" + dataDevices[i].getPath();
		}
		
		ProcessDef[] processes = getProcesses();
		for(int i=0; i < processes.length; i++) {
			r += "\n  " + processes[i].toString();
		}
		return r;
	}
	
	private ConfigFile cfg = null;
	private int number = -1;
	private int dunitNo = -1;
	private String host = null;
	private int portBase = -1;
	private int shmkey = -1;

	private DUnit dunit = null;
    /**
     * Process names listed on the node line, used by addProcessDef to decide which processes
     * belong here.
     */
    private Vector processNames = new Vector(5);	
    private Vector processDef = new Vector(5);
    private ProcessDef[] processDefArr = null;

    // devices used by the ni.log, noman and relalg processes
    private DeviceDef nilogDevice = null;
    private DeviceDef nomanDevice = null;
    private DeviceDef relalgDevice = null;

    // data devices, starting with the master device
    private Vector dataDeviceDef = new Vector(8);
    private DeviceDef[] dataDeviceDefArr = null;
}
