package com.sun.hadb.mgt;

/**
 * The exception is thrown when one or more domain attributes are not in
 * the same state on all host agents participating in the database.
 */
public class AttributeNotHomogeneousException extends MgtException {

    static final long serialVersionUID = 3745460001055561561L;

    private String attrName;

    /**
     * Constructor for
     * an <code>AttributeNotHomogeneousException</code>
     * with attrName added to the exception error message
     * that is passed to the <code>MgtException</code> constructor.
     * @param attrName a String to be added to the exception error message
     * that is passed to the <code>MgtException</code> constructor.
     */
    public AttributeNotHomogeneousException(String attrName) {
	// The attribute name becomes the argument of message code 21044 in MgtException. It is also
	// kept separately so callers can read it without parsing the message.
	super(ATTRIBUTE_NOT_HOMOGENEOUS, attrName);
	this.attrName = attrName;
    }


    /**
     * Get the name of the attribute that is not homogeneous.
     * @return the name of the attribute  
     */ 
    public String
    getAttributeName() {
	return(this.attrName);
    }
}
