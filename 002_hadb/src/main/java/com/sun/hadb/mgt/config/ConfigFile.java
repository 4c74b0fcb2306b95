/*
 * Loads a cluster configuration from a line-oriented config file plus an optional "def" properties
 * file in the same directory. The constructor seeds default CLU_ values and then parses the config
 * file, whose keyword lines build DUnit, NodeDef and ProcessDef objects and fill configVariables.
 * Next the def file overrides the defaults, and the data device count and any missing device and
 * config paths are derived from the first node. Lists are gathered in Vectors while parsing and
 * become cached arrays on first access. Any failure during construction surfaces as an INTERNAL
 * MgtException.
 */
package com.sun.hadb.mgt.config;

import com.sun.hadb.mgt.MgtException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

public class ConfigFile {
    public ConfigFile(String configFileName) throws MgtException {
	logger.fine("Scans config file:" + configFileName);
        configFile = new File(configFileName);

	// Defaults are seeded before the def file loads, so def values replace them. The getters that
	// parse these keys still find a value when the def file is absent or omits them.
	definitions.put("CLU_SPARE", "-1");
	definitions.put("CLU_ACTIVE", "-1");
	definitions.put("CLU_ROOT", "");
	definitions.put("CLU_HISTORYPATH", "");
	definitions.put("CLU_INETD", "");
	definitions.put("CLU_DATABLOCKS", "0");
	try {
	    readConfigFile();
	    readDefFile();
            // Requires at least one node with at least one data device; otherwise the array access
            // throws and is wrapped below. This call also freezes the node list, so it must come
            // after readConfigFile.
            numberOfDatadevices = getNodeDefinitions()[0].getDatadevices().length;
	    if (definitions.getProperty("CLU_DEVICEPATH") == null)
		definitions.put("CLU_DEVICEPATH",
				getNodeDefinitions()[0].getDatadevices()[0].getPath());
	    if (definitions.getProperty("CLU_CONFIGPATH") == null)
		definitions.put("CLU_CONFIGPATH", configFile.getParent());
	} catch (Exception e) {
	    throw new MgtException(MgtException.INTERNAL, e);
	}
    }
    
   
    private void readDefFile()
    	throws IOException {
	readDefFile(configFile.getParent() + File.separator + "def");
    }

    private void readDefFile(String fileName)
    	throws IOException {
	File defFile = new File(fileName);
	// An absent def file is not an error; the seeded defaults stay in place.
	if (!defFile.exists())
	    return;

	FileInputStream in = null;
	try {
	    in = new FileInputStream(fileName);
	    definitions.load(in);
	} finally {
	    if (in != null) {
	    	in.close();
	    }
	}
    }

    private void readConfigFile()
        throws IOException, MgtException {
	readConfigFile(configFile.getPath());
    }

    private void readConfigFile(String fileName)
        throws IOException, MgtException {

	BufferedReader in = null;
	in = new BufferedReader(new FileReader(fileName));

	try {
            while (true) {
                String nextLine = in.readLine();
                if (nextLine == null) {
                    break;
                }
                nextLine = nextLine.trim();
                // Lines are trimmed first and dispatched by prefix in this order. A line beginning
                // with "settings", for instance, is still handled as a set line.
                if (nextLine.equals("") || 
		    nextLine.startsWith("#")) {
                    // Skip comments and empty lines
                } else if (nextLine.startsWith("debug")) {
                    setDebugMask(nextLine);
                } else if (nextLine.startsWith("set")) {
		    addConfigVariable(nextLine);
		} else if (nextLine.startsWith("site")) {
                    // Site lines are ignored
		} else if (nextLine.startsWith("dunit")) {
                    addDUnit(nextLine);
		} else if (nextLine.startsWith("node")) {
                    addNodeDef(nextLine);
		} else if (nextLine.startsWith("process")) {
                    addProcess(nextLine);
		} else {    
		    in.close();
		    throw new MgtException(MgtException.INVALID_ENTRY_IN_CFG, 
					   fileName + ":" + nextLine);
	    	}
	    }
	} finally {
	    if (in != null) {
	    	in.close();
	    }
	}
    }

