/*
 * Holds the header fields of one outgoing message and serializes them into a MessageChunk that
 * goes ahead of a separate body buffer. The constructor and setters fill the fields and flag bits,
 * and getHeader then writes them in a fixed order for the chosen wire version. Acknowledgement and
 * resend-from share one sequence field and are told apart by the flag bit their setter raises, so
 * the later of those two calls decides the value sent.
 */
package com.sun.hadb.comm;

public class MsgHeader {

    /* protocol version */
    static final int MSGVERSION_CURR = 5;
    static final int MSGVERSION_PREV = 4;
    static final int MSGVERSION_AUTO = 254;
    private static final int PROTOVERSION = MSGVERSION_CURR;

    /**
     * Byte total of the fields getHeader writes for the previous version: 1+4+4+1+1+4+1+1+1+4+1 =
     * 23. The current version adds a 4-byte connection id, giving 27.
     */
    static final int MSG_HEADER_SIZE = 23;
    static final int MSG_HEADER_SIZE_LONGMSG = 27;

    private static final int MSG_ACK = 0x08;
    private static final int MSG_RESEND = 0x10;
    private static final int MSG_RESEND_FROM = 0x20;
    private static final int MSG_NO_RETRANS = 0x40;
    private static final int MSG_RESET_SEQ = 0x80;

    // Flag sent in headers of previous-version messages.
    private static final int MSG_UPGRADE = 0x80;

    // Msg part number when there is no message spanning
    static final int VOID_MSGPARTNO = 0xff;

    // connid 0 is illegal
    static final long VOID_CONNECTIONID = 0;

    public MsgHeader(long cid, long msgSeqNo,
                     long key, int flags,
                     boolean reliable, MessageBuffer body) {

        outCid = cid;
        msgSeq = msgSeqNo;
        msgKey = key;
        msgFlags = flags;

        // Unreliable messages carry the no-retransmit bit. setRetrans clears it again, and
        // getRetrans reports true whenever the bit is clear.
        if (!reliable) {
            msgFlags |= MSG_NO_RETRANS;
        }
        this.body = body;
    }

    public void setMsgKey(long key) {
        msgKey = key;
    }

    public void setResetSeqNo(int resetSeqNo) {
        resetSeq = resetSeqNo;
    }

    public void setMsgSeqNo(long seqNo) {
        msgSeq = seqNo;
    }

    public long getMsgSeqNo() {
        return msgSeq;
    }

    public void setPartNo(int partNo, int offset) {
        this.partNo = partNo;
        partOff = offset;
    }

    /**
     * Raises the ack flag and reuses ackSeq. setResendFrom writes the same field, so calling both
     * leaves only the later sequence number.
     */
    public void setAckSeqNo(long ackSeqNo) {
        msgFlags |= MSG_ACK;
        ackSeq = ackSeqNo;
    }

    public boolean hasResendFlag() {
        if ((msgFlags & MSG_RESEND) != 0x00) {
            return true;
        }
        return false;
    }

    public void setResendFrom(long seqNo) {
        msgFlags |= MSG_RESEND_FROM;
        ackSeq = seqNo;
    }

    public boolean hasResendFromFlag() {
        if ((msgFlags & MSG_RESEND_FROM) != 0x00) {
            return true;
        }
        return false;
    }

    public void setRetrans() {
        msgFlags &= ~MSG_NO_RETRANS;
    }

    public boolean getRetrans() {
        if ((msgFlags & MSG_NO_RETRANS) == 0x00) {
            return true;
        }
        return false;
    }

    public void setResetSequenceFlag() {
        msgFlags |= MSG_RESET_SEQ;
    }
    public boolean hasResetSequenceFlag() {
        if ((msgFlags & MSG_RESET_SEQ) != 0x00) {
            return true;
        }
        return false;
    }

    /**
     * Always counts the 27-byte long header, even when the message will be written in the previous
     * version's 23-byte layout.
     */
    public long getMessageSize() { 
        return (MSG_HEADER_SIZE_LONGMSG + body.size()); 
    }

    public long getSequenceNumber() {
        return msgSeq;
    }

    public MessageChunk getHeader(int msgVersion) {
	MessageChunk chunk = new MessageChunkByteArray();
	int headerSize;

	// The length written below covers this version's header size plus the body; for example, a
	// current-version message with a 100-byte body gives 27 + 100 = 127.
	if (msgVersion == MSGVERSION_PREV) {
	    headerSize = MSG_HEADER_SIZE;
	} else {
	    headerSize = MSG_HEADER_SIZE_LONGMSG;
	}

	chunk.appendUInt8(msgVersion);
	chunk.appendUInt32(headerSize + body.size());
	chunk.appendUInt32(msgKey);
	chunk.appendUInt8(msgFlags);
	chunk.appendUInt8(resetSeq);
	chunk.appendUInt32(msgSeq);
	chunk.appendUInt8(partNo);
	// The upgrade marker has its own byte and is not part of msgFlags, so sharing the value 0x80
	// with the reset-sequence flag causes no clash.
	if (msgVersion == MSGVERSION_PREV) {
	    chunk.appendUInt8(MSG_UPGRADE);
	} else {
	    chunk.appendUInt8(0);
	}
	// The sender's own protocol version is always written here, whatever msgVersion was chosen for
	// the header layout.
	chunk.appendUInt8(PROTOVERSION);
	chunk.appendUInt32(ackSeq);
	chunk.appendUInt8(VOID_MSGPARTNO); // spare_debug

	if (msgVersion == MSGVERSION_CURR) {
	    chunk.appendUInt32(outCid);
	}

	// A part offset follows only for parts after the first. Unsplit messages keep the void part
	// number, and part 0 sends no offset.
	if (partNo != VOID_MSGPARTNO && partNo != 0) {
	    chunk.appendUInt32(partOff);
	}
	return chunk;
    }

    public MessageBuffer getMessageBody() {
        return body;
    }

    /**
     * The constructor always assigns msgKey, so this initial key is always replaced.
     */
    private long msgKey = 2903;
    private int msgFlags;
    private int resetSeq = 0;
    private long msgSeq = 0;
    /**
     * Defaults to the void part number, so no part offset is written until setPartNo is called.
     */
    private int partNo = VOID_MSGPARTNO;
    private int partOff = 0;
    private long ackSeq = 0;
    private long outCid = 0;
    private MessageBuffer body;
};
