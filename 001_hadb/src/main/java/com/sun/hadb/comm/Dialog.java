/*
 * Defines a message exchange with one endpoint: sending, optionally appending, receiving with or
 * without a timeout, retrying, ignoring replies and closing.
 */
package com.sun.hadb.comm;

public interface Dialog {
    public EndPoint getEndPoint();

    public void close();

    public void send(MessageBuffer msg, boolean append) throws CommException;

    public void send(MessageBuffer msg) throws CommException;

    public void retryMsg() throws CommException;

    public void ignoreReply();

    public MsgInfo receive() throws CommException;

    public MsgInfo receive(long timeout);

    public void setMessageKey(long key);
}
