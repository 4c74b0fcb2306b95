package com.sun.hadb.adminapi;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * This class provides a means of identifying non-specific HADB problems
 */
public class HADBException extends Exception {
    
    
    /**
     * You should always pass and error code from the list of
     * defined values.
     */
    protected HADBException(String message) {
        super(message);
        errorCode = HADB + BASE;
    }
    
    
    /**
     * You should always pass and error code from the list of
     * defined values.
     */
    protected HADBException(String message, Throwable cause) {
        super(message, cause);
        errorCode = HADB + BASE;
    }
    
    
    
    /**
     * You should always pass and error code from the list of
     * defined values.
     */
    HADBException(int errorCode, String message) {
        super(message);
        // Shifts the small constant into the range starting at BASE, e.g. DOMAIN_EXISTS 11 is
        // stored as 21511. Callers pass the unshifted constant.
        this.errorCode = errorCode + BASE;
    }
    
    
    
    /**
     * You should always pass and error code from the list of
     * defined values.
     */
    HADBException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode + BASE;
    }
    
    
    
    /** returns an error message from the exception - all HADB
     * exception should override this method, and prepend the
     * localized error message
     *
     * @return a message string
     */
    public String getMessage() {
        // Format is "HADB-E-<code>: <localized text> [<detail>]". For code 21511 that is
        // "HADB-E-21511: " plus the bundle text for DOMAIN_EXISTS, then the constructor message in
        // brackets.
        return getInternalMessage(errorCode) + " [" + super.getMessage() + "]";
    }
    
    
    
    /**
     * @return the errorcode
     */
    public int getErrorCode() {
        return errorCode;
    }
    
    
    
    /**
     * Loaded on the first message lookup and shared by all instances. If the bundle is missing it
     * stays null, and every later lookup tries to load it again.
     */
    private static ResourceBundle bundle = null;
    
    
    private static Logger logger=Logger.getLogger("com.sun.hadb.adminapi");
    
    private static void checkBundle() {
        if ( bundle == null) {
            try {
                bundle = ResourceBundle.getBundle("com.sun.hadb.adminapi.HADBException",
                        Locale.getDefault());
            } catch (MissingResourceException e) {
                // The failure is logged, not thrown, so messages fall back to the "HADB-E-<code>:
                // " prefix alone.
                logger.severe(e.getMessage());
            }
        }
        // With assertions enabled, a missing bundle fails here, before getInternalMessage reaches
        // its own null check.
        assert bundle != null;
    }
    
    
    
    private static String getInternalMessage(int errorcode) {
        String retstr = "HADB-E-" + errorcode + ": ";

        checkBundle();

        if (bundle == null) {
            return retstr;
        }
        
        // Undoes the BASE shift to index errorKeys. Any index outside the table is logged and
        // replaced by index 0, the UNKNOWN key.
        int arrayIndex = errorcode - BASE;
        if (arrayIndex < 0 || arrayIndex >= errorKeys.length) {
            logger.warning("errorcode out of range: " + errorcode);
            arrayIndex = 0;
        } 
        
        // ResourceBundle.getString throws MissingResourceException if the bundle lacks this key.
        return retstr + bundle.getString(errorKeys[arrayIndex]);
    }
    
    
    /**
     * Prints every code from BASE + 0 up with its localized message. This shows whether the bundle
     * covers each key.
     */
    public static void main(String[] args ) {
        for (int i = 0 ; i < errorKeys.length; i++) {
            System.out.println("" + (i + BASE) + " " + getInternalMessage(BASE + i));
        }
    }
    
    /**
     * Position i holds the key for the constant with value i (HADB = 1 is at index 1; index 0 is
     * UNKNOWN). A new code needs its key at the matching index and an entry in the bundle.
     * MESSAGE_NOT_IN_USE sits at index 53, which has no constant in this class.
     */
    private static final String [] errorKeys = {
        "UNKNOWN",
        "HADB",
        "AUTHENTICATION_FAILED",
        "BUNDLE_IN_USE_AT_MEMBER",
        "BUNDLE_NOT_COMPATIBLE",
        "BUNDLE_NOT_FOUND",
        "BUNDLE_NOT_REGISTERED_AT_HOST",
        "CONFIG_DELETED",
        "DATABASE_DELETED",
        "DATABASE_NAME_IN_USE",
        "DOMAIN_DELETED",
        "DOMAIN_EXISTS",
        "DOMAIN_MEMBER_DELETED",
        "HOST_INTERFACE_NOT_REGISTERED",
        "IPCRESOURCE_IN_USE",
        "ILLEGAL_ATTRIBUTE_COMBINATION",
        "INTERNAL_EXECUTION",
        "INVALID_CONFIGURATION_ATTRIBUTE_VALUE",
        "INVALID_DATABASE_STATE",
        "INVALID_DEVICE_NUMBER",
        "INVALID_NODE_STATE",
        "INVALID_NUMBER_OF_NODES",
        "INVALID_URL",
        "LOST_CONNECTION",
        "MA_IN_OTHER_DOMAIN",
        "MA_IS_RUNNING",
        "MA_NOT_READY",
        "MA_NOT_RUNNING",
        "MA_UNREACHABLE",
        "MEMBER_HAS_DATABASE",
        "MA",
        "ADMIN_API",
        "MULTICAST_FAILURE",
        "NO_AGENTS_REACHED",
        "NODE_COMMUNICATION",
        "NODE_START_FAILED",
        "NOT_CURRENT_OPERATION",
        "NOT_ENOUGH_SPACE_ON_DEVICE",
        "NOT_SAME_BUNDLE_AT_LOCATION",
        "NOT_SUPPORTED",
        "PATH_NOT_FOUND",
        "PERMISSION_DENIED",
        "PORT_IN_USE",
        "REPOSITORY_NOT_WRITABLE",
        "REPOSITORY_RECOVERY_TIMEOUT",
        "RESOURCE",
        "UTILITY_FAILED",
        "ATTRIBUTE_IS_STATIC",
        "INVALID_CONFIGURATION_ATTRIBUTE_KEY",
        "INVALID_CONFIGURATION_ATTRIBUTE_TYPE",
        "MIRROR_NODE_NOT_AVAILABLE",
        "BUNDLE_ALREADY_REGISTERED",
        "MEMBER_ALREADY_DISABLED",
        "MESSAGE_NOT_IN_USE",
    }; 
    
    
    /*
     * These error codes are used for throwing subclasses of
     * HADBException
     */
    /** Passed as an argument to HADBException's constructor
     * if no more a more specific errorcode applies */
    public final static int HADB = 1;
    
    /** Used by AuthenticationFailedException **/
    public final static int AUTHENTICATION_FAILED = 2;
    
    /** Used by BundleInUseAtMemberException **/
    public final static int BUNDLE_IN_USE_AT_MEMBER = 3;
    
    /** Used by BundleNotCompatibleException **/
    public final static int BUNDLE_NOT_COMPATIBLE = 4;
    
    /** Used by BundleNotFoundException **/
    public final static int BUNDLE_NOT_FOUND = 5;
    
    /** Used by BundleNotRegisteredAtHostException **/
    public final static int BUNDLE_NOT_REGISTERED_AT_HOST = 6;
    
    /**
     * This code is used to pass the information to
     * the user that the configuration that is being
     * referenced has already been removed from the system
     */
    public final static int CONFIG_DELETED = 7;
    
    /**
     * This error code is generated if the method requires
     * a database, but one cannot be found with the name provided
     * by the caller
     */
    public final static int DATABASE_DELETED = 8;
    
    /** Used by DatabaseNameInUseException **/
    public final static int DATABASE_NAME_IN_USE = 9;
    
    /**
     * This error code is generated if the method requires
     * a domain, but one cannot be found with the name provided
     * by the caller
     */
    public final static int DOMAIN_DELETED = 10;
    
    /** Used by DomainExistsException **/
    public final static int DOMAIN_EXISTS = 11;
    
    /**
     * This error code is generated if the method requires
     * a member, but one cannot be found with the name provided
     * by the caller
     */
    public final static int DOMAIN_MEMBER_DELETED = 12;
    
    /** Used by HostInterfaceNotRegisteredException **/
    public final static int HOST_INTERFACE_NOT_REGISTERED = 13;
    
    /** Used by IPCResourceInUseException **/
    public final static int IPCRESOURCE_IN_USE = 14;
    
    /** Used by IllegalAttributeCombinationException **/
    public final static int ILLEGAL_ATTRIBUTE_COMBINATION = 15;
    
    /**
     * This error code is generated when an unusual
     * programming error occurs
     */
    public final static int INTERNAL_EXECUTION = 16;
    
    /**
     * An attempt to set a configuration attribute to an illegal
     * value will cause any methods which configure databases
     * to throw this exception.
     */
    public final static int INVALID_CONFIGURATION_ATTRIBUTE_VALUE = 17;
    
    /** Used by InvalidDatabaseStateException **/
    public final static int INVALID_DATABASE_STATE = 18;
    
    /** Used by InvalidDeviceNumberException **/
    public final static int INVALID_DEVICE_NUMBER = 19;
    
    /** Used by InvalidNodeStateException **/
    public final static int INVALID_NODE_STATE = 20;
    
    /** Used by InvalidNumberOfNodesException **/
    public final static int INVALID_NUMBER_OF_NODES = 21;
    
    /** Used by InvalidURLException **/
    public final static int INVALID_URL = 22;
    
    /**
     * This error code is generated when a connection between the
     * admin client and the ma has been lost
     */
    public final static int LOST_CONNECTION = 23;
    
    /** Used by MAInOtherDomainException **/
    public final static int MA_IN_OTHER_DOMAIN = 24;
    
    /** Used by MAisRunningException **/
    public final static int MA_IS_RUNNING = 25;
    
    /** Used by MANotReadyException **/
    public final static int MA_NOT_READY = 26;
    
    /** Used by MANotRunningException **/
    public final static int MA_NOT_RUNNING = 27;
    
    /** Used by MAUnreachableException **/
    public final static int MA_UNREACHABLE = 28;
    
    /** Used by MemberHasDatabaseException **/
    public final static int MEMBER_HAS_DATABASE = 29;
    
    /** General MA Exception */
    public final static int MA = 30;
    
    /** An AdminAPI internal error occurred */
    public final static int ADMIN_API = 31;
    
    /** A multicast failure occurred (for internal use only **/
    public final static int MULTICAST_FAILURE = 32;
    
    /** No agents reached **/
    public final static int NO_AGENTS_REACHED = 33;
    
    /** View propagation of the node prompter failure message */
    public final static int NODE_COMMUNICATION = 34;
    
    /** Used by NodeStartFailedException **/
    public final static int NODE_START_FAILED = 35;
    
    /** Used by NotCurrentOperationException **/
    public final static int NOT_CURRENT_OPERATION = 36;
    
    /** Used by NotEnoughSpaceOnDeviceException **/
    public final static int NOT_ENOUGH_SPACE_ON_DEVICE= 37;
    
    /** NOT_SAME_BUNDLE_AT_LOCATION Used by NotSameBundleAtLocationException **/
    public final static int NOT_SAME_BUNDLE_AT_LOCATION= 38;
    
    /** Used by NotSupportedException **/
    public final static int NOT_SUPPORTED= 39;
    
    /** Used by PathNotFoundException **/
    public final static int PATH_NOT_FOUND= 40;
    
    /** Used by PermissionDeniedException **/
    public final static int PERMISSION_DENIED= 41;
    
    /** Used by PortInUseException **/
    public final static int PORT_IN_USE= 42;
    
    /** Used by RepositoryNotWritableException **/
    public final static int REPOSITORY_NOT_WRITABLE= 43;
    
    /** Used by RepositoryRecoveryTimeoutException **/
    public final static int REPOSITORY_RECOVERY_TIMEOUT= 44;
    
    /** Generic resource exception **/
    public final static int RESOURCE= 45;
    
    /** Used by UtilityFailedException **/
    public final static int UTILITY_FAILED= 46;
    
    /** Used by AttributeIsStaticException **/
    public final static int ATTRIBUTE_IS_STATIC = 47;
    
    /** Used by InvalidConfigurationAttributeKeyException **/
    public final static int INVALID_CONFIGURATION_ATTRIBUTE_KEY = 48;
    
    /** Used by InvalidConfigurationAttributeTypeException **/
    public final static int INVALID_CONFIGURATION_ATTRIBUTE_TYPE = 49;

    /** Used by MirrorNodeNotAvailableException **/
    public final static int MIRROR_NODE_NOT_AVAILABLE = 50;

    /** Used by BundleAlreadyRegisteredException **/
    public final static int BUNDLE_ALREADY_REGISTERED = 51;

    /** Used by MemberAlreadyDisabled **/
    public final static int MEMBER_ALREADY_DISABLED = 52;

    
    /** id of this error, see above error codes */
    private final int errorCode;
    
    
    /** maps the different HADB exception codes into another
     * range of values
     */
    private static final int BASE = 21500;
    
    static final long serialVersionUID = -2701174250854070677L;
    
}
