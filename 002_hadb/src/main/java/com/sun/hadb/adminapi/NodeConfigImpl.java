/*
 * Holds a node's history path and its device paths as local copies, on top of the generic
 * configuration attribute handling, and moves them between those copies and the MBeans reached
 * through the connection. The constructor stores any paths the caller passed and then starts
 * attribute initialization. initSpecialAttributes completes the paths: with no device path given
 * it reads defaults and per-device paths from the server, otherwise it copies the given device
 * path to every device. getSpecialAttribute and setSpecialAttribute work only on the local copies,
 * and keys of the form DataDevice<digit>Path map to one of eight slots.
 * setSpecialAttributesOnServer writes the local values back to the node config and its device
 * configs.
 */
package com.sun.hadb.adminapi;

import com.sun.hadb.mgt.MgtException;

import java.util.logging.Level;

import javax.management.Attribute;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

class NodeConfigImpl extends ConfigurationAttributeSetImpl implements
        NodeConfig {

    /*
     * for internal use only
     */
    public NodeConfigImpl(ObjectName nodecfgObjectName,
            MBeanServerConnection connection, String dbDevicePath,
            String dbHistoryPath) throws LostConnectionException, MAException {
        super(nodecfgObjectName, connection, "com/sun/hadb/adminapi/nodemetadata.properties");
        this.devicePath = dbDevicePath;
        this.historyPath = dbHistoryPath;

        // Field initializers, including the eight-slot dataDevicePath array, run only after
        // super(...) returns, so attribute initialization starts here, once those fields and both
        // paths are set.
        super.initializeAttributes();
    }

    /**
     * Remove node's metadata in the HADB repository. Not supported; always
     * throws an MAException.
     */
    public void remove() throws LostConnectionException, MAException,
            ConfigDeletedException {
        throw new MAException(new Throwable(
                "Operation NodeConfig.remove() not yet supported."));
    }

    /**
     * A null historyPath is replaced by the server's HistoryPathDefault. A null devicePath makes
     * every device path come from the server, while a non-null one is copied to all eight data
     * slots and to the three other devices.
     */
    void initSpecialAttributes() throws MAException, LostConnectionException {
        try {
            if (historyPath == null) {
                historyPath = (String) AdminApiServer.getAttribute(connection,
                        configObjectName, "HistoryPathDefault");
            }

            if (this.devicePath == null) {
                devicePath = (String) AdminApiServer.getAttribute(connection,
                        configObjectName, "DevicePathDefault");

                // Each listed data device config supplies its DataDeviceNumber, which is used
                // directly as the array slot, so the server must report numbers from 0 to 7; slots
                // for unlisted devices stay null.
                ObjectName[] dataDeviceConfigs = (ObjectName[]) AdminApiServer
                        .getAttribute(connection, configObjectName,
                                "DataDeviceConfigs");
                for (ObjectName dataDeviceConfig : dataDeviceConfigs) {
                    logger.fine("datadevicepath" + ":" + dataDevicePath);

                    int index = ((Number) AdminApiServer.getAttribute(
                            connection, dataDeviceConfig, "DataDeviceNumber")).intValue();
                    logger.fine("index" + ":" + index);

                    dataDevicePath[index] = (String) AdminApiServer
                            .getAttribute(connection, dataDeviceConfig,
                                    "DevicePath");

                    logger.fine("dataDevicePath[index]"
                            + dataDevicePath[index]);
                }
                // The relational algebra, node internal log and node manager devices each have
                // their own config MBean, which is looked up by name first and then asked for its
                // DevicePath.
                ObjectName objName = (ObjectName) AdminApiServer.getAttribute(
                        connection, configObjectName, "RelalgDeviceConfig");
                relalgDevicePath = (String) AdminApiServer.getAttribute(
                        connection, objName, "DevicePath");

                objName = (ObjectName) AdminApiServer.getAttribute(connection,
                        configObjectName, "NiLogDeviceConfig");
                nilogDevicePath = (String) AdminApiServer.getAttribute(
                        connection, objName, "DevicePath");
                objName = (ObjectName) AdminApiServer.getAttribute(connection,
                        configObjectName, "NomanDeviceConfig");
                nomanDevicePath = (String) AdminApiServer.getAttribute(
                        connection, objName, "DevicePath");
            } else {
                for (int i = 0; i < dataDevicePath.length; i++) {
                    dataDevicePath[i] = this.devicePath;
                }
                relalgDevicePath = this.devicePath;
                nilogDevicePath = this.devicePath;
                nomanDevicePath = this.devicePath;
            }
        } catch (MgtException e) {
            // A MgtException is handed to HADBExceptionMapper; any paths assigned before the
            // failure keep their new values.
            HADBExceptionMapper.mapException(e);
        }
    }

    /**
     * Accepts only keys exactly fifteen characters long that read datadevice, one character, then
     * path, in any case. For example, DataDevice3Path gives 3, DataDeviceXPath fails parsing and
     * DataDevice9Path fails the range check, and each failure is an
     * InvalidConfigurationAttributeKeyException.
     */
    private int getDeviceIndex(String key)
            throws InvalidConfigurationAttributeKeyException {
        String keyLower = key.toLowerCase();
        // key has the form "datadevice<digit>path"
        if ((keyLower.length() != "datadevicexpath".length())
                || !keyLower.startsWith("datadevice")
                || !keyLower.endsWith("path")) {
            throw new InvalidConfigurationAttributeKeyException(key);
        }

        int deviceIndex = -1;
        try {
            // Position 10 is the single character between the ten-letter prefix and the path
            // suffix.
            deviceIndex = Integer.parseInt(key.substring(10, 11));
        } catch (NumberFormatException e) {
            logger.log(Level.FINE, "", e);
            throw new InvalidConfigurationAttributeKeyException(key);
        }

        // The maximum number of devices is 8.
        if (deviceIndex < 0 || deviceIndex > 7) {
            throw new InvalidConfigurationAttributeKeyException(key);
        }
        return deviceIndex;
    }

    /**
     * Returns the local copy for the five named keys, compared case-insensitively. Any other key
     * must have the data device shape and returns that slot, which is null if initialization left
     * it unfilled.
     */
    Object getSpecialAttribute(String key,
            ConfigurationAttributeMetadataImpl meta)
            throws InvalidConfigurationAttributeKeyException {
        String keyLower = key.toLowerCase();
        
        if ("devicepath".equalsIgnoreCase(key)) {
            return devicePath;
        } else if ("historypath".equalsIgnoreCase(key)) {
            return historyPath;
        } else if ("relalgdevicepath".equalsIgnoreCase(key)) {
            return relalgDevicePath;
        } else if ("nodeinternallogdevicepath".equalsIgnoreCase(key)) {
            return nilogDevicePath;
        } else if ("nodemanagerdevicepath".equalsIgnoreCase(key)) {
            return nomanDevicePath;
        }

        if ((keyLower.length() != "datadevicexpath".length())
                || !keyLower.startsWith("datadevice")
                || !keyLower.endsWith("path")) {
            throw new InvalidConfigurationAttributeKeyException(key);
        }
        return dataDevicePath[getDeviceIndex(key)];
    }

    /**
     * Changes only the local copies; setSpecialAttributesOnServer must run afterwards for the
     * server to see them. Named keys accept any non-null value and store its toString; a null
     * value fails with NullPointerException.
     */
    void setSpecialAttribute(String key, Object value,
            ConfigurationAttributeMetadataImpl meta)
            throws InvalidConfigurationAttributeValueException,
            InvalidConfigurationAttributeKeyException,
            InvalidConfigurationAttributeTypeException {

        // Setting devicePath resets every data device and the three other device paths to the same
        // value and discards earlier per-device settings, so per-device keys must be set after it.
        if ("devicepath".equalsIgnoreCase(key)) {
            for (int index = 0; index < dataDevicePath.length; index++) {
                dataDevicePath[index] = value.toString();
            }

            devicePath = value.toString();
            relalgDevicePath = value.toString();
            nilogDevicePath = value.toString();
            nomanDevicePath = value.toString();
        } else if ("historypath".equalsIgnoreCase(key)) {
            historyPath = value.toString();
        } else if ("relalgdevicepath".equalsIgnoreCase(key)) {
            relalgDevicePath = value.toString();
        } else if ("nodeinternallogdevicepath".equalsIgnoreCase(key)) {
            nilogDevicePath = value.toString();
        } else if ("nodemanagerdevicepath".equalsIgnoreCase(key)) {
            nomanDevicePath = value.toString();
        } else {
            // The String check runs before key validation, so a non-String value with a malformed
            // key reports a type error rather than a key error.
            if (!(value instanceof String))
                throw new InvalidConfigurationAttributeTypeException(
                        "java.lang.String", value.getClass().toString());

            dataDevicePath[getDeviceIndex(key)] = value.toString();
        }
    }

    /**
     * Writes the local paths to the server in a fixed order, one attribute per call, so a failure
     * partway leaves earlier writes in place. Data devices the server lists but whose slot is null
     * are skipped, while the other paths are written even when null.
     */
    protected void setSpecialAttributesOnServer() throws MAException, 
    LostConnectionException, ConfigDeletedException {
        try {
            ObjectName[] dataDeviceConfigs = (ObjectName[]) AdminApiServer
                    .getAttribute(connection, configObjectName,
                            "DataDeviceConfigs");
            AdminApiServer.setAttribute(connection, configObjectName,
                    new Attribute("DevicePath", devicePath));
            for (ObjectName dataDeviceConf : dataDeviceConfigs) {
                int index = ((Number) AdminApiServer.getAttribute(connection,
                        dataDeviceConf, "DataDeviceNumber")).intValue();

                // This local variable shadows the devicePath field, which was already written once
                // above to the node config.
                String devicePath = dataDevicePath[index];
                if (devicePath == null) {
                    continue;
                }

                Attribute attr = new Attribute("DevicePath", devicePath);
                AdminApiServer.setAttribute(connection, dataDeviceConf, attr);
            }

            AdminApiServer.setAttribute(connection, configObjectName,
                    new Attribute("HistoryPath", historyPath));

            ObjectName relalgDeviceConfig = (ObjectName) AdminApiServer
                    .getAttribute(connection, configObjectName,
                            "RelalgDeviceConfig");
            AdminApiServer.setAttribute(connection, relalgDeviceConfig,
                    new Attribute("DevicePath", relalgDevicePath));

            ObjectName nilogDeviceConfig = (ObjectName) AdminApiServer
                    .getAttribute(connection, configObjectName,
                            "NiLogDeviceConfig");
            AdminApiServer.setAttribute(connection, nilogDeviceConfig,
                    new Attribute("DevicePath", nilogDevicePath));

            ObjectName nomanDeviceConfig = (ObjectName) AdminApiServer
                    .getAttribute(connection, configObjectName,
                            "NomanDeviceConfig");
            AdminApiServer.setAttribute(connection, nomanDeviceConfig,
                    new Attribute("DevicePath", nomanDevicePath));

        } catch (MAException e) {

            // An InstanceNotFoundException cause means a config MBean is no longer registered, and
            // it is reported as ConfigDeletedException; other MAExceptions propagate unchanged.
            if (e.getCause() instanceof InstanceNotFoundException) {
                throw new ConfigDeletedException(e);
            }

            throw e;
        } catch (MgtException e) {
            HADBExceptionMapper.mapException(e);
        }
    }

    /**
     * Indexed by data device number from 0 to 7, the same range that getDeviceIndex enforces.
     */
    private final String dataDevicePath[] = new String[8];
    private String devicePath = null;
    private String historyPath = null;
    private String relalgDevicePath = null;

    private String nomanDevicePath = null;
    private String nilogDevicePath = null;

}
