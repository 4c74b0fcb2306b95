/*
 * Defines the checked exception for management errors. Each error carries a numeric code from BASE
 * (21000) upward and a message looked up in a locale resource bundle. Every constructor passes its
 * code through getMessage, which loads the bundle on first use via checkBundle, turns the code
 * into an index into errorKeys and formats "HADB-E-<code>: <text>". The static bundle and logger
 * are shared by all instances and by the helpers getRangeString and getNeedAtLeastString. An
 * instance can also hold an argument string that is appended to its message, and a package-visible
 * flag recording that a rollback was done.
 */
package com.sun.hadb.mgt;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

public class MgtException extends Exception {
    static final long serialVersionUID = -8289618960820197907L;
    
    /**
     * Create a new MgtException with an error code.
     *
     * @param errcode the error code of this exception
     */
    public MgtException(int errcode) {
	// The message is resolved from the code before the field is set, because super must run first;
	// for code 21009 it reads "HADB-E-21009: " followed by the bundle text for
	// DATABASE_DOES_NOT_EXIST.
	super(getMessage(errcode));
	this.exceptionNumber = errcode;
    }
    
    /**
     * Create a new MgtException with an error code and an argument
     * string.
     *
     * @param errcode the error code of this exception
     * @param args is used to contain any argument values 
     */
    public MgtException(int errcode, String args) {
	// Arguments follow the code message after " : "; a null args is concatenated as the text
	// "null", while getArgs still returns null.
	super(getMessage(errcode) + " : " + args);
	this.args = args;
	this.exceptionNumber = errcode;
    }

    /**
     * Create a new MgtException with an error code and an
     * "inner exception".
     *
     * @param errcode the error code of this exception
     * @param t an "inner exception", the reason of this exception
     */
    public MgtException(int errcode, Throwable t) {
	// Keeps t as the cause, so getCause returns it and stack traces show it; args stays null in
	// this form.
	super(getMessage(errcode), t);
	this.exceptionNumber = errcode;
    }

    /**
     * Create a new MgtException with an error code, an
     * argument string, and an "inner exception".
     *
     * @param errcode the error code of this exception
     * @param args is used to contain any argument values 
     * @param t an "inner exception", the reason of this exception
     */
    public MgtException(int errcode, String args, Throwable t) {
	super(getMessage(errcode) + " : " + args, t);
	this.args = args;
	this.exceptionNumber = errcode;
    }

    /**
     * Get the argument string.  
     *
     * @return the argument string
     */
    public String getArgs() {
	return args;
    }
    
    /**
     * Get the error code.  
     *
     * @return the error code
     */
    public int getErrorCode() {
	return exceptionNumber;
    }
    
    /**
     * Reads the rollback flag, which is false until hasDoneRollback() is called on this instance;
     * only classes in this package can reach it.
     */
    boolean getDoneRollback() {
        return hasDoneRollback;
    }
    
    /**
     * Marks that a rollback was already done for this failure; nothing in this class clears the
     * flag again.
     */
    void hasDoneRollback() {
        hasDoneRollback = true;
    }
    
    /**
     * Holds the code exactly as passed to the constructor; getErrorCode returns it unchanged even
     * when it lies outside the table and the message fell back to the UNKNOWN text.
     */
    private int exceptionNumber;
    private String args = null;
    boolean hasDoneRollback = false;
    /**
     * Shared by all instances and loaded lazily; while the bundle cannot be found it stays null,
     * and every lookup then returns a fixed English fallback.
     */
    private static ResourceBundle bundle = null;
    private static Logger logger = Logger.getLogger("com.sun.hadb.mgt");

    /**
     * Loads the bundle for the default locale; when it is missing, the failure is logged as severe
     * and bundle stays null, so the load is tried again on every later call.
     */
    private static void checkBundle() {
	if (bundle == null) {
	    try {
		bundle = ResourceBundle.getBundle("com.sun.hadb.mgt.MgtException", 
						  Locale.getDefault());
	    } catch (MissingResourceException mre) {
		logger.severe(mre.getMessage());
	    }
	}
    }

    /**
     * Returns the bundle text for RANGE followed by ": ", or the literal "Range" with no separator
     * when no bundle is loaded; a missing key makes getString throw MissingResourceException.
     */
    public static String getRangeString() {
	checkBundle();
	if (bundle == null)
	    return "Range";
	else 
	    return bundle.getString("RANGE") + ": ";
    }

    /**
     * Follows the same pattern with the NEED_AT_LEAST key and a trailing space; the fallback "Need
     * at least" has no trailing space.
     */
    static String getNeedAtLeastString() {
	checkBundle();
	if (bundle == null)
	    return "Need at least";
	else 
	    return bundle.getString("NEED_AT_LEAST") + " ";
    }