    private void setDebugMask(String line) {
        StringTokenizer st = new StringTokenizer(line);
	// Skip debugmask
	st.nextToken();
	// The second whitespace-separated token is the mask, so "debug X" stores X. A missing token
	// throws NoSuchElementException.
	debugMask = st.nextToken();
	configVariables.put("debugmask", debugMask);
    }
    private void addConfigVariable(String line) {
        StringTokenizer st = new StringTokenizer(line);
	// Skip set
	st.nextToken();
        String key = st.nextToken();
	// "set key value" stores the value under the key. Extra tokens are ignored, and a later set
	// for the same key replaces the earlier one.
	configVariables.put(key, st.nextToken());
    }
    
    private void addDUnit(String line) {
	logger.finest("addDUnit : " + line);
	
	DUnit dunit = new DUnit(line, this);
	
	// Units are keyed by their number, so a later dunit line with the same number replaces the
	// earlier unit.
	disasterUnits.put(new Integer(dunit.getNumber()), dunit);
    }

    private void addNodeDef(String line) {
	logger.finest("addNodeDef : " + line);
	NodeDef nodeDef = new NodeDef(line, this);
	DUnit dunit = nodeDef.getDUnit();
	dunit.addNodeDef(nodeDef);
	// Keeps file order for getNodeDefinitions, separately from the per-unit list.
	nodeDefinitions.add(nodeDef);
    }

    private void addProcess(String line) {
	logger.finest("addProcessDef : " + line);
	ProcessDef process = new ProcessDef(line, this);
	NodeDef[] nodes = (NodeDef[])nodeDefinitions.toArray(new NodeDef[nodeDefinitions.size()]);

	boolean isCommon = true;

	// Each node defined so far is offered the process. It becomes common only if no node accepts
	// it, which is always the case for a process line that comes before any node line.
	for (int i = 0; i < nodes.length; ++i)
	    if (nodes[i].addProcessDef(process)) 
		isCommon = false;
	
	if (isCommon) {
	    commonProcessDef.add(process);
	}
    } 
    public DUnit[] getDisasterUnits() {
	if (dunits == null) {
	    dunits = new DUnit[disasterUnits.size()];
	    // Units are fetched by numbers 0 through size-1, so the array is complete only when the
	    // numbers run contiguously from 0. A unit numbered outside that range is not included, and
	    // its slot stays null.
	    for (int i = 0; i < dunits.length; ++i) {
		dunits[i] = this.getDUnit(i);
	    }
	}
	return dunits;
    }
    
    /** 
     * Returns the list of nodes defined in the configuration file.
     * The list is returned in the same order as in the configuration file.
     */
    public NodeDef[] getNodeDefinitions() {
	if (nodeDefinitionsArr == null) {
	    nodeDefinitionsArr = new NodeDef[nodeDefinitions.size()];
	    int i = 0;
	    Enumeration e =  nodeDefinitions.elements();
	    while (e.hasMoreElements()) {
		nodeDefinitionsArr[i++] = (NodeDef)e.nextElement();
	    }
	    // Dropping the Vector means no node can be added after the first call.
	    nodeDefinitions = null;
	}
	return nodeDefinitionsArr;
    }
    public Properties getConfigVariables() { return configVariables; }
    public String getDebugMask() { return debugMask; }

    public int getNumberOfSpares() { 
	String nSpares = definitions.getProperty("CLU_SPARE");
	if (nSpares == null) 
	    return -1;
	else
	    return Integer.parseInt(nSpares);
    }
    public int getNumberOfActive() {
	String nActive = definitions.getProperty("CLU_ACTIVE");
	if (nActive == null)
	    return -1;
	else
	    return Integer.parseInt(nActive);
    }

    public String getConfigPath() {
	// Assumes configFile lies two directory levels below the config path
	return configFile.getParentFile().getParent();
    }

