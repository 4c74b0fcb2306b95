/*
 * Holds the status part of an RPC reply, either decoded by read or built by fill from a numeric
 * reply code. A main status of 0 means success, and nothing more follows it in the buffer. Only a
 * nonzero status is followed by severity, I/O status, SQL state and two length-prefixed texts.
 * RPCResult takes the message and I/O text from here to build its exception.
 */
package com.sun.hadb.comm;

/** 
 * Status structure.
 *
 * This is internal ASP-RPC protocol interface class.
 */
public class RPCStatus
{
    private static final int SQL_CODE_LEN = 5;
    public static final int SEV_FIRST = 0;
    public static final int SEV_SUCCESS = 1;
    public static final int SEV_WARNING = 2;
    public static final int SEV_ERROR = 3;
    public static final int SEV_SYSTEMERR = 4;
    public static final int SEV_INTERNERR = 5;

    /* Error reporting data structures */
    private long main_status;        /* No error == 0 */
    private long severity;
    private long iostat;

    private RPCChar sqlstate = new RPCChar(SQL_CODE_LEN);

    // Generated text in Success and Error Cases
    private long msglength;             /* counts the number of */
    private RPCChar msgtext;          /* characters */

    // Server IOS output, filled in Error Cases ...
    private long ioslength;
    private RPCChar iostext; 

    public RPCStatus() {}

    public void read(MessageBuffer buffer) {
        main_status = RPCChannel.getInt(buffer);

        // With main_status 0, the other fields keep their earlier values. On a fresh object,
        // msgtext and iostext stay null.
        if (main_status != 0) {
            severity = RPCChannel.getInt(buffer);
            iostat = RPCChannel.getInt(buffer);
            sqlstate.read(buffer);

            // Each text is preceded by its own length, which sizes the RPCChar before the text is
            // read.
            msglength = RPCChannel.getInt(buffer);
            msgtext = new RPCChar((int)msglength);
            msgtext.read(buffer);

            ioslength = RPCChannel.getInt(buffer);
            iostext = new RPCChar((int)ioslength);
            iostext.read(buffer);
        } 
    }

    public boolean isError() {
  	// Severity 3 or above (SEV_ERROR, SEV_SYSTEMERR or SEV_INTERNERR) counts as an error. A
  	// warning with a nonzero main status does not.
  	if ((getMainStatus() != 0) && (getSeverity() >= 3)) {
	    return true;
  	} else {
	    return false;
        }
    }

    public long getMainStatus() { 
        return main_status;
    }

    public  long getSeverity() { 
        return severity; 
    }

    public long getIOStatus() { 
        return iostat;
    }

    public String getSQLState() { 
        return sqlstate.getValue();
    }

    public String getErrorMessage() { 
        return msgtext.getValue();
    }

    public String getIOSText() {  
        return iostext.getValue(); 
    }

    public  String toString() {
	return "RPCStatus=" +
	    Long.toHexString(getMainStatus()) +
	    " sev=" + Long.toHexString(getSeverity()) +
	    ((msgtext != null) ?
	    (" msg=" + msgtext.getValue()) : "");
    }


    /**
     * For err 5, main status becomes 5, isError is true, getIOStatus is 0, and the I/O text
     * carries the code 5.
     */
    public void fill(long err) {
        main_status = err;
        severity = SEV_ERROR;
        iostat = 0;

	sqlstate = new RPCChar(SQL_CODE_LEN);
	sqlstate.setValue("\0");

	msglength = 0;
	msgtext = new RPCChar(9);
	msgtext.setValue("RPC_ERROR");

	ioslength = 0;
	iostext = new RPCChar(25);
	iostext.setValue("Errorcode (" + err + ")");
    }
    

}
