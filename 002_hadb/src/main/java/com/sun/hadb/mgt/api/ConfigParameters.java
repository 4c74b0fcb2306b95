/*
 * Extends Properties with loaders for classpath resources and files, plus typed getters that fall
 * back to a default when a key is missing. Load failures are logged to the "com.sun.hadb.mgt"
 * logger instead of thrown. ConfigAttributeMetadataImpl fills a fresh instance through
 * loadMetadata and reads keys of the form "attribute.field".
 */
package com.sun.hadb.mgt.api;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;

public class ConfigParameters extends Properties {
    
    /**
     * Instance initializers run before the constructor body, so ConfigParameters(String) can
     * already log from loadResource.
     */
    private Logger logger = Logger.getLogger("com.sun.hadb.mgt");

    private static String defaultConfigRes = "com/sun/hadb/mgt/hadbconfig.properties";
    private static String metadataRes="com/sun/hadb/mgt/api/metadata.properties";
    
    void loadDefaultConfig() {
        loadResource(defaultConfigRes);
    }

    void loadMetadata() {
        loadResource(metadataRes);
    }
    
    void loadResource(String resName) {
        // Looks the resource up through the system class loader; a null result means it is absent,
        // and that is only logged.
        InputStream stream = ClassLoader.getSystemResourceAsStream(resName);
        if (stream == null) {
            logger.severe("Could not load resource:"+resName);
            
        } else {
            try {
                // Parses into this object, so entries merge with any already present, and a
                // repeated key keeps the last value.
                load(new BufferedInputStream(stream));
            } catch (IOException ioException) {
                logger.severe("IO error when loading system resource:"+resName + 
                                   ".\n" + ioException.getMessage()); 
                    
            } finally {
                try {
                    stream.close(); 
                } catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * A missing file shows up as FileNotFoundException, which is an IOException, so it is logged
     * like any other read error.
     */
    void load(String fileName) {
        InputStream input = null;
        try {
            input = new FileInputStream(fileName);
            load(new BufferedInputStream(input));
        } catch (IOException ioException) {
            logger.severe("IO error when loading file:" + fileName +  ".\n" + 
                           ioException.getMessage()); 
                
        } finally {
            try {
                if (input != null) input.close(); 
            } catch (IOException e) {
            }
        }
    }
        
    public ConfigParameters() {
        super();
    }
    public ConfigParameters(Properties def) {
        super(def);
    }

    public ConfigParameters(String resName) {
        loadResource(resName);
    }
    
    public void setDefaults(Properties def) {
        // Replaces the inherited table that getProperty consults when a key is absent here; null
        // turns that fallback off.
        this.defaults = def;
    }
    
    public void setProperties(Properties props) {
        // Copies only the keys held directly in props; a key that is not a String makes the cast
        // throw ClassCastException.
        Enumeration keys = props.keys();
        while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            setProperty(key, props.getProperty(key));
        }
    }

    public int getInt(String property, int def) { 
        String value = getProperty(property);
        // Only a missing key yields def; a value that is present but not numeric throws
        // NumberFormatException.
        return value == null?def:Integer.parseInt(value);
    }

    public int getInt(String property) {
        return getInt(property, 0);
    }
    
    public long getLong(String property, long def) { 
        String value = getProperty(property);
        return value == null?def:Long.parseLong(value);
    }

    public long getLong(String property) {
        return getLong(property, 0);
    }
    
    public boolean getBoolean(String property, boolean def) {
        String value = getProperty(property);
        return value == null?def:
            Boolean.valueOf(value).booleanValue();
    }

    public boolean getBoolean(String property) {
        return getBoolean(property, false);
    }

    /**
     * Built during class initialization, so defaultConfigRes must stay declared above it, because
     * static fields initialize in textual order.
     */
    static ConfigParameters defaultConfig = new ConfigParameters(defaultConfigRes);

}
