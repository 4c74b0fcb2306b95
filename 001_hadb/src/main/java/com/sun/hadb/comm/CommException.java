/*
 * Carries a comm error as a small code from 0 to 25 that indexes errtable. Each table entry packs
 * a five-character state code, a space and a key into the com.sun.hadb.comm.CommException resource
 * bundle. The message joins the localized text for that key, the code plus BASE and optional
 * detail text. A code outside the table makes the constructors fail with
 * ArrayIndexOutOfBoundsException.
 */
package com.sun.hadb.comm;

import java.io.PrintStream;
import java.util.Locale;
import java.util.ResourceBundle;

public class CommException extends Exception {

    /**
     * Added to every code that is reported: QUERY_TOO_LONG (10) shows as 25010.
     */
    private static final int BASE = 25000;

    public static final int NOT_USED = 0;
    public static final int INTERNAL = 1;
    public static final int NOT_IMPLEMENTED = 2;
    public static final int UNKNOWN_HOST = 3;
    public static final int SOCKET_SEND_FAILED = 4;
    public static final int RPC_CLOSED = 5;
    public static final int RPC_NOT_RUNNING = 6;
    public static final int RPC_ERROR = 7;
    public static final int QUERY_NOT_PREPARED = 8;
    public static final int QUERY_ALREADY_PREPARED = 9;
    public static final int QUERY_TOO_LONG = 10;
    public static final int DIALOG_OVERFLOW = 11;
    public static final int RPC_CONN_FAILED = 12;
    public static final int RPC_EXEC_FAILED = 13;
    public static final int DIALOG_ALREADY_EXISTS = 14;
    public static final int DIALOG_ILLEGAL_OPERATION = 15;
    public static final int DIALOG_ILLEGAL_STATE = 16;
    public static final int SEP_NO_CONNECTION = 17;
    public static final int SEP_LOST_CONNECTION = 18;
    public static final int QUERY_TIMED_OUT = 19;
    public static final int RPC_VERSION = 20;
    public static final int DB_CLOSED = 21;
    public static final int TRANSACTION_ROLLED_BACK = 22;
    public static final int STMT_CLOSED = 23;
    public static final int OP_INTERRUPT = 24;
    public static final int LAST_ERROR = 25;

    /**
     * Position is the error code, so entries must stay in the same order as the constants; sqlCode
     * and getErrorKey rely on the fixed split at characters 5 and 6.
     */
    private static final String[] errtable = {
            "HY000 NOT_USED", // 0
            "HY000 INTERNAL", // 1
            "HY000 NOT_IMPLEMENTED", // 2
            "HY000 UNKNOWN_HOST", // 3
            "HY000 SOCKET_SEND_FAILED", // 4
            "HY000 RPC_CLOSED", // 5
            "HY000 RPC_NOT_RUNNING", // 6
            "HY000 RPC_ERROR", // 7
            "HY010 QUERY_NOT_PREPARED", // 8
            "HY010 QUERY_ALREADY_PREPARED", // 9
            "22001 QUERY_TOO_LONG", // 10
            "08006 DIALOG_OVERFLOW", // 11
            "08001 RPC_CONN_FAILED", // 12
            "08006 RPC_EXEC_FAILED", // 13
            "08006 DIALOG_ALREADY_EXISTS", // 14
            "08006 DIALOG_ILLEGAL_OPERATION", // 15
            "08006 DIALOG_ILLEGAL_STATE", // 16
            "HY000 SEP_NO_CONNECTION", // 17
            "08006 SEP_LOST_CONNECTION", // 18
            "HY000 QUERY_TIMED_OUT", // 19
            "08004 RPC_VERSION", // 20
            "08003 DB_CLOSED", // 21
            "08007 TRANSACTION_ROLLED_BACK", // 22
            "HY000 STMT_CLOSED", // 23
            "HY000 OP_INTERRUPT", // 24
            "HY000 LAST_ERROR", // 25
    };

    public CommException() {
        // With no code given, the error counts as INTERNAL.
        this(INTERNAL);
    }

    public CommException(int errno) {
        this(errno, null);
    }

    /**
     * Example: code 23 and text null give "<localized STMT_CLOSED text> (25023)"; non-null text
     * adds " : " and the text.
     */
    private static String getKMessage(int errcode, String text) {
        StringBuffer sb = new StringBuffer();
        sb.append(getError(errcode));
        sb.append(" (");
        sb.append(BASE + errcode);
        sb.append(")");
        if (text != null) {
            sb.append(" : ");
            sb.append(text);
        }

        return sb.toString();
    }

    public CommException(int errcode, String text) {
        // Static so the message can be built in the super call, before errcode is assigned.
        super(getKMessage(errcode, text));
        this.errcode = errcode;
    }

    public CommException(int errcode, String text, RPCStatus status) {
        super(getKMessage(errcode, text));
        this.errcode = errcode;
        // The status is kept for getRPCStatus and is appended by toString.
        this.rpc_status = status;
    }

    /**
     * Gives "25013 : <message> : <status>"; the second separator is added even when there is no
     * status.
     */
    public String toString() {
        StringBuffer strbuf = new StringBuffer();

        strbuf.append(BASE + errcode);
        strbuf.append(" : ");
        strbuf.append(this.getMessage());
        strbuf.append(" : ");
        if (rpc_status != null)
            strbuf.append(rpc_status.toString());

        return strbuf.toString();
    }

    public RPCStatus getRPCStatus() {
        return this.rpc_status;
    }

    public int getErrorCode() {
        return BASE + errcode;
    }

    public String getSQLState() {
        return sqlCode(errcode);
    }

    /**
     * Example: code 10 gives "22001".
     */
    private static String sqlCode(int errcode) {
        return errtable[errcode].substring(0, 5);
    }

    /**
     * Example: code 10 gives "QUERY_TOO_LONG".
     */
    private static String getErrorKey(int errcode) {
        return errtable[errcode].substring(6);
    }

    /**
     * The bundle is looked up on each call in the current default locale; a missing key makes
     * getString throw MissingResourceException.
     */
    private static String getError(int errcode) {
        String key = getErrorKey(errcode);

        ResourceBundle bundle = ResourceBundle.getBundle(
                "com.sun.hadb.comm.CommException", java.util.Locale
                        .getDefault());
        return bundle.getString(key);
    }

    private int errcode = NOT_USED;
    private RPCStatus rpc_status = null;

    /**
     * Prints one line per table entry, LAST_ERROR included, e.g. "25008: HY010 : <localized
     * text>".
     */
    public static void listExceptions(PrintStream s) {
        ResourceBundle bundle = ResourceBundle.getBundle(
                "com.sun.hadb.comm.CommException", java.util.Locale
                        .getDefault());
        for (int i = 0; i < errtable.length; i++) {
            StringBuffer sb = new StringBuffer();
            sb.append(BASE + i).append(": ").append(sqlCode(i)).append(" : ")
                    .append(bundle.getString(getErrorKey(i)));
            s.println(sb.toString());
        }
    }

}
