/*
 * Defines the driver's SQLException type and the table that turns a small error index into a
 * SQLState, a localized message and a vendor error code. The int constants are indexes into
 * errtable, so each constant's value must match the position of its row. Constructors taking an
 * index build the message from a resource bundle and set the vendor code to BASE plus the index,
 * while the RPCStatus and CommException constructors copy state, message and code from those
 * objects. The static toWarning helpers turn the same inputs into SQLWarning objects, and
 * listExceptions prints every row of the table.
 */
package com.sun.hadb.jdbc;

import com.sun.hadb.comm.CommException;
import com.sun.hadb.comm.RPCStatus;

import java.io.PrintStream;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Represents an exception in the HADB jdbc driver.
 Objects of this class has a sql state and an error code among other features
 defined in java.sql.SQLException
 */
public class DbException extends SQLException {
	/**
	 * Offset added to an error index to form the vendor error code, so TYPE_MISMATCH (5) is
	 * reported as 20005.
	 */
	private static final int BASE = 20000;

	/**
	 * Each value is the row of errtable that describes it; adding a constant means adding a row at
	 * the same position.
	 */
	public static final int NOT_USED = 0;
	public static final int INTERNAL = 1;
	public static final int NOT_IMPLEMENTED = 2;
	public static final int ILLEGAL_ISOLATION = 3;
	public static final int CON_CLOSED = 4;
	public static final int TYPE_MISMATCH = 5;
	public static final int INVALID_CHAR_FOR_CAST = 6;
	public static final int TRUNCATED_READ = 7;
	public static final int NUMERIC_VALUE_OUT_OF_RANGE = 8;
	public static final int ILLEGAL_ON_FORWARD_ONLY = 9;
	public static final int PARAMETER_NOT_NULLABLE = 10;
	public static final int INVALID_ROW = 11;
	public static final int RESULT_SET_IS_CLOSED = 12;
	public static final int ILL_COL_INDEX = 13;
	public static final int ILL_PAR_INDEX = 14;
	public static final int UNKNOWN_DATATYPE = 15;
	public static final int FIND_COLUMN_FAILED = 16;
	public static final int DATETIME_FIELD_OVERFLOW = 17;
	public static final int INVALID_URL = 18;
	public static final int INVALID_USE_OF_NULL = 19;
	public static final int INVALID_RESULT_SET_TYPE = 20;
	public static final int ARGUMENT_NOT_ALLOWED = 21;
	public static final int INVALID_CONCURRENCY = 22;
	public static final int ILL_ISL_CODE = 23;
	public static final int STM_NOT_UPDATE = 24;
	public static final int STM_NOT_QUERY = 25;
	public static final int STM_HAS_PARAM = 26;
	public static final int ILL_MAX_FLD_SIZE = 27;
	public static final int ILL_MAX_ROWS = 28;
	public static final int ILL_TIMEOUT = 29;
	public static final int STM_IS_CLOSED = 30;
	public static final int BAD_NUMBER = 31;
	public static final int STRING_DATA_TRUNCATION_ERROR = 32;
	public static final int INVALID_DATETIME_FORMAT = 33;
	public static final int INTERVAL_FIELD_OVERFLOW = 34;
	public static final int UNSUPPORTED_ENCODING = 35;
	public static final int FETCH_FORWARD = 36;
	public static final int ILLEGAL_FETCH_SIZE = 37;
	public static final int ILLEGAL_FETCH_DIRECTION = 38;
	public static final int FETCH_SIZE_LARGER_THAN_MAXROWS = 39;
	public static final int NO_PARAMETERS = 40;
	public static final int PAR_NOT_SET = 41;
	public static final int NO_BATCH = 42;
	public static final int SIIA_UNSUPPORTED = 43;
	public static final int NO_USERNAME = 44;
	public static final int NO_PASSWORD = 45;
	public static final int NO_HOSTLIST = 46;
	public static final int NO_CPDS = 47;
	public static final int DSERROR = 48;
	public static final int BATCHED_NOT_ADDED = 49; // 23015
	public static final int STM_IS_BATCH = 50;
	public static final int HOST_NOT_FOUND = 51;
	public static final int HOLDABILITY_NOT_SUPPORTED = 52;
	public static final int SAVEPOINTS_NOT_SUPPORTED = 53;
	public static final int NOSUCHTABLE = 54;
	public static final int NO_BATCH_WITH_LOB = 55;
	public static final int INVALID_CAST_FOR_LOB = 56;
	public static final int OPERATION_NOT_SUPPORTED = 57;
	public static final int LOB_TOO_LARGE = 58;
	public static final int INCONSISTENT_LOB_SIZE = 59;
	public static final int LOB_INVALID_CON_STATE = 60;
	public static final int INV_TRANS_STATE_ACTIVE = 61;
	public static final int INVALID_CURSOR_STATE = 62;