    public String getInstallPath() {
	String installpath = definitions.getProperty("CLU_ROOT");
	if (installpath != null && !installpath.equals(""))
	    return installpath;
	else {
	    // Without CLU_ROOT, the install path is three levels above the executable of the first
	    // node's first process. Example: "/a/b/bin/prog -x" gives "/a/b/bin/prog", then /a/b/bin,
	    // then /a/b, and returns "/a".
	    String cmd = getNodeDefinitions()[0].getProcesses()[0].getCommandLine();
	    int sp = cmd.indexOf(" ");
	    String name = (sp < 0) ? cmd : cmd.substring(0, sp);
	    return new File(name).getParentFile().getParentFile().getParent();
	}
    }

    public String getDevicePath() {
	return definitions.getProperty("CLU_DEVICEPATH");
    }

    public String getHistoryPath() { 
	String histpath = definitions.getProperty("CLU_HISTORYPATH");
	if (histpath != null && !histpath.equals(""))
	    return histpath;
	// Fallback is the directory holding the historyfile set variable. If that is unset too, the
	// CLU_HISTORYPATH value is returned as it stands.
	String hist = configVariables.getProperty("historyfile");
	if (hist != null) {
	    return new File(hist).getParent();
	}
	return histpath;
    }

    public boolean usesInetd() { 
	return definitions.getProperty("CLU_INETD").equals("yes");
    }

    public int getNumberOfDatadevices()  { 
	return numberOfDatadevices;
    }

    public int getDatablocks() {
	return Integer.parseInt(definitions.getProperty("CLU_DATABLOCKS"));
    }

    void setNDevices(int ndev) { numberOfDatadevices = ndev; }

    public ProcessDef[] getCommonProcessEntries() { 
	if (processDef == null) {
	    processDef = new ProcessDef[commonProcessDef.size()];
	    commonProcessDef.toArray(processDef);
	    // As with the node list, the Vector is dropped after the first call.
	    commonProcessDef = null;
	}
	return processDef;
    }

    DUnit getDUnit(int dunitId) { 
	return (DUnit)disasterUnits.get(new Integer(dunitId)); 
    }

    public String toString() {
	String r =        "\nCONFIGPATH = " + getConfigPath() +
	    "\nINSTALLPATH = " + getInstallPath() +
	    "\nDEVICEPATH = " + getDevicePath() +
	    "\nHISTORYPATH = " + getHistoryPath() +
	    "\nDEBUGMASK = " + getDebugMask() +
	    "\n#SPARE_NODES = " + getNumberOfSpares() +
	    "\n#ACTIVE_NODES = " + getNumberOfActive() +
	    "\n#DATABLOCKS = " + getDatablocks() + 
	    "\n Common process definitions:";
	ProcessDef[] processes = getCommonProcessEntries();
	for (int i = 0; i < processes.length; ++i) {
	    r += "\n " + processes[i].toString();
	}
	DUnit[] dunits = getDisasterUnits();
	r += "\n Disaster units:" + dunits.length + "\n";
	for (int i = 0; i < dunits.length; ++i) {
	    r += dunits[i].toString();
	}
	return r;
    }


    
    /**
     * Filled from set and debug lines. It is package-visible so the test main can list it.
     */
    Properties configVariables = new Properties();
    Properties definitions = new Properties();
    private String debugMask = "";
    private File configFile = null;
    private int numberOfDatadevices = -1;
    private Vector commonProcessDef = new Vector(3);
    private ProcessDef[] processDef = null;
    private Vector nodeDefinitions = new Vector();
    private NodeDef[] nodeDefinitionsArr = null;

    private Hashtable disasterUnits = new Hashtable();
    private DUnit[] dunits = null;
    private Logger logger =
	Logger.getLogger("com.sun.hadb.mgt.config");
  
    /** 
     * Test program
     */
    public static void main(String[] args) {
	try {
	    ConfigFile cfg = new ConfigFile(args[0]);
	    cfg.configVariables.list(System.out);
	    cfg.definitions.list(System.out);
	    System.out.println(cfg.toString());
	} catch (Exception e) {
	    e.printStackTrace();
	    System.err.println("usage:\njava com.sun.hadb.mgt.config.ConfigFile <configfile>");
	}
    }

}
