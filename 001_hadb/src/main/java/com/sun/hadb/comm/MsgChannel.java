/*
 * Sends a MessageBuffer tagged with a cookie and payload type, optionally multicast, and closes.
 */
package com.sun.hadb.comm;

public interface MsgChannel {
    int MSG_PAYLOAD_DATA = 2;
    int MSG_PAYLOAD_DIALOG = 4;
    int MSG_PAYLOAD_STREAM = 6;

    public void send(MessageBuffer buffer,
		     long cookie,
		     int payloadType,
		     boolean multicast)
	throws CommException;

    void close();
}
