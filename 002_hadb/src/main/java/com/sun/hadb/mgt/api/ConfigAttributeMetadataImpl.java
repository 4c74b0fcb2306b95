package com.sun.hadb.mgt.api;

import com.sun.hadb.mgt.MgtException;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class defines the metadata information for a config attribute.   
 */
class ConfigAttributeMetadataImpl implements ConfigAttributeMetadata {
                
    /**
     * All instances built by getConfigAttributeMetadata() share one Properties object. Each
     * instance reads only the keys that start with its own name and a dot.
     */
    public ConfigAttributeMetadataImpl(String name, Properties metadata) {
        this.name = name;
        this.metadata = metadata;
    }

    /**
     * Returns the name of this attribute
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the class name for the attribute datatype (java.lang.String, java.lang.Integer
     * and so on).
     * @return The classname of the attribute value
     */
    public String getClassName() {
        return getString("className");
    }

    /**
     * If the attribute is enumerated, returns true for a set of pre defined
     * values but the attribute may still accept other values.
     * @return If the attribute is enumerated
     */
    public boolean isEnumerated() {
        return getBoolean("isEnumerated");
    }

    public Enumeration getEnumeration() {
        String s = getString("enumeration");
        if (s == null)
            return null;
        
        // This check runs only with assertions enabled. When assertions are off, an enumeration
        // property without isEnumerated=true still returns its values.
        assert isEnumerated(); // should not get past earlier check.
        Vector v  = new Vector ();

	// Spaces and commas both separate values, and empty tokens are dropped, so "a, b,,c" yields a,
	// b and c.
	StringTokenizer st = new StringTokenizer(s, " ,");
        while (st.hasMoreTokens()) {
            v.add(st.nextToken());
        }
        return v.elements();
    }
   
    public boolean hasMinMax() {
        return getBoolean("hasMinMax");
    }

    public boolean isDatabaseStatic() {
        return getBoolean("isDatabaseStatic");
    }

    public Object getDefaultValue() {
        // No default value property is read.
        return null;
    }

    public boolean isRequiredForCreate() {
        return getBoolean("isRequiredForCreate");
    }

    public String getUnit() {
        String s = getString("unit");
        // This method never returns null. A missing unit, or one set to "__null__", yields "".
        if (s == null) return "";
        return s;
    }

    public long getMaximumValue() {
        // Without a maximumValue property this returns Long.MIN_VALUE, and the minimum below
        // returns Long.MAX_VALUE, so verifyConfigValue rejects every value.
        return getLong("maximumValue", Long.MIN_VALUE);
    }

    public long getMinimumValue() {
        return getLong("minimumValue", Long.MAX_VALUE);
    }

    /**
     * The schema cache containing the ConfigMetadata for all config attributes.
     */
    private static Hashtable metadataMap = null;
    private static ConfigAttributeMetadata[] metadataCache = null;
    /**
     * Lookup ignores case because names are stored lower-cased. It returns null for an unknown
     * name and throws NullPointerException for a null attribute.
     */
    public static synchronized ConfigAttributeMetadata getConfigAttributeMetadata(String attribute) {
        if (metadataMap == null)
            getConfigAttributeMetadata();
        String key = attribute.toLowerCase();
        return (ConfigAttributeMetadata)metadataMap.get(key);
    }

    public static synchronized ConfigAttributeMetadata[] getConfigAttributeMetadata() {
        if (metadataCache == null) {
            // If the resource is missing, cp stays empty and the cache becomes an empty array.
            // That array is never reloaded, so every later lookup returns null.
            ConfigParameters cp = new  ConfigParameters();
            cp.loadMetadata();
            // Make a cache of configmetadata as all values are essentially static.
            // One enumeration of the parameters is needed to get names.
            HashSet names = new HashSet();
            Enumeration keys = cp.propertyNames();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                // Each metadata key must contain a dot, and the text before the first dot is the
                // attribute name, e.g. "x.unit" gives "x". For a key without a dot, indexOf
                // returns -1 and substring throws.
                String name = key.substring(0, key.indexOf('.'));
                names.add(name);
            }
            // The array follows HashSet iteration order, not file order. Names that differ only in
            // case each get an array entry but share one map key, and the later one wins.
            metadataCache = new ConfigAttributeMetadata[names.size()];
            metadataMap = new Hashtable();
            int index = 0;
            Iterator iterator =  names.iterator();
            while(iterator.hasNext()) {
                String name = (String)iterator.next();
                ConfigAttributeMetadata cm = new ConfigAttributeMetadataImpl(name,cp);
                metadataCache[index++] = cm;
                metadataMap.put(name.toLowerCase(),cm);
            }
        }
        return metadataCache;
    }


    /**
     * Utility function to fetch metadata from properties and check value
     * is within metadata bounds.
     */
    static void verifyConfigValue(String attribute, long val)
        throws MgtException {
        ConfigAttributeMetadata config =
                    getConfigAttributeMetadata(attribute);
        // Unknown attributes fail with 21001, and so does every attribute when the metadata did
        // not load.
        if (config == null) {
            throw new MgtException(MgtException.INTERNAL,
                "No metadata for attribute:" + attribute);
        } else if (config.hasMinMax()) {
            if (val < config.getMinimumValue() ||
                val > config.getMaximumValue()) {
                throw new MgtException(MgtException.INVALID_CONFIG_VALUE,
                                       MgtException.getRangeString() +
                                       config.getMinimumValue() +'-' +
                                       config.getMaximumValue());
            }
        } else {
            // An attribute without min/max cannot be range-checked, so it is refused here rather
            // than accepted.
            throw new MgtException(MgtException.INTERNAL,
                "Invalid metadata for attribute:" + attribute);
        }
    }

    private String name;
    private Properties metadata;

    private String getString(String key, String def) {
        String value = metadata.getProperty(name +'.'+key);
        if (value == null) {
            return def;
        } else if (value.equals("__null__")) {
            return null;
        } else {
            return value;
        }
    }
    private String getString(String key) {
        return getString(key, null);
    }
    private boolean getBoolean(String key, boolean def) {
        String strval = getString(key);
        if (strval == null)
            return def;
        return (Boolean.valueOf(strval)).booleanValue();
    }
    private boolean getBoolean(String key) {
        return getBoolean(key, false);
    }
    private long getLong(String key, long def) {
        String strval = getString(key);
        if (strval == null)
            return def;
        // A non-numeric value throws NumberFormatException instead of falling back to the default.
        return Long.parseLong(strval);
    }
}
