package com.sun.hadb.adminapi;

import com.sun.hadb.mgt.MgtException;
import com.sun.hadb.mgt.api.ConfigParameters;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeOperationsException;

/**
 * Abstract base class which manages a set of configuration attributes.
 * Creates, caches and provides access to attribute metadata for validation or
 * determining restart requirements.
 */
abstract class ConfigurationAttributeSetImpl
    implements ConfigurationAttributeSet
{
    /**
     * Only stores the references and empty maps. Values are not loaded until
     * initializeAttributes() is called, which also runs the subclass initSpecialAttributes() hook.
     */
    public ConfigurationAttributeSetImpl(
        ObjectName configObjectName, MBeanServerConnection connection,
	String metadatasource)
	throws MAException, LostConnectionException
    {
	this.configObjectName = configObjectName;
	this.connection = connection;
	this.metadatasource = metadatasource;
	attributes = new HashMap();
	changedAttributes = new HashMap();
    }

    void initializeAttributes()
	throws MAException, LostConnectionException
    {
	// Every attribute named in the metadata is fetched in one call. An attribute the server does
	// not return is simply absent from the map.
	ConfigurationAttributeMetadata metadata[] = getMetadata();
	String attributeList[] = new String[metadata.length];
	int i = 0;
	for (ConfigurationAttributeMetadata meta: metadata) {
	    attributeList[i++] = meta.getName();
	}
	AttributeList attrList = null;
	try {
	    attrList = connection.getAttributes(configObjectName, attributeList);
	} catch (InstanceNotFoundException e) {
	    throw new MAException(e);
	} catch (ReflectionException e) {
	    throw new MAException(e);
	} catch (RuntimeOperationsException e) {
	    throw new MAException(e);
	} catch (IOException e) {
	    throw new LostConnectionException(e);
	}
	for (Object obj: attrList) {
	    Attribute attr = (Attribute)obj;
	    // Keys are lower-cased so that every lookup in this class is case-insensitive. All three
	    // maps use this key form.
	    attributes.put(attr.getName().toLowerCase(), attr.getValue());
	}
	initSpecialAttributes();	
    }

    /**
     * Subclass hook to allow special value types that are not really 
     * bundle types 
     * @param key The actual attribute name.	
     * @param value The new value for the attribute.
     * @param metadata The metadata for the attribute. If null assume not supported.
     */
    abstract void setSpecialAttribute(String key, Object value, ConfigurationAttributeMetadataImpl metadata) 
	throws InvalidConfigurationAttributeValueException, InvalidConfigurationAttributeKeyException, 
	       InvalidConfigurationAttributeTypeException;

    /**
     * Subclass hook to allow special value types that are not really 
     * bundle types 
     * @param key The actual attribute name.	
     * @param metadata The metadata for the attribute. If null assume not supported.
     */
    abstract Object getSpecialAttribute(String key,
	ConfigurationAttributeMetadataImpl metadata) 
	throws InvalidConfigurationAttributeKeyException;

    /**
     * Subclass hook to allow special value types that are not really 
     * bundled types.
     */
    abstract void initSpecialAttributes() throws MAException, LostConnectionException;

    /**
     * Converts value to java.lang.Number if the type was long or int.
     * The bundle attribute value can be an int, long or string. 
     * @param value The value to be converted.
     * @return The value as a java.lang.Number
     * @throws InvalidConfigurationAttributeTypeException If the value
     *  cannot be converted to a Number
     */
    protected Number convertValueToNumber(Object value,
	ConfigurationAttributeMetadataImpl metadata) 
	throws InvalidConfigurationAttributeTypeException 
    {
	if (value instanceof Number) {
	    return (Number)value;
	} else if (value instanceof String) {
	    try {
		String val = (String)value;
		if ("bytes".equals(metadata.getUnit())) {
		    // Size suffixes apply only when the unit is "bytes", and only to uppercase M and K.
		    // "64M" gives 67108864 and "8K" gives 8192. The length check keeps a bare "M" or "K"
		    // from parsing an empty string.
		    if (val.endsWith("M") && val.length() > 1) {
			long longVal = Long.parseLong(val.substring(0, val.length() - 1));
			return new Long(longVal * 1048576L);
		    } else if (val.endsWith("K") && val.length() > 1) {
			long longVal = Long.parseLong(val.substring(0, val.length() - 1));
			return new Long(longVal * 1024L);
		    }		
		}
	        // Plain digits are read as a Long. Any other text, including a lowercase suffix, ends
	        // in the type exception below.
	        return Long.valueOf(val);
	    } catch (NumberFormatException e) {
		throw new InvalidConfigurationAttributeTypeException(
		    metadata.getType(), value.getClass().toString(), e);
	    }
	}
	// Reached only for values that are neither Number nor String.
	throw new InvalidConfigurationAttributeTypeException(
	    metadata.getType(), value.getClass().toString());
    }

    /**
     * Validates changed attribute values, based on assigned values and
     * metadata.
     * @throws MAException If an error occurs in the metadata.
     * @throws AttributeIsStaticException If static attributes were changed.
     */
    void validateAttributeChanges()
	throws MAException, AttributeIsStaticException
    {
	for (Map.Entry<String, Object> entry: changedAttributes.entrySet()) {
	    try {
		ConfigurationAttributeMetadataImpl meta =
		    getMetadata(entry.getKey().toLowerCase());
		// Only static attributes are rejected. Any changed key without metadata becomes an
		// MAException.
		if (meta.isStatic()) {
		    throw new AttributeIsStaticException(entry.getKey());
		}
		logger.info("Valid " + meta.getName() + "=" + entry.getValue());
		
	    } catch (InvalidConfigurationAttributeKeyException e) {
		throw new MAException(e);
	    }
	}
    }

    /**
     * Sets the value to which the specified key is mapped.
     *
     * @param key The configuration attribute name
     * @param value The configuration attribute value.
     */
    public void setAttributeValue(String key, Object value)
	throws InvalidConfigurationAttributeKeyException,
               InvalidConfigurationAttributeValueException,
	       InvalidConfigurationAttributeTypeException
    {
	if (key == null) {
	    throw new NullPointerException("key");
	}
	ConfigurationAttributeMetadataImpl metadata =
	    getMetadata(key.toLowerCase());
	// The key is looked up first, so an unknown key is reported before a null value.
	if (value == null) {
	    throw new InvalidConfigurationAttributeValueException(key, value);
	}
	// The subclass applies special values. Only changedAttributes is updated here, and it keeps
	// the raw value.
	if (metadata.isSpecialAttribute()) {
	    setSpecialAttribute(key, value, metadata);	    
	    changedAttributes.put(key.toLowerCase(), value);
	} else if (metadata.getType().equals("java.lang.Long") ||
	           metadata.getType().equals("java.lang.Integer")) {
	    long clientValue = convertValueToNumber(value, metadata).longValue();		
	    if (clientValue > metadata.getMaximumValue() ||
		clientValue < metadata.getMinimumValue()) {
		logger.info("Value=" + clientValue + ",min=" + metadata.getMinimumValue() + 
		    ",max=" + metadata.getMaximumValue());
		throw new InvalidConfigurationAttributeValueException(key, value);
	    }
	    // The division runs before the multiplication, so the remainder is dropped. For example,
	    // with client factor 1024 and server factor 1, a value of 3000 is stored as 2.
	    clientValue /= metadata.getClientFactor();
	    clientValue *= metadata.getServerFactor();
	    // Stored on the server side as an int
	    attributes.put(key.toLowerCase(), (int)clientValue);
	    changedAttributes.put(key.toLowerCase(), (int)clientValue);
	} else if (metadata.getType().equals("java.lang.Boolean")) {
	    if (value instanceof String) {
		Boolean boolValue = new Boolean((String)value);
		// new Boolean(String) is true only for "true" in any case and false otherwise. The
		// comparison therefore accepts only "true" or "false" in any case and rejects input such
		// as "yes".
		if (!boolValue.toString().equals(((String)value).toLowerCase())) {
		    throw new InvalidConfigurationAttributeValueException(key, value);
		}
		attributes.put(key.toLowerCase(), boolValue);
		changedAttributes.put(key.toLowerCase(), boolValue);
	    } else if (value instanceof Boolean) {
		attributes.put(key.toLowerCase(), value);
		changedAttributes.put(key.toLowerCase(), value);
	    } else {
		throw new InvalidConfigurationAttributeTypeException(metadata.getType(), 
			value.getClass().toString());
	    }
	} else if (metadata.getType().equals("java.lang.String")) {

	    Set legalValues = metadata.getLegalValues();
	    if (legalValues != null) {
		// The value is compared and stored in lower case, so mixed-case input matches.
		if (!legalValues.contains(value.toString().toLowerCase())) {
		    logger.info("Value=" + value + "not in " + legalValues);
		    throw new InvalidConfigurationAttributeValueException(key, value);
		}
		value = value.toString().toLowerCase();
	    }
	    attributes.put(key.toLowerCase(), value.toString());
	    changedAttributes.put(key.toLowerCase(), value.toString());
	}
    }

    /**
     * Returns the value to which the specified key is mapped.
     *
     * @param key The configuration attribute name
     * @return The value
     */
    public Object getAttributeValue(String key)
	throws InvalidConfigurationAttributeKeyException
    {
	if (key == null) {
	    throw new NullPointerException("key");
	}
	ConfigurationAttributeMetadataImpl metadata =
	    getMetadata(key.toLowerCase());
	if (metadata == null) {
	    throw new InvalidConfigurationAttributeKeyException(key);

	} else if (metadata.isSpecialAttribute()) {
	    return getSpecialAttribute(key, metadata);
	} else {
	    // Numbers are stored in server units and converted to client units
	    Object attributeValue = attributes.get(key.toLowerCase());
	    if (attributeValue instanceof Number) {
		long clientValue = ((Number)attributeValue).longValue();
		// This is the reverse of the conversion in setAttributeValue(). A stored 2 reads back as 2
		// * 1024 = 2048, not the 3000 that was set.
		clientValue /= metadata.getServerFactor();
	    	clientValue *= metadata.getClientFactor();
		if (metadata.getType().equals("java.lang.Long")) {
		    return clientValue;
		} else {
	    	    return (int)clientValue;	    
		}
	    }
	    return attributeValue;	    
	}
    }

    /**
     * Subclass hook to set special attributes on the server
     * @throws InvalidNumberOfNodesException Cannot change # of nodes 
     */
    protected abstract void setSpecialAttributesOnServer() throws 
	MAException, LostConnectionException, ConfigDeletedException, 
	InvalidNumberOfNodesException, NotSupportedException;

    /**
     * Set attributes to server
     * @throws InvalidNumberOfNodesException Cannot change # of nodes in config
     */    
    public void setAttributesOnServer()
	throws MAException, LostConnectionException, ConfigDeletedException, 
	InvalidNumberOfNodesException, NotSupportedException
    {
	AttributeList list = new AttributeList();
	for (Map.Entry<String, Object> entry: attributes.entrySet()) {
	    try {
		ConfigurationAttributeMetadataImpl meta =
		    getMetadata(entry.getKey().toLowerCase());
		if (meta.isSpecialAttribute()) {
		    continue; // Subclass should handle
		}
		// Null values are not sent to the server
		if (entry.getValue() == null) {
		    continue; 
		}
		list.add(new Attribute(meta.getName(), entry.getValue()));
		logger.info("Added " + meta.getName() + "=" +
		    entry.getValue());
	    } catch (InvalidConfigurationAttributeKeyException e) {
		throw new MAException(e);
	    }
	}
	try {
	    AttributeList result = connection.setAttributes(configObjectName, list);
	    // The server returns only the attributes it accepted. The rest are resent one at a time so
	    // that the failing attribute raises its own error.
	    if (result.size() != list.size()) {
		logger.warning("Not all attributes set on server. " +
		    "Will set  attributes one by one to get exception");
		list.removeAll(result);
		for (Object obj: list) {
		    Attribute attr = (Attribute)obj;
		    // Setting the failed attribute singly reports its error
		    AdminApiServer.setAttribute(connection, configObjectName, attr);
		}
	    }
	} catch (InstanceNotFoundException e) {
	    throw new ConfigDeletedException(e);
	} catch (ReflectionException e) {
	    throw new MAException(e);
	} catch (RuntimeOperationsException e) {
	    throw new MAException(e);
	} catch (IOException e) {
	    throw new LostConnectionException(e);
	} catch (MgtException e) {
	    throw new MAException(e);
	}
	// Special attributes are written only after the regular attributes succeed. If the bulk set
	// throws, they are never sent.
	setSpecialAttributesOnServer();
    }

    /**
     * Get metadata for this bundle type.
     */
    public ConfigurationAttributeMetadata[] getMetadata() {
	Map<String, ConfigurationAttributeMetadataImpl> metaDataMap =
	    getMetadataMap(metadatasource);
	// The array order follows HashMap iteration, which is unspecified.
	ConfigurationAttributeMetadata metaArray[] =
	    new ConfigurationAttributeMetadata[metaDataMap.size()];
	int i = 0;
	for (ConfigurationAttributeMetadata meta: 
		 metaDataMap.values()) {
	    metaArray[i++] = meta;
	}
	return metaArray;
    }

    /**
     * Get metadata for this bundle type, and the specified attribute key.
     * @param key Key of the attribute to find metadata.
     * @return The metadata for the key
     * @throws InvalidConfigurationAttributeKeyException If the key is not present
     */
    public ConfigurationAttributeMetadataImpl getMetadata(String key)
	throws InvalidConfigurationAttributeKeyException
    {
	if (key == null) {
	    throw new NullPointerException("key");
	}
	Map<String, ConfigurationAttributeMetadataImpl> metaDataMap =
	    getMetadataMap(metadatasource);
	ConfigurationAttributeMetadataImpl meta = 
	    metaDataMap.get(key.toLowerCase());
	if (meta == null) {
	    throw new InvalidConfigurationAttributeKeyException(key);
	}
	return meta;
    }

    /**
     * Singleton access to parameter metadata.
     * @param source The source to generate metadata from.
     */
    private synchronized static Map<String, ConfigurationAttributeMetadataImpl> 
	getMetadataMap(String source)
    {	
	Map<String, ConfigurationAttributeMetadataImpl> metaDataMap =
	    metaDataCache.get(source);
	if (metaDataMap == null) {
	    metaDataMap = new HashMap();
	    ConfigParameters cp = new ConfigParameters(source);
	    Enumeration e = cp.propertyNames();
	    while (e.hasMoreElements()) {
		String key = (String)e.nextElement();
		// Every property name must contain a dot. The part before the first dot is the attribute
		// name, so "x.min" and "x.max" both map to attribute "x".
		String name = key.substring(0, key.indexOf('.'));
		// One metadata object is created per attribute, the first time its name appears. Names
		// differing only in case count as duplicates.
		if (metaDataMap.containsKey(name.toLowerCase())) {
		    continue;
		}
		metaDataMap.put(name.toLowerCase(),
		    new ConfigurationAttributeMetadataImpl(name, cp));
	    }
	    // The cached map is returned directly, so any change to it would be seen by all instances
	    // sharing the source.
	    metaDataCache.put(source, metaDataMap);
	}
	return metaDataMap;
    }
    
    // Metadata maps per source, each indexed by lower case attribute name
    private static final Map<String, 
	Map<String, ConfigurationAttributeMetadataImpl>> metaDataCache =
	    new HashMap();
    final protected ObjectName configObjectName;
    /**
     * Keys are lower case. Numeric values are held in server units and converted on read.
     */
    final protected Map<String, Object> attributes;
    final private String metadatasource;
    final protected MBeanServerConnection connection;
    final Logger logger = Logger.getLogger("com.sun.hadb.adminapi");    
    /**
     * Holds only the values set through this object, under lower-case keys. It is checked by
     * validateAttributeChanges().
     */
    final HashMap<String, Object> changedAttributes;
}
