/*
 * Turns a ConfigFile into one flat Properties table of string keys and serves typed,
 * unit-converted values from it. The constructor copies cfg's variables and adds keys for paths,
 * counts and per-node device paths. It also records the active and spare node counts. After that,
 * every getter reads only this table or those counts, so later changes to cfg are not seen.
 * Getters go through getStringProperty, which treats a missing or empty value as absent. The size
 * getters divide raw block or byte counts by the size constants at the end of the class to give
 * whole megabytes.
 */
package com.sun.hadb.mgt.api;

import com.sun.hadb.mgt.MgtException;
import com.sun.hadb.mgt.config.ConfigFile;
import com.sun.hadb.mgt.config.DeviceDef;
import com.sun.hadb.mgt.config.NodeDef;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class exposes the values of a config file
 */
class DbConfigAdapter {
    // Numeric log levels used when parsing level names
    static final int LOGLEVEL_NONE = 9999;
    /**
     * Lower numbers mean more verbose levels, and NONE at 9999 sits above all of them. WARNING and
     * INFO equal the java.util.logging values, so names that parseLevel hands to Level.parse fall
     * on the same scale.
     */
    static final int LOGLEVEL_ALERT = 1059;
    static final int LOGLEVEL_ERROR = 958;
    static final int LOGLEVEL_WARNING = 900;
    static final int LOGLEVEL_INFO = 800;
    static final int LOGLEVEL_DEBUG = 499;
    static final int LOGLEVEL_SHORT = 469;
    static final int LOGLEVEL_FULL = 269;

    /**
     * Holds cfg's variables plus the keys added by the constructor; those keys are written into
     * the Properties object that cfg returned.
     */
    private Properties currentConfig;

    /**
     * Construct a new config file adapter from a config file object.
     * Also store the paths and dimensions of the nodes and their devices.
     */
    public DbConfigAdapter(ConfigFile cfg) throws MgtException {
        // Field initializers such as cfg = null and MEGABYTE run before this body, whatever their
        // place in the class, so this assignment stands and the size constants are already set.
        this.cfg = cfg;
        currentConfig = cfg.getConfigVariables();
        // Properties rejects null values, so a null path from cfg makes put throw
        // NullPointerException.
        currentConfig.put("installpath",cfg.getInstallPath());
        currentConfig.put("devicepath",cfg.getDevicePath());
        currentConfig.put("historypath",cfg.getHistoryPath());
        currentConfig.put("configpath",cfg.getConfigPath());
        // Counts are stored as decimal text so getIntProperty can parse them back.
        currentConfig.put("datadevices",Integer.toString(cfg.
                getNumberOfDatadevices()));
        currentConfig.put("inetd",(cfg.usesInetd()) ? "yes" : "no");
        currentConfig.put("datablocks", Integer.toString(cfg.getDatablocks()));

        NodeDef[] ndef = cfg.getNodeDefinitions();

        for (int i=0; i < ndef.length; i++) {
            // Data device keys use the array index, not a device number. For example, node 3 with
            // two data devices gets node-3.datadevice-0.path and node-3.datadevice-1.path, which
            // are read back through getDeviceAttribute.
            String nodeSpec = "node-" + ndef[i].getNumber();
            currentConfig.put(nodeSpec+".relalgdevice.path",
                    ndef[i].getRelalgDevice().getPath());
            currentConfig.put(nodeSpec+".nilogdevice.path",
                    ndef[i].getNiLogDevice().getPath());
            DeviceDef[] dev = ndef[i].getDatadevices();
            for (int j=0; j < dev.length; j++) {
                currentConfig.put(nodeSpec+".datadevice-"+j+".path",
                        dev[j].getPath());
            }
        }

        // The node counts are taken once here and are not part of the table.
        nSpares = cfg.getNumberOfSpares();
        nActive = cfg.getNumberOfActive();
    }

    public String getInstallPath() throws MgtException {
        return getStringProperty("installpath",null,currentConfig);
    }

    public String getConfigPath() throws MgtException {
        return getStringProperty("configpath",null,currentConfig);
    }

    public boolean usesServicesDaemon() throws MgtException {
        String inetd = getStringProperty("inetd","no",currentConfig);
        return inetd.equals("yes");
    }

    public int getPortbase() throws MgtException {
        return getIntProperty("portbase",-1,currentConfig);
    }

    public int getTakeoverTime() throws MgtException {
        int v = getIntProperty("alivetime",-1,currentConfig);
        // The assert runs only with assertions enabled; otherwise a missing key gives -1 and the
        // result is -8 / 3 = -2. For example, 300 gives 2400 / 3 = 800, and 100 gives 800 / 3 =
        // 266 after integer truncation.
        assert v != -1;
        return v * 8 / 3;
    }

