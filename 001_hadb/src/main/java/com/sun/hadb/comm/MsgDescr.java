package com.sun.hadb.comm;

/**
 * Class represents a description of a message sent to the partner
 * in communication.  It is used in retransmission queues and processed
 * by retransmission manager threads.
 */
public class MsgDescr {

    private MsgHeader header;
    private MessageBuffer body;

    /**
     * Create new description of a message by providing message header
     * and body.
     *
     * @param header message header.
     * @param body message body.
     */
    public MsgDescr(MsgHeader header, MessageBuffer body) {
        this.header = header;
        this.body = body;
    }

    /**
     * Get message sequence number.
     *
     * @return sequence number associated with this message.
     */
    public long getSequenceNumber() {
	return header.getMsgSeqNo();
    }

    /**
     * Get message header for this message.
     *
     * @return message header.
     */
    public MsgHeader getMessageHeader() {
     	return header;
    }

    /**
     * Get message body for this message.
     *
     * @return message body.
     */ 
    public MessageBuffer getMessageBody() {
        return body;
    }
}