    /**
     * Without a bundle this returns only "HADB-E-MGT", so the numeric code does not appear in the
     * message and is available only through getErrorCode.
     */
    private static String getMessage(int errorcode) {
	checkBundle();
	if (bundle == null) {
	    return "HADB-E-MGT";
	}
	// Offsets are relative to BASE, so code 21045 gives index 45, the FAILED_MA_CONNECT key.
	int arrayIndex = errorcode - BASE;
	// Codes below BASE or past the end of the table are logged as a warning and shown with the
	// UNKNOWN text, while the original code is still kept in the message prefix.
	if (arrayIndex < 0 || arrayIndex >= errorKeys.length) {
	    logger.warning("errorcode out of range: " + errorcode);
	    arrayIndex = 0;
	}

	// Produces, for example, "HADB-E-21002: " plus the bundle text for PROPERTY_NOT_SET; getString
	// throws MissingResourceException if the bundle lacks that key.
	return "HADB-E-" + errorcode + ": " +
	    bundle.getString(errorKeys[arrayIndex]);
    }

    /**
     * The key at index i is the bundle key for code BASE + i, so this order must match the
     * constants below; inserting or removing an entry here shifts the text of every later code.
     */
    private static final String[] errorKeys = {
	"UNKNOWN", 
	"INTERNAL",	
	"PROPERTY_NOT_SET", 
	"NOT_IMPLEMENTED",
	"DATA_NODES_MUST_BE_ADDED_IN_PAIRS", 
        "UNKNOWN_CONFIGURATION_KEY",
	"INVALID_CONFIG_VALUE",
        "INVALID_ROLE",
	"DATABASE_EXISTS",
	"DATABASE_DOES_NOT_EXIST",
        "INVALID_STATE_FOR_ADD_NODES_PROCEDURE",
	"NO_ACTIVE_NODES_ADDED",
        "NODE_INFORMATION_UNAVAILABLE", 
	"DATA_DEVICES_NOT_CONFIGURED", 
        "INCONSISTENT_NUMBER_OF_NODES", 
        "INVALID_PROCESS_VALUE",
	"INVALID_SERVICE_VALUE",
	"INVALID_DEVICE_MODE",
	"INVALID_NODE_INFORMATION",
	"INVALID_ENVIRONMENT_INFORMATION",
	"INVALID_VERSION_INFORMATION",
	"INVALID_DEVICE_INFORMATION",
        "CLADM_EXCEPTION",
        "CLADM_INVOCATION_EXCEPTION",
        "CLUMA_TIMED_OUT",
	"TOO_MANY_SERVICES",
	"FAILED_RESCANCONFIG",
	"PERMISSION_DENIED",
	"NO_SUCH_FILE_OR_DIR",
        "HOST_UNREACHABLE",
	"NODE_DOES_NOT_EXIST",
	"RECONFIGURATION_FAILED",
	"INVALID_STATE_FOR_RECONFIGURATION",
	"CONFIG_VALUE_NOT_AVAILABLE",
	"ATTRIBUTE_IS_STATIC",
	"DATA_DEVICES_TOO_SMALL", 
        "STARTNODE_FAILED",
        "INVALID_NODE_STATE_FOR_OPERATION",
        "INVALID_MANAGEMENT_PROTOCOL",
        "INVALID_START_LEVEL",
        "INVALID_ENTRY_IN_CFG",
        "INVALID_DEVICE_NUMBER",
        "LOCALHOST_NOT_ALLOWED",
        "ILLEGAL_NUMBER_OF_INTERFACES",
        "ATTRIBUTE_NOT_HOMOGENOUS",
        "FAILED_MA_CONNECT",
        "BUNDLE_NOT_FOUND",	
        "INVALID_DATABASE_STATE",
        "LOST_CONNECTION",
        "ERROR_INVOKING_UTILITY",
        "SESSION_ID_IN_USE",
        "FILE_ALREADY_EXISTS",
        "COULD_NOT_RENAME_FILE",
        "COULD_NOT_DELETE_FILE",
        "SYSTEM_RESOURCE_UNAVAILABLE",
        "PORT_ADDRESS_IN_USE",
        "PORTBASE_OVERLOAD",
        "HOST_NOT_REGISTERED",
        "BUNDLE_EXISTS",
        "DIFFERENT_DOMAIN",
        "DOMAIN_ADD_AND_REMOVE",
        "DOMAIN_NOT_COMPLETE",
        "CANNOT_CONNECT", 
        "IO_EXCEPTION", 
        "INVALID_MA_URL",
        "HOST_IS_NOT_IN_VIEW", 
        "HOSTINTERFACE_NOT_REGISTERED", 
        "AGENT_NOT_READY", 
        "AGENTS_NOT_AVAILABLE_FOR_DBMANAGEMENT",
        "REPOSITORY_NOT_WRITEABLE", 
	"OPERATION_DID_NOT_COMPLETE",
	"BUNDLE_IS_IN_USE",
	"SHARED_MEMORY_GET_FAILED",
	"NOT_ENOUGH_DISK_SPACE_ON_DEVICE",
	"MIRROR_NODE_NOT_AVAILABLE",
	"DATABASE_IS_TO_BE_DELETED",
	"DATABASE_IS_TO_BE_STOPPED", 
	"VERSION_INCOMPATIBLE_WITH_AGENT",
	"VERSION_INCOMPATIBLE_WITH_BUNDLE",
	"INVALID_ADMIN_PASSWORD",
	"NO_SUCH_USER",
	"AGENT_REQUIRES_PASSWORD",
	"FAILED_MA_URL_CONNECT",
	"UTILITY_HANGS",
	"AGENT_UNAVAILABLE",
	"DEFINEDOMAIN_HANG",
	"AMBIGUOUS_INTERFACE_SPECIFICATION",
	"INTERFACES_ON_DIFFERENT_HOSTS",
	"ATTRIBUTES_CO_DEPENDENT",
	"CFGVAR_READ_ONLY",
	"BUNDLE_INCOMPATIBLE_WITH_AGENT",
	"MULTICAST_TEST_FAILURE",
	"MESSAGE_NOT_IN_USE"
    };

