package com.sun.hadb.mgt.api;

/**
 * Fixed descriptive strings for this API, plus pass-throughs to the config attribute metadata.
 */
public 
class MetaData
{

    /**
     * Returns version of this Management API.
     *
     * @return Version for the management API
     */
    public static String getVersion()
    {
        return "V5-0-0-0";
    }

    /**
     * Returns the product name of this Management API.
     *
     * @return Product name for the management API
     */
    public static String getProductName()
    {
        return "HADB Management API";
    }

    /**
     * Returns the Copyright of this Management API.
     *
     * @return Copyright notice for the management API
     */
    public static String getCopyright()
    {
        return "Copyright EXAMPLE CORPORATION";
    }

    public static void main(String arg[])
    {

        System.out.println(getProductName() + " Version " + getVersion());
        System.out.println();
        System.out.println(getCopyright());
    }

    /**
     * get the Metadata for a particular config attribute
     * Returns a ConfigAttributeMetadata.
     */
    public static ConfigAttributeMetadata
        getConfigAttributeMetadata(String attribute) {

        // Returns whatever ConfigAttributeMetadataImpl returns for the attribute name.
        return ConfigAttributeMetadataImpl.
            getConfigAttributeMetadata(attribute);
    }

    public static ConfigAttributeMetadata[]
        getConfigAttributeMetadata() {

        return ConfigAttributeMetadataImpl.
            getConfigAttributeMetadata();
    }
}
