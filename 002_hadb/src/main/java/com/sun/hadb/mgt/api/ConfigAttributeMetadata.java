package com.sun.hadb.mgt.api;

import java.util.Enumeration;

/**
 * This interface defines the metadata information for a config attribute.
 */
public interface ConfigAttributeMetadata {

    /**
     * Returns the name of this attribute
     */
    public String getName();

    /**
     * Returns the class name for the attribute datatype (java.lang.String, java.lang.Integer
     * and so on).
     * @return The classname of the attribute value
     */
    public String getClassName();

    /**
     * If the attribute is enumerated, returns true for a set of pre defined
     * values but the attribute may still accept other values.
     * @return If the attribute is enumerated
     */
    public boolean isEnumerated();

    /**
     * If the attribute is enumerated, getEnumeration returns a list of pre defined
     * values for the attribute.
     * If the attribute is not enumarated null is returned.
     * @return   an enumeration of pre defined values for this attribute.
     */
    public Enumeration getEnumeration();


    /**
     * If true it makes sense to ask for the getMaximumValue
     * and getMinimumValue methods of this interface
     * @return If the attribute values has minumum and maximum values defined
     */
    public boolean hasMinMax();

    /**
     * If set to true the database needs to be planned down
     * during a reConfigure if this attribute is to be changed.
     * Otherwise the attribute value is changed by a rolling restart
     * or by updating the configuration after which nodes are restarted
     * automatically.
     * @return  If this attribute is database static
     */
    public boolean isDatabaseStatic();

    /**
     * Returns the unit of this attribute, like "MB" or "ms".
     *
     * @return The unit of measure
     */
    public String getUnit();

    /**
     * If hasMinMax returns true this method can be used
     * to get the maximum value accepted
     * @return The maximum value of this attribute
     */
    public long getMaximumValue();

    /**
     * If hasMinMax returns true this method can be used
     * to get the minimum value accepted
     * @return The minium value of this attribute
     */
    public long getMinimumValue();

}
