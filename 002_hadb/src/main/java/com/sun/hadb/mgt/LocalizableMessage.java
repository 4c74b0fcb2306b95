package com.sun.hadb.mgt;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * This class encapsulates a message key 
 * and a set of arguments or strings 
 * from which a localized strings can be constructed.
 */
public class LocalizableMessage
implements Serializable {
    static final long serialVersionUID = 8950396882575232722L;


    /**
     * Creates a message from a resource key and its format arguments.
     */
    public LocalizableMessage(
    String key, 
    Serializable... arguments) {
        this.key = key;
        // Arguments must be Serializable so that the message itself stays serializable.
        this.arguments = arguments;
    }


    /**
     * Gets the localized message from a ResourceBundle method argument.
     */
    public String getLocalizedMessage(ResourceBundle resourceBundle) {

        // A missing key throws MissingResourceException from ResourceBundle.
        String message = resourceBundle.getString(this.key);
        // With no arguments the text is returned unformatted, so MessageFormat does not process
        // any quotes or braces in it.
        if ((this.arguments == null) || (this.arguments.length == 0)) {
            return message;
        }

        return MessageFormat.format(message, (Object [])this.arguments);
    }


    /***
     * Gets the localization message where the localization is based
     * upon the default Locale for this process and
     * the ResourceBundle specified by the baseName method argument.
     * @param baseName a String specifying the base name of the
     * ResourceBundle
     * @return a String that can be displayed to the user.
     */
    public String getLocalizedMessage(String baseName) {

        // Uses the default Locale; a missing bundle throws MissingResourceException.
        ResourceBundle resourceBundle = ResourceBundle.getBundle(baseName);

        return getLocalizedMessage(resourceBundle);
    }


    private final String key;
    private final Serializable [] arguments;
}
