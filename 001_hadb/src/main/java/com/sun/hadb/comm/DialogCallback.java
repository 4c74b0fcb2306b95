/*
 * Receives dialog events as id, event and status codes with message info.
 */
package com.sun.hadb.comm;

public interface DialogCallback {
    public void callback(int dialog_id, int event, int status, MsgInfo msginfo);
}