	/**
	 * Each row is a five-character SQLState, one space, then the key looked up in the message
	 * bundle, for example "2200G TYPE_MISMATCH" gives state 2200G and key TYPE_MISMATCH.
	 */
	private static final String[] errtable = {
		"HY000 "+"NOT_USED",
		"HY000 "+"INTERNAL",
		"HYC00 "+"NOT_IMPLEMENTED",
		"HY096 "+"ILLEGAL_ISOLATION",
		"08003 "+"CON_CLOSED",
		"2200G "+"TYPE_MISMATCH",
		"22018 "+"INVALID_CHAR_FOR_CAST",
		"01S07 "+"TRUNCATED_READ",
		"22003 "+"NUMERIC_VALUE_OUT_OF_RANGE",
		"HY109 "+"ILLEGAL_ON_FORWARD_ONLY",
		"23000 "+"PARAMETER_NOT_NULLABLE",
		"24000 "+"INVALID_ROW",
		"HY010 "+"RESULT_SET_IS_CLOSED",
		"07009 "+"ILL_COL_INDEX",
		"07009 "+"ILL_PAR_INDEX",
		"0A000 "+"UNKNOWN_DATATYPE",
		"07009 "+"FIND_COLUMN_FAILED",
		"22008 "+"DATETIME_FIELD_OVERFLOW",
		"HY000 "+"INVALID_URL",
		"HY009 "+"INVALID_USE_OF_NULL",
		"HY000 "+"INVALID_RESULT_SET_TYPE",
		"22023 "+"ARGUMENT_NOT_ALLOWED",
		"HY000 "+"INVALID_CONCURRENCY",
		"HY000 "+"ILL_ISL_CODE",
		"HY000 "+"STM_NOT_UPDATE",
		"HY000 "+"STM_NOT_QUERY",
		"HY000 "+"STM_HAS_PARAM",
		"HY024 "+"ILL_MAX_FLD_SIZE",
		"HY024 "+"ILL_MAX_ROWS",
		"HY024 "+"ILL_TIMEOUT",
		"HY010 "+"STM_IS_CLOSED",
		"22018 "+"BAD_NUMBER",
		"22001 "+"STRING_DATA_TRUNCATION_ERROR",
		"22007 "+"INVALID_DATETIME_FORMAT",
		"22015 "+"INTERVAL_FIELD_OVERFLOW",
		"HY000 "+"UNSUPPORTED_ENCODING",
		"HY000 "+"FETCH_FORWARD",
		"HY000 "+"ILLEGAL_FETCH_SIZE",
		"HY000 "+"ILLEGAL_FETCH_DIRECTION",
		"HY000 "+"FETCH_SIZE_LARGER_THAN_MAXROWS",
		"23010 "+"NO_PARAMETERS",
		"23020 "+"PAR_NOT_SET",
		"HY000 "+"NO_BATCH",
		"HY000 "+"SIIA_UNSUPPORTED",
		"HY000 "+"NO_USERNAME",
		"HY000 "+"NO_PASSWORD",
		"HY000 "+"NO_HOSTLIST",
		"HY000 "+"NO_CPDS",
		"HY000 "+"DSERROR",
		"23015 "+"BATCHED_NOT_ADDED",
		"HY000 "+"STM_IS_BATCH",
		"HY000 "+"HOST_NOT_FOUND",
		"HY000 "+"HOLDABILITY_NOT_SUPPORTED",
		"HY000 "+"SAVEPOINTS_NOT_SUPPORTED",
		"HY000 "+"NOSUCHTABLE",
		"HY000 "+"NO_BATCH_WITH_LOB",
		"HY000 "+"INVALID_CAST_FOR_LOB",
		"HY000 "+"OPERATION_NOT_SUPPORTED",
		"HY000 "+"LOB_TOO_LARGE",
		"HY000 "+"INCONSISTENT_LOB_SIZE",
		"HY000 "+"LOB_INVALID_CON_STATE",
		"25001 "+"INV_TRANS_STATE_ACTIVE",
		"24000 "+"INVALID_CURSOR_STATE",       
		"HY000 "+"UNUSED"
	};

	// SQLState for "driver internal error"
	private static final String TECHRA_CODE = errtable[INTERNAL].substring(0,5);

    /**
     * Looks up the localized text for row i; i must lie within errtable or the array access throws
     * before any message is built.
     */
    private static String errorMessage(int i) {
		String msg = errtable[i].substring(6);
		String message = null;
		ResourceBundle bundle = null;
		try {
			// The bundle for the default locale is tried first, and only if that fails the base
			// bundle without a locale.
			bundle = ResourceBundle.getBundle("com.sun.hadb.jdbc.DbException", Locale.getDefault());
		} catch (MissingResourceException e) {
			try {
				bundle = ResourceBundle.getBundle("com.sun.hadb.jdbc.DbException");
			} catch (MissingResourceException ex) {
			}
		}
		// If neither lookup found a bundle the caller still gets a fixed English message instead
		// of an exception.
		if (bundle == null)
			message = "Unknown error. Could not load message string table";
		else
			message = bundle.getString(errtable[i].substring(6));
		return message;				
    }

