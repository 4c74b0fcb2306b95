/*
 * Bundles a received message's endpoint, key and buffer so they can be handed on together. close
 * releases the buffer once and then nulls it, so repeated calls do nothing and getMessageBuffer
 * returns null afterwards.
 */
package com.sun.hadb.comm;

public class MsgInfo {

    public MsgInfo(EndPoint endpoint, long msgkey, MessageBuffer buffer) {
        message_key = msgkey;
        message_endpoint = endpoint;
        message_buffer = buffer;
    }

    public void close() {
        if (message_buffer != null) {
            message_buffer.close();
            message_buffer = null;
        }
    }

    public long getMessageKey() {
        return message_key;
    }

    public MessageBuffer getMessageBuffer() {
        return message_buffer;
    }

    public EndPoint getEndPoint() {
        return message_endpoint;
    }

    private EndPoint message_endpoint;
    private long message_key;
    private MessageBuffer message_buffer;
}