    public int getDataBufferPoolSize() throws MgtException {
        int v = getIntProperty("nbuffs",-1,currentConfig);
        assert v != -1;
        // k is buffers per megabyte: 1048576 / 16384 = 64. So 12800 buffers give 200, and a
        // remainder below 64 buffers is dropped.
        int k = (MEGABYTE / BUFFSIZE);
        return v/k;
    }

    public int getInternalLogbufferSize() throws MgtException {
        int v = getIntProperty("nnilogbuff",-1,currentConfig);
        assert v != -1;
        // 1048576 / 4096 = 256 blocks per megabyte, so 2560 blocks give 10.
        return v/(MEGABYTE/NIBLOCKSIZE);
    }

    public int getNumberOfLocks() throws MgtException {
        int v = getIntProperty("nlock",-1,currentConfig);
        assert v != -1;
        return v;
    }

    public int getNumberOfSessions() throws MgtException {
        int v = getIntProperty("nsessions",-1,currentConfig);
        assert v != -1;
        return v;
    }

    public int getMaxTables() throws MgtException {
        int v = getIntProperty("ntables",-1,currentConfig);
        assert v != -1;
        return v;
    }

    public int getEagerSessionThreshold() throws MgtException {
        // Unlike the asserted getters, this one and the next two return -1 when the key is absent
        // or empty, with no check.
        return getIntProperty("sql_eager_threshold",-1,currentConfig);
    }

    public int getEagerSessionTimeout() throws MgtException {
        return getIntProperty("sql_eager_timeout",-1,currentConfig);
    }

    public int getSessionTimeout() throws MgtException {
        return getIntProperty("sql_client_timeout",-1,currentConfig);
    }

    public int getStartRepairDelay() throws MgtException {
        int v = getIntProperty("repairlimit",-1,currentConfig);
        assert v != -1;
        return v;
    }

    public int getNumberOfActiveNodes() throws MgtException {
        // Snapshot taken by the constructor.
        return nActive;
    }

    public int getNumberOfSpareNodes() throws MgtException {
        return nSpares;
    }

    public String getDevicePath() throws MgtException {
        return getStringProperty("devicepath",null,currentConfig);
    }

    public int getNumberOfDatadevices() throws MgtException {
        int val = getIntProperty("datadevices",-1,currentConfig);
        assert val != -1;
        return val;
    }

    public int getDatadeviceSize() throws MgtException {
        // Uses the same 64 blocks per megabyte as the buffer pool, so 6400 data blocks give 100.
        // The constructor always stores datablocks, so the -1 default is not reached through it.
        int k = (MEGABYTE / BUFFSIZE);
        return getDatablocks()/k;
    }

    public int getDatablocks() throws MgtException {
        return getIntProperty("datablocks",-1,currentConfig);
    }

    public int getRelalgdeviceSize() throws MgtException {
        int val = getIntProperty("relalg_device_size",-1,currentConfig);
        assert val != -1;
        // For example, 12800 blocks of 8192 bytes give 12800 * 8192 / 1048576 = 100.
        return val*RELALG_BLOCKSIZE/MEGABYTE;
    }

    public int getNilogdeviceSize() throws MgtException {
        // Gives the same value as the internal log buffer size, since both are derived from
        // nnilogbuff.
        return getInternalLogbufferSize();
    }

    public int getLogbufferSize() throws MgtException {
        int val = getIntProperty("logbuffsize",-1,currentConfig);
        assert val != -1;
        // The byte count is truncated to whole megabytes: 3145728 gives 3, and 3145727 gives 2.
        return val/MEGABYTE;
    }

    public String getHistoryPath() throws MgtException {
        return getStringProperty("historypath",null,currentConfig);
    }

    public int getEventBufferSize() throws MgtException {
        int val = getIntProperty("event_buffsize",-1,currentConfig);
        assert val != -1;
        return val/MEGABYTE;
    }

    public boolean getConnectionTrace() throws MgtException {
        String val = getStringProperty("sql_conn_trace","no",currentConfig);
        // Only the exact lowercase text yes enables tracing; YES or true give false.
        return val.equals("yes");
    }

    public String getSQLTraceMode() throws MgtException {
        return getStringProperty("sql_trace","off",currentConfig);
    }

    public boolean getCoreFile() throws MgtException {
        String mask = getStringProperty("debugmask","0x00000000",currentConfig);
        // Compared as text, so only this exact spelling is true; the same value written as 0x3
        // gives false.
        return mask.equals("0x00000003");
    }

    public boolean getSysLogging() throws MgtException {
        String s = getSyslogFacility();
        if (s != "" && !s.equals("none")) {
            return true;
        }
        return false;
    }

    public String getSyslogPrefix() throws MgtException {
        return getStringProperty("syslog_ident","",currentConfig);
    }

    public String getSyslogFacility() throws MgtException {
        return getStringProperty("syslog_facility","",currentConfig);
    }