    /**
     * Characters 0 to 4 of the row are the SQLState; the message key starts at 6, after the
     * separating space.
     */
    private static String sqlCode(int i) {
		return errtable[i].substring(0,5);
    }

    /** Creates a DbException.
	 @param errno The error index
     */
    public DbException(int errno) {
		// For DbException(TYPE_MISMATCH) this gives the bundle text for TYPE_MISMATCH, state
		// "2200G" and error code 20005.
		super(errorMessage(errno), sqlCode(errno), BASE+errno);
    }
    
 
	/** Creates a DbException.
	 @param errno The error index
	 @param e associated	exception
	 */
    public DbException(int errno, Exception e) {
		// The cause's toString is appended to the text and the cause is also attached, so it is
		// visible both in the message and through getCause.
		super(errorMessage(errno) + ": " + e.toString(), sqlCode(errno), BASE+errno);
		initCause(e);
    } 
    
    /** Creates a DbException.
	 @param errno The error index
	 @param msg associated message. Normally a translation of sql code like "foo was null".
    */
	public DbException(int errno, String msg) {
		super(errorMessage(errno) + ": " + msg, sqlCode(errno), BASE+errno);
	}

    /** Creates a DbException.
	 @param errno The error index
	 @param msg associated message.  Normally a translation of sql code like "foo was null".
	 @param e associated	exception
    */
	public DbException(int errno, String msg, Exception e) {
		// Message layout is "bundle text: msg: cause", as used by DateColumn for rejected date
		// strings.
		super(errorMessage(errno) + ": " + msg + ": " + e.toString(),
			  sqlCode(errno), BASE+errno);
		initCause(e);
	}

	/**
	 * Message, SQLState and code come from the server status; the main status is narrowed from its
	 * wider type to int.
	 */
	public DbException(RPCStatus rpc_status) {
		super(rpc_status.getErrorMessage(), rpc_status.getSQLState(),
			  (int)rpc_status.getMainStatus());
	}

	/**
	 * Reuses the communication exception's own state and code rather than a row of errtable.
	 */
	public DbException(CommException e) {
		super(e.getMessage(), e.getSQLState(), e.getErrorCode());
		initCause(e);
	}

	/**
	 * Unwraps one level: if e was caused by a DbException its message is reused, otherwise the
	 * INTERNAL message is used.
	 */
	private static String getCauseMsg(Exception e) {
		if (e.getCause() != null && (e.getCause() instanceof DbException))
			return e.getCause().getMessage();
		else
			return errorMessage(INTERNAL);
	}
    
	private static String getCauseSql(Exception e) {
		if (e.getCause() != null && (e.getCause() instanceof DbException))
			return ((DbException)e.getCause()).getSQLState();
		else
			return sqlCode(INTERNAL);
	}

	private static int getCauseCode(Exception e) {
		if (e.getCause() != null && (e.getCause() instanceof DbException))
			return ((DbException)e.getCause()).getErrorCode();
		else
			return BASE+INTERNAL;
	}

	/**
	 * The three helpers together copy message, state and code from a DbException cause, so a
	 * wrapped CON_CLOSED still reports 08003 and 20004; any other exception is reported as
	 * INTERNAL (HY000, 20001).
	 */
	public DbException(Exception e) {
		super(getCauseMsg(e), getCauseSql(e), getCauseCode(e));
		initCause(e);
	} 
	
	/**
	 * Takes its message, state and code from the status, while the CommException is kept only as
	 * the cause.
	 */
	public DbException(RPCStatus rpc_status, CommException e) {
		super(rpc_status.getErrorMessage(), rpc_status.getSQLState(),
			  (int)rpc_status.getMainStatus());
		initCause(e);
	}

	static SQLWarning toWarning(SQLException ex) {
		return new SQLWarning(ex.getMessage(), ex.getSQLState(), ex.getErrorCode());
	}

	static SQLWarning toWarning(RPCStatus status) {
		// A warning is produced only for a status that is an error with severity 2; every other
		// status gives null, so callers must check the result.
		if (status.isError() && status.getSeverity() == 2)
			return new
				SQLWarning(status.getErrorMessage(), status.getSQLState(),
						   (int)status.getMainStatus());
		else
			return null;
	}
   
    static SQLWarning toWarning(int errno) {
		return new SQLWarning(errorMessage(errno), sqlCode(errno), BASE+errno);
    }

	static SQLWarning toWarning(int errno, String msg) {
		return new SQLWarning(errorMessage(errno) + ": " + msg, sqlCode(errno), BASE+errno);
    }

	/**
	 * Prints one line per errtable row as code, state and message, then delegates to CommException
	 * for the communication layer's list.
	 */
	static void listExceptions(PrintStream out) {
		out.println("JDBC Driver Exceptions:");
		// Iterates the whole table, including the final UNUSED row, so the bundle is looked up for
		// every key.
		for (int i = 0; i < errtable.length; i++)
			out.println("" + (BASE+i) + ": " + sqlCode(i) + " : " + 
						errorMessage(i));

		out.println("\nCommunication Layer Exceptions:");
		CommException.listExceptions(out);
	}
}
