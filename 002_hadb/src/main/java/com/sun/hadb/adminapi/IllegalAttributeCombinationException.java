package com.sun.hadb.adminapi;

import java.util.Set;

/**
 * The IllegalAttributeCombinationException is thrown to indicate
 * that the attribute combination specified in the
 * {@link ManagementDomain#createDatabase} or
 * {@link Database#addNode} method is illegal.
 */
public class IllegalAttributeCombinationException extends AdminApiException {
    
    /**
     * Creates a new IllegalAttributeCombinationException
     */
    public IllegalAttributeCombinationException(Set<String> attributeKeys,
            Throwable cause) {
        // Stored code is 15 + 21500 = 21515.
        super(ILLEGAL_ATTRIBUTE_COMBINATION, "Illegal attribute combination",
                cause);
        // The set is stored as given, not copied, and the getter returns that same instance. From
        // the mapper it is a TreeSet, so the keys are sorted.
        this.attributeKeys = attributeKeys;
    }
    
    /**
     * Creates a new IllegalAttributeCombinationException
     */
    public IllegalAttributeCombinationException(Set<String> attributeKeys) {
        super(ILLEGAL_ATTRIBUTE_COMBINATION, 
                "Illegal attribute combination");
        this.attributeKeys = attributeKeys;
    }
    
    /**
     * Get the set of attribute keys which cannot be used together
     */
    public Set<String> getAttributeKeys() {
        return attributeKeys;
    }
    
    private final Set<String> attributeKeys;
    
    /** serial version uid */
    static final long serialVersionUID = -3048917892227690195L;
}