    /**
     * Lowest error code; getMessage subtracts it to index errorKeys, and main adds it back.
     */
    private static final int BASE = 21000; 
    public static final int UNKNOWN = BASE + 0; 
    public static final int INTERNAL = BASE + 1;	
    public static final int PROPERTY_NOT_SET = BASE + 2; 
    public static final int NOT_IMPLEMENTED = BASE + 3; 
    public static final int DATA_NODES_MUST_BE_ADDED_IN_PAIRS = BASE + 4;
    public static final int UNKNOWN_CONFIGURATION_KEY = BASE + 5;
    public static final int INVALID_CONFIG_VALUE = BASE + 6;
    public static final int INVALID_ROLE = BASE + 7;
    public static final int DATABASE_EXISTS = BASE + 8;
    public static final int DATABASE_DOES_NOT_EXIST = BASE + 9;
    public static final int INVALID_STATE_FOR_ADD_NODES_PROCEDURE = 
	BASE + 10;
    public static final int NO_ACTIVE_NODES_ADDED = BASE + 11;
    public static final int NODE_INFORMATION_UNAVAILABLE = BASE + 12; 
    public static final int DATA_DEVICES_NOT_CONFIGURED = BASE + 13; 
    public static final int INCONSISTENT_NUMBER_OF_NODES = BASE + 14; 
    public static final int INVALID_PROCESS_VALUE = BASE + 15; 
    public static final int INVALID_SERVICE_VALUE = BASE + 16; 
    public static final int INVALID_DEVICE_MODE = BASE + 17; 
    public static final int INVALID_NODE_INFORMATION = BASE + 18; 
    public static final int INVALID_ENVIRONMENT_INFORMATION = BASE + 19; 
    public static final int INVALID_VERSION_INFORMATION = BASE + 20; 
    public static final int INVALID_DEVICE_INFORMATION = BASE + 21; 
    public static final int CLADM_EXCEPTION = BASE + 22; 
    public static final int CLADM_INVOCATION_EXCEPTION = BASE + 23; 
    public static final int CLUMA_TIMED_OUT = BASE + 24; 
    public static final int TOO_MANY_SERVICES = BASE + 25;  
    public static final int FAILED_RESCANCONFIG = BASE + 26;  
    public static final int PERMISSION_DENIED = BASE + 27;	
    public static final int NO_SUCH_FILE_OR_DIR = BASE + 28;	
    public static final int HOST_UNREACHABLE = BASE + 29;
    public static final int NODE_DOES_NOT_EXIST = BASE + 30;	
    public static final int RECONFIGURATION_FAILED = BASE + 31;	
    public static final int INVALID_STATE_FOR_RECONFIGURATION = BASE + 32;	
    public static final int CONFIG_VALUE_NOT_AVAILABLE = BASE + 33;	
    public static final int ATTRIBUTE_IS_STATIC = BASE + 34; 
    public static final int DATA_DEVICES_TOO_SMALL = BASE + 35; 
    public static final int STARTNODE_FAILED = BASE + 36; 
    public static final int INVALID_NODE_STATE_FOR_OPERATION = BASE + 37; 
    public static final int INVALID_MANAGEMENT_PROTOCOL = BASE + 38; 
    public static final int INVALID_START_LEVEL = BASE + 39; 
    public static final int INVALID_ENTRY_IN_CFG = BASE + 40; 
    public static final int INVALID_DEVICE_NUMBER = BASE + 41; 
    public static final int LOCALHOST_NOT_ALLOWED = BASE + 42; 
    public static final int ILLEGAL_NUMBER_OF_INTERFACES = BASE + 43; 
    public static final int ATTRIBUTE_NOT_HOMOGENEOUS = BASE + 44; 
    public static final int FAILED_MA_CONNECT = BASE + 45; 
    public static final int BUNDLE_NOT_FOUND = BASE + 46; 
    public static final int INVALID_DATABASE_STATE = BASE + 47; 
    public static final int LOST_CONNECTION = BASE + 48; 
    public static final int ERROR_INVOKING_UTILITY = BASE + 49; 
    public static final int SESSION_ID_IN_USE = BASE + 50; 
    public static final int FILE_ALREADY_EXISTS = BASE + 51; 
    public static final int COULD_NOT_RENAME_FILE = BASE + 52; 
    public static final int COULD_NOT_DELETE_FILE = BASE + 53; 
    public static final int SYSTEM_RESOURCE_UNAVAILABLE = BASE + 54; 
    public static final int PORT_ADDRESS_IN_USE = BASE + 55; 
    public static final int PORTBASE_OVERLOAD = BASE + 56; 
    public static final int HOST_NOT_REGISTERED = BASE + 57; 
    public static final int BUNDLE_EXISTS = BASE + 58; 
    public static final int DIFFERENT_DOMAIN = BASE + 59; 
    public static final int DOMAIN_ADD_AND_REMOVE  = BASE + 60; 
    public static final int DOMAIN_NOT_COMPLETE = BASE + 61; 
    public static final int CANNOT_CONNECT = BASE + 62; 
    public static final int IO_EXCEPTION = BASE + 63; 
    public static final int INVALID_MA_URL = BASE + 64; 
    public static final int HOST_IS_NOT_IN_VIEW = BASE + 65; 
    public static final int HOSTINTERFACE_NOT_REGISTERED = BASE + 66; 
    public static final int AGENT_NOT_READY = BASE + 67; 
    public static final int AGENTS_NOT_AVAILABLE_FOR_DBMANAGEMENT = BASE + 68; 
    public static final int REPOSITORY_NOT_WRITEABLE = BASE + 69; 
    public static final int OPERATION_DID_NOT_COMPLETE = BASE + 70; 
    public static final int BUNDLE_IS_IN_USE = BASE + 71; 
    public static final int SHARED_MEMORY_GET_FAILED = BASE + 72; 
    public static final int NOT_ENOUGH_DISK_SPACE_ON_DEVICE = BASE + 73; 
    public static final int MIRROR_NODE_NOT_AVAILABLE = BASE + 74; 
    public static final int DATABASE_IS_TO_BE_DELETED = BASE + 75; 
    public static final int DATABASE_IS_TO_BE_STOPPED = BASE + 76;
    public static final int VERSION_INCOMPATIBLE_WITH_AGENT = BASE + 77; 
    public static final int VERSION_INCOMPATIBLE_WITH_BUNDLE = BASE + 78; 
    public static final int INVALID_ADMIN_PASSWORD = BASE + 79; 
    public static final int NO_SUCH_USER = BASE + 80; 
    public static final int AGENT_REQUIRES_PASSWORD = BASE + 81; 
    public static final int FAILED_MA_URL_CONNECT = BASE + 82; 
    public static final int UTILITY_HANGS = BASE + 83; 
    public static final int AGENT_UNAVAILABLE = BASE + 84; 
    public static final int DEFINEDOMAIN_HANG = BASE + 85; 
    public static final int AMBIGUOUS_INTERFACE_SPECIFICATION = BASE + 86;
    public static final int INTERFACES_ON_DIFFERENT_HOSTS = BASE + 87; 
    public static final int ATTRIBUTES_CO_DEPENDENT = BASE + 88; 
    public static final int CFGVAR_READ_ONLY = BASE + 89; 
    public static final int BUNDLE_INCOMPATIBLE_WITH_AGENT = BASE + 90; 
    public static final int MULTICAST_TEST_FAILURE = BASE + 91; 
    /**
     * At 22000 this code lies beyond BASE + errorKeys.length, so getMessage shows it with the
     * UNKNOWN text; the MESSAGE_NOT_IN_USE key sits at index 92 and is reached by code 21092.
     */
    public static final int MESSAGE_NOT_IN_USE = 22000;  

    /**
     * Prints every code from 21000 to 21092 with its resolved message, one per line, listing the
     * whole table as the current bundle renders it.
     */
    public static void main(String[] args) {
	for (int i = 0; i < errorKeys.length; i++) {
	    System.out.println("" + (i + BASE) + " " + getMessage(i + BASE));
	}
    }
}