    private void mapSystemLevels(String alert, String error, String warning,
            String info) {
        // Writes the four mapping entries that getSyslogLevel reads back.
        currentConfig.setProperty("loglevmap_vse", alert);
        currentConfig.setProperty("loglevmap_err", error);
        currentConfig.setProperty("loglevmap_wrn", warning);
        currentConfig.setProperty("loglevmap_inf", info);
    }

    public String getSyslogLevel() throws MgtException {
        String vse = getStringProperty("loglevmap_vse","",currentConfig);
        String err = getStringProperty("loglevmap_err","",currentConfig);
        String wrn = getStringProperty("loglevmap_wrn","",currentConfig);
        String inf = getStringProperty("loglevmap_inf","",currentConfig);

        // Checks from the most verbose mapping down and returns the first one set to a level below
        // NONE. With inf empty and wrn set to warning, the result is WARNING; with all four empty
        // or none, it is NONE.
        if (parseLevel(inf) < LOGLEVEL_NONE) {
            return "INFO";
        } else if (parseLevel(wrn) < LOGLEVEL_NONE) {
            return "WARNING";
        } else if (parseLevel(err) < LOGLEVEL_NONE) {
            return "ERROR";
        } else if (parseLevel(vse) < LOGLEVEL_NONE) {
            return "ALERT";
        }
        return "NONE";
    }

    /**
     * Returns the numeric log level for a level name; unknown names
     * are parsed as java.util.logging levels.
     */
    public static int parseLevel(String level) {
        // A null level throws NullPointerException here; the calls in this class pass non-null
        // strings because their defaults are empty strings.
        String l = level.toLowerCase();
        if (l.equals("") || l.equals("none")) {
            return LOGLEVEL_NONE;
        }

        if (l.equals("alert")) {
            return LOGLEVEL_ALERT;
        } else if (l.startsWith("err")) {
            return LOGLEVEL_ERROR;
        } else if (l.startsWith("warn") ||
                l.equals("wrn")){
            return LOGLEVEL_WARNING;
        } else if (l.equals("info")) {
            return LOGLEVEL_INFO;
        } else if (l.equals("debug")) {
            return LOGLEVEL_DEBUG;
        } else if (l.equals("full")) {
            return LOGLEVEL_FULL;
        } else if (l.equals("short")) {
            return LOGLEVEL_SHORT;
        }
        // Level.parse gets the original casing and accepts names such as SEVERE (1000) or a plain
        // integer; any other text throws IllegalArgumentException.
        return Level.parse(level).intValue();
    }

    public int getMsgKey() throws MgtException {
        int val = getIntProperty("msgkey",-1,currentConfig);
        assert val != -1;
        return val;
    }

    public int getClientKey() throws MgtException {
        int val = getIntProperty("clientkey",-1,currentConfig);
        assert val != -1;
        return val;
    }

    /**
     * @return <code>StatInterval</code> in seconds
     */
    public int getStatInterval() throws MgtException {
        return getIntProperty("statinterval",-1,currentConfig);
    }

    String getDeviceAttribute(String nodespec) throws MgtException {
        // Used with keys such as node-0.relalgdevice.path; a missing or empty entry falls back to
        // the common device path.
        return getStringProperty(nodespec,getDevicePath(),currentConfig);
    }

    private String getStringProperty(String key, String def, Properties prop) {
        String v = prop.getProperty(key);
        // An empty string counts as absent, so a key set to "" yields the default just as a
        // missing key does.
        return (v == null || v.equals("")) ? def : v;
    }

    private int getIntProperty(String key, int def, Properties prop) {
        String v = getStringProperty(key, null, prop);
        // Text that is not a decimal int throws NumberFormatException, which is unchecked and not
        // an MgtException.
        return (v == null) ? def : Integer.parseInt(v);
    }

    private long getLongProperty(String key, long def, Properties prop) {
        String v = getStringProperty(key, null, prop);
        return (v == null) ? def : Long.parseLong(v);
    }

    private boolean getBooleanProperty(String key, boolean def,
            Properties prop) {
        String v = getStringProperty(key, null, prop);
        return (v == null) ? def : Boolean.valueOf(v).booleanValue();
    }

    private ConfigFile cfg = null;
    private int nSpares = 0;
    private int nActive = 0;

    private Logger logger = Logger.getLogger("com.sun.hadb.mgt.api");
    int KILOBYTE        = 1024;
    /**
     * These are instance fields, not static constants. MEGABYTE is 1048576 and GIGABYTE is
     * 1073741824, which still fits in an int.
     */
    int MEGABYTE        = KILOBYTE * KILOBYTE;
    int GIGABYTE        = (MEGABYTE * KILOBYTE);
    int NIBLOCKSIZE     = 4 * KILOBYTE;
    int RELALG_BLOCKSIZE = 8 * KILOBYTE;
    int BUFFSIZE        = 16 * KILOBYTE;
    int DEFAULT_BLOCKSIZE = 16384;
}
