/*
 * Runs one peer channel over UDP that carries reliable messages, which are sequenced, acknowledged
 * and retransmitted, and unreliable ones, splitting bodies larger than the peer's advertised
 * packet size into fragments. Outgoing data goes from send to sendMessageUDP to sendPacketUDP and
 * on to the MsgManager, and reliable messages stay in SendQueue until a cumulative ack from
 * processAck releases them. Incoming packets enter receive_handler, which parses the header,
 * handles the reset-sequence handshake, checks ordering, reassembles fragments and passes dialog
 * payloads to DialogManager. Until a reset handshake completes, every ordinary message is dropped.
 * The periodic retransmit call drives both resends and delayed acks, under the same monitor as
 * send and the receive path.
 */
package com.sun.hadb.comm;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.logging.Level;

/**
 * Holds two independent sequence streams, a send queue and handshake state; every mutation of them
 * happens under this object's monitor.
 */
class MsgChannelImpl implements MsgChannel
{
    java.util.logging.Logger logger = CommLogFactory.getCommLogger();

    // message flags
    private static final int MSG_PAYLOAD_NONE        = 0x00;
    /**
     * Bits 1-2 carry the payload kind; receive_handler treats a masked value of 4 as a dialog
     * message and anything else as test data.
     */
    private static final int MSG_PAYLOAD_MASK        = 0x06;
    private static final int MSG_ACK                 = 0x08;
    private static final int MSG_RESEND              = 0x10;
    private static final int MSG_RESEND_FROM         = 0x20;
    private static final int MSG_NO_RETRANS          = 0x40;
    private static final int MSG_RESET_SEQ           = 0x80; // reset sequence numbers

    /**
     * A part number of 0xFF marks an unfragmented message; any other value routes the body through
     * processLongMsg for reassembly.
     */
    private static final int VOID_MSGPARTNO = 0xFF;

    /**
     * Initiate reset-sequence numbers-handshake procedure
     */
    public static final int RESET_SEQUENCE_REQ = 0x01;

    /**
     * Reset-sequence numbers-handshake procedure reply.
     */
    public static final int RESET_SEQUENCE_ACK = 0x02;

    // maximum message size
    static final int CLU_MAX_MSGSIZE = 32 * 1024; // 32K

    // for transmission over UDP:
    // do not exceed this size in one UDP packet
    static final int CLU_UDP_MINSIZE = 9000;

    // ack types determine how algorithm for sending acks works
    private static final int NO_ACK_NEEDED = 1;
    /**
     * needAck moves from NO_ACK_NEEDED to ACK_NEEDED when something needs acknowledging, then to
     * ACK_TIMEOUT on the next retransmit tick, and an ack is sent on the tick after that;
     * setAckInfo drops it back to NO_ACK_NEEDED whenever an outgoing header piggybacks the ack.
     */
    private static final int ACK_NEEDED    = 2;
    private static final int ACK_TIMEOUT   = 3;

    /**
     * my_endpoint is the peer address given to every send and attached to each received dialog
     * message.
     */
    private MsgManager my_manager;
    private EndPoint   my_endpoint;

    /**
     * The cid becomes the incoming connection id advertised to the peer in reset messages; outCid
     * stays 0 until the peer's reset message supplies one.
     */
    public MsgChannelImpl(MsgManager manager, long cid, EndPoint endpoint) {
        my_manager  = manager;
        my_endpoint = endpoint;

        inCid = cid;

        unreliable = new MsgStream();
        reliable   = new ReliableMsgStream();

        sendQueue = new SendQueue();

        // A default TimeVal, so the first reset request whose timestamp is later than it counts as
        // new and anything not later counts as a duplicate.
        lastResetRecv = new TimeVal();
    }

    /**
     * Reference counted: only the first open sends the reset request, and setting inUse makes
     * readyForGC restart its two-call countdown.
     */
    public synchronized void open() throws CommException {
        if (!initResetSent) {
            sendResetSeqRequest();
            initResetSent = true;
        }
        ++nOpen;
        inUse = true;
    }


    /**
     * Only lowers the count; throws if closes outnumber opens, and leaves release to readyForGC.
     */
    public synchronized void close() {
        if (nOpen <= 0) {
            throw new IllegalStateException("Illegal reference counter");
        }
        --nOpen;
    }


    /**
     * The body holds the type byte, the current time, a zero ack time, CLU_MAX_MSGSIZE and inCid,
     * in the order recvResetSequenceMessage reads them on the peer.
     */
    private void sendResetSeqRequest() throws CommException {
        logger.finest("MsgChannelImpl.sendResetSeq() called");

        MessageBuffer buf = new MessageBuffer();

        // reset cid and sequence numbers
        buf.appendUInt8(RESET_SEQUENCE_REQ);
        TimeVal now = new TimeVal();
        now.fetch();
        now.append(buf);
        // for reset request: client ack time == 0
        TimeVal ackTime = new TimeVal();
        ackTime.append(buf);
        buf.appendUInt32(CLU_MAX_MSGSIZE);
        buf.appendUInt32(inCid);

        // set outgoing sequence number
        long outSeqNo = reliable.getNextOutSeq();
        MsgHeader header = new MsgHeader (outCid, outSeqNo, 2903L,
                                          0, true, buf);
	header.setResetSequenceFlag();

        // reset sequence numbers - wait for reply
        waitForReset = true;

        // send reliable to be retransmitted
        sendMessage(header, buf);
        // Queued after the first transmission so retransmit keeps resending it until processAck
        // releases it.
        sendQueue.add(header, buf);
    }


    /**
     * Echoes the requester's timestamp in the ack-time field and always uses sequence 1, which
     * matches procResetSequenceAck setting the peer's incoming counter to 1.
     */
    private void sendResetSeqAck(TimeVal ackTimeStamp) throws CommException {
 	logger.finest("MsgChannelImpl.sendResetSeqAck():");

        MessageBuffer buf = new MessageBuffer();

        // reset cid and sequence numbers
        buf.appendUInt8(RESET_SEQUENCE_ACK);
        TimeVal now = new TimeVal();
        now.fetch();
        now.append(buf);
        ackTimeStamp.append(buf);
        buf.appendUInt32(CLU_MAX_MSGSIZE);
        buf.appendUInt32(inCid);

        long outSeqNo = 1;
	MsgHeader header = new MsgHeader (outCid, outSeqNo,
                                          2903L,
                                          0, true, buf);
	header.setResetSequenceFlag();

        sendMessage(header, buf);
        // Put at the head so the renumbering in procResetSequenceRequest gives it sequence 1;
        // addFirst also restarts the queue timer at 100.
        sendQueue.addFirst(header, buf);
    }


    /**
     * Each stream numbers its messages independently, so a reliable and an unreliable message may
     * carry the same number; synchronization keeps the counter increment and the queueing
     * together.
     */
    public synchronized void send(MessageBuffer buffer, long msgkey, int payload,
		     boolean retrans) throws CommException {
        long trseqno;
        if (retrans) {
            trseqno = reliable.getNextOutSeq();
        } else {
            trseqno = unreliable.getNextOutSeq();
        }
        send(buffer, trseqno, msgkey, payload, retrans);
    }


    private void send(MessageBuffer buf, long seqNo, long msgkey, int payload,
		     boolean retrans) throws CommException {
        logger.finest("MSG: Send Process start*******");

        // Adds the 23-byte header read by receive_handler. A 32745-byte body gives 32768, which
        // equals CLU_MAX_MSGSIZE and is rejected before anything is sent.
        long size = 23 + buf.size();
        int flags = payload;
        if (size >= CLU_MAX_MSGSIZE) {
            logger.finest("MsgChannelImpl.send: message size larger than MAX "
			          + "message size: " + size);
           throw new IllegalArgumentException();
        }
	
        MsgHeader header =
	    new MsgHeader (outCid, seqNo, msgkey, payload, retrans, buf);

        sendMessage(header, buf);

        // Only reliable messages are kept for retransmission; unreliable ones are sent once.
        if (retrans) {
            sendQueue.add(header, buf);
        }
        logger.finest("MSG: Send process end#########");
    }


    private void sendMessage(MsgHeader header, MessageBuffer body) throws CommException{
        sendMessageUDP(header, body);
    }

    /**
     * The ack is filled in before the size check. Above udpMsgSize the body is split: with the
     * default 8973-byte fragments, a 20000-byte body gives 20000/8973 = 2 with 2054 left over, so
     * 3 parts.
     */
    private void sendMessageUDP(MsgHeader header, MessageBuffer body) throws CommException {
        setAckInfo(header);
        if (header.getMessageSize() <= udpMsgSize) {
            sendPacketUDP(header, body);
        } else {
            int bodyLen = body.size();
            int nParts = bodyLen / fragmentSizeUdp;
            if (bodyLen % fragmentSizeUdp != 0) {
                ++nParts;
            }
            for (int partNo = 0; partNo < nParts; ++partNo) {
                sendMessagePartUDP(header, body, partNo);
            }
        }
    }

    private void sendMessagePartUDP(MsgHeader header, MessageBuffer body, int partNo)
        throws CommException {

        // For part 2 of that 20000-byte body the offset is 17946, and the size is trimmed from
        // 8973 to the 2054 bytes left.
        int fragmentOffset = partNo * fragmentSizeUdp;

        int bodySize = body.size();
        int fragmentSize = fragmentSizeUdp;

        // assert
        if (fragmentOffset + fragmentSize > bodySize) {
            fragmentSize = bodySize - fragmentOffset;
            if (fragmentSize <= 0 || fragmentSize > fragmentSizeUdp) {
                // A fragment size outside 1..fragmentSizeUdp terminates the whole JVM rather than
                // throwing.
                System.out.println("sendMessagePartUDP: assertion failed. Exiting");
                System.exit(1);
            }
        }

        MessageBuffer fragment = body.getMessageFragment(
                                    fragmentOffset, fragmentSize);

        // assert
        if (fragment.size() != fragmentSize) {
            System.out.println("sendMessagePartUDP: wrong fragment size: "
                +"requested: "+fragmentSize+" actual: "+fragment.size());
            System.exit(1);
        }

        // The same header object is mutated for each part before sending, and it is also the
        // object held in sendQueue for reliable messages.
        header.setPartNo(partNo, fragmentOffset);
        sendPacketUDP(header, fragment);
    }

    private void sendPacketUDP(MsgHeader header, MessageBuffer body) throws CommException {
        // While protoVersion is still the undetermined 254, each packet goes out twice, once with
        // a version-4 header and once with a version-5 header; once a version is fixed, only that
        // one is used.
        if (protoVersion == 254 || protoVersion == 4) {
            MessageChunk head = header.getHeader(4);
            MessageBuffer msg = new MessageBuffer();
            msg.append(head);
            int nBodyParts = body.count();
            for (int p = 0; p < nBodyParts; ++p) {
                msg.append(body.getChunk(p));
            }
            my_manager.send(my_endpoint, msg);
        }

        if (protoVersion == 254 || protoVersion == 5) {
            MessageChunk head = header.getHeader(5);
            MessageBuffer msg = new MessageBuffer();
            msg.append(head);
            int nBodyParts = body.count();
            for (int p = 0; p < nBodyParts; ++p) {
                msg.append(body.getChunk(p));
            }
            my_manager.send(my_endpoint, msg);
        }
    }




    /**
     * Ordinary headers carry the last in-sequence reliable number as a cumulative ack, which
     * satisfies any pending delayed ack. Resend-from headers are skipped because their ack field
     * carries the resend start, as receive_handler passes seqack to processResendFrom.
     */
    private void setAckInfo(MsgHeader header) {
        if (!(header.hasResetSequenceFlag() || header.hasResendFromFlag() || header.hasResendFlag())) {
            header.setAckSeqNo(reliable.inMsgSeq.getValue());
            needAck = NO_ACK_NEEDED;
        }
    }




    /**
     * An empty, unreliable, sequence-0 message whose only content is the ack that setAckInfo adds
     * in sendMessage; on failure the ack is lost until the next received reliable message
     * schedules another.
     */
    private void sendAckMessage() {
        logger.finest("sendAckMessage:");

        MessageBuffer body = new MessageBuffer();
        MsgHeader header = new MsgHeader(outCid, 0, 16L,
                                         0, false, body);
        try {
            sendMessage(header, body);
        } catch (CommException e) {
            logger.log(Level.FINE, "Sending ACK message caused an exception", e);
            // The message has been discarded - retry later.
        }
    }


    private void sendResendFromRequest() {

        // Asks the peer to resend from the next expected number; an identical repeat is
        // suppressed, so a burst of out-of-order packets yields one request until the expected
        // number moves.
        long resendFromMsgSeq = reliable.inMsgSeq.nextValue();
        if (resendFromMsgSeq != lastResendFrom) {
 	    if (logger.isLoggable(Level.FINEST)) {
                logger.finest("sendResendFromRequest: "+resendFromMsgSeq
                              +" ("+lastResendFrom+")");
            }

	    MessageBuffer body = new MessageBuffer();
	    MsgHeader header = new MsgHeader(outCid, 0, 15L,
	                                     0, false, body);
            header.setResendFrom(resendFromMsgSeq);
            try {
                sendMessageUDP(header, body);
            } catch(CommException e) {
                logger.log(Level.FINE, "Resend caused an exception", e);
                // Resend has been discarded - retry later.
            }
            // Recorded even when the send failed, so a failed request is not retried until the
            // expected number changes.
            lastResendFrom = resendFromMsgSeq;
        }
    }


    void receive_handler(MessageBuffer buffer) {

        // 23 bytes is the smallest header, the version-4 field list below; anything shorter is
        // dropped.
        if (buffer.size() < 23) { // drop bad message
            logger.finest("MsgChannelImpl.receive_handler: ignoring message: size="+buffer.size());
            buffer.close();
            return;
        }


	int    version  = buffer.getUInt8();
	long   msgsize  = buffer.getUInt32();
        long   msgkey   = buffer.getUInt32();
        int    flags    = buffer.getUInt8();
        int    resetseq = buffer.getUInt8();
        long   msgseq   = buffer.getUInt32();
        int    partNo   = buffer.getUInt8();
        buffer.getUInt8(); // part count
        int    resetack = buffer.getUInt8();
        long   seqack   = buffer.getUInt32();
        buffer.getUInt8(); // ack type
        // Version 5 headers add a 4-byte part offset, making 27 bytes.
        if (version == 5) {
            buffer.getUInt32(); // part offset
        }

        if (version != 4 && version != 5) {
            logger.finest("MsgChannel: illegal message version: "+version);
            buffer.close();
            return;
        }

        // The first valid packet fixes the version while it is 254; a later version-4 packet moves
        // 5 to 4, and 4 never changes back.
        if (protoVersion == 254 || protoVersion == 5) {
            protoVersion = version;
        }

        // State checks and updates run under the lock shared with send and retransmit, and dialog
        // dispatch happens after the lock is released.
        synchronized(this) {
            if ((flags & MSG_RESET_SEQ) != 0) {
                recvResetSequenceMessage(resetseq, msgseq, buffer);
                buffer.close();
                return;
            }

            // Validated before the piggybacked ack is used, so a duplicate or out-of-order packet
            // releases nothing from sendQueue.
            if(!validateMsgSequence(flags, resetseq, msgseq)) {
                buffer.close();
                return;
            }

            if ((flags & MSG_ACK) != 0) {
                processAck(resetack, seqack);
            }

            // Resend-flagged packets are dropped after their ack is applied.
            if ((flags & MSG_RESEND) != 0) { // dummy message
                logger.finest("MsgChannel: Got MSG_RESEND - not handled");
                buffer.close();
                return;
            }

            if ((flags & MSG_RESEND_FROM) != 0) { // resend from
                processResendFrom(seqack);
                buffer.close();
                return; // message does not have any data for processing
            }

            // Every fragment carries the same msgseq, and acceptMsg runs only once the message is
            // complete, so all parts pass validateMsgSequence against an unchanged counter.
            if (partNo != VOID_MSGPARTNO) {
                boolean retrans = (flags & MSG_NO_RETRANS) == 0;

                // always a message body
                buffer = processLongMsg(msgseq, (int) msgsize, partNo, retrans, buffer);
                if (buffer == null) return; // partial message
            }

            // message is now complete and ready for processing
            acceptMsg(flags, resetseq, msgseq);
        }


	// A dialog payload is handed over with its buffer. Other bodies are checked against a counting
	// pattern and closed, and a payload-less dummy has an empty body, so the loop does nothing.
	if ((flags & MSG_PAYLOAD_MASK) == 4) {
            MsgInfo mInfo = new MsgInfo(my_endpoint, msgkey, buffer);
            try {
                DialogManager.getInstance().receive_handler(mInfo);
            } catch(CommException e) {
                logger.log(Level.FINE, "Unexpected exception in receive_handler", e);
            }
	} else {
            logger.finest("MsgChannelImpl.receive_handler: got non-dialog message");

            // verify receive correctness
            int expectedValue = 0;
            int readPos = 0;
            while (buffer.size() > 0) {
                int readValue = buffer.getUInt8();
                if (readValue != expectedValue) {
                    logger.severe("pos="+readPos+" read: "+readValue+" expected: "+expectedValue);
                    break;
                }
                ++readPos;
                if (++expectedValue == 256) { expectedValue = 0; }
            }
            buffer.close();
        }
    }

    /**
     * Reads type, reset time, then optionally ack time, peer max size and peer cid, each only
     * while bytes remain, in the order the send side writes them.
     */
    private void recvResetSequenceMessage(int resetSeq, long msgSeq, MessageBuffer resetMsg) {
        int resetType = resetMsg.getUInt8();
        TimeVal resetTimeStamp = new TimeVal(resetMsg);
        TimeVal ackTimeStamp = null;

        if (resetMsg.size() > 0) {
            ackTimeStamp = new TimeVal(resetMsg);
        }

        if (resetType == RESET_SEQUENCE_REQ) {
            procResetSequenceRequest(resetSeq, msgSeq, resetTimeStamp);
        } else {
            procResetSequenceAck(resetSeq, msgSeq, resetTimeStamp, ackTimeStamp);
        }

        if (resetMsg.size() > 0) {
           long peerMsgSize = resetMsg.getUInt32();
           // Only sizes above 27 are taken, so the fragment size stays positive: a peer
           // advertising 32768 gives udpMsgSize 32768 and 8973 becomes 32741.
           if (peerMsgSize > 27 && peerMsgSize <= Integer.MAX_VALUE) {
               udpMsgSize = (int) peerMsgSize;
               fragmentSizeUdp = udpMsgSize - 27;
           } else {
               logger.finest("recvResetSequenceMessage: ignoring message size: " + peerMsgSize);
           }
        }

        if (resetMsg.size() > 0) {
           // The peer's incoming cid becomes the cid stamped on all later outgoing headers.
           outCid = resetMsg.getUInt32();
        }

        if (needAck == NO_ACK_NEEDED) {
            needAck = ACK_NEEDED;
        }
    }

    /**
     * Handles three cases: a timestamp not later than the last one seen is a duplicate; a request
     * arriving while our own is pending is taken as the ack; otherwise this side acks and
     * renumbers.
     */
    private void procResetSequenceRequest(int resetSeq, long msgSeq, TimeVal resetTimeStamp) {
        if (resetTimeStamp.compareTo(lastResetRecv) <= 0) {
            logger.finest("procResetSequence: duplicate of RESET_SEQ");
            return;
        } else if (waitForReset) {
            logger.finest("procResetSequenceMessage: RESET_SEQUENCE_REQ - handled as RESET_SEQ_ACK");
            // very special event: both sides decided to reset sequence
            // numbers at the same time

            reliable.inMsgSeq.setValue(msgSeq);
            waitForReset = false;
            lastResetRecv = resetTimeStamp;

            // adjust reset timer for reset request
            sendQueue.resetTimeOut();
        } else {
	    // reset sequence numbers
		try {
		    // The ack is sent before any counter changes. If it fails, lastResetRecv is left
		    // alone, so the peer's retransmitted request is not treated as a duplicate.
		    sendResetSeqAck(resetTimeStamp);
		} catch (CommException e) {
                    logger.log(Level.FINE,
                               "reset sequence request caught exception", e);
                    return;
		}
		unreliable.reset();
		reliable.reset();
                lastResendFrom = 0;

		// set incoming sequence number
		reliable.inMsgSeq.setValue(msgSeq);
                lastResetRecv = resetTimeStamp;

                // adjust out going sequence numbers
		ListIterator sendQiter = sendQueue.listIterator();
		MsgDescr mDes;
		while (sendQiter.hasNext()) {
		    mDes = (MsgDescr) sendQiter.next();

		    MsgHeader header =
			mDes.getMessageHeader();
		    long msgSeqNo = reliable.getNextOutSeq();
		    header.setMsgSeqNo(msgSeqNo);
		}
	    }

            if (needAck == NO_ACK_NEEDED) {
                needAck = ACK_NEEDED;
            }
    }

    /**
     * The peer's ack is sent with sequence 1, so the incoming counter is set to 1 directly and the
     * outgoing counters are left as they are.
     */
    private void procResetSequenceAck(int resetSeq, long msgSeq, TimeVal resetTimeStamp, TimeVal resetAckTimeStamp) {
 	if (logger.isLoggable(Level.FINEST)) {
		logger.finest("MsgChannel: received RESET_ACK: reset time: "+resetTimeStamp.toString()
		              + " ack time: "+resetAckTimeStamp.toString());
        }
        reliable.inMsgSeq.setValue(1);
        waitForReset = false;

        if (needAck == NO_ACK_NEEDED) {
            needAck = ACK_NEEDED;
        }
    }

    /**
     * A reliable message must be exactly next. If inMsgSeq is 5, message 6 passes, 8 triggers a
     * resend-from-6 request, and 4 is a duplicate that schedules an ack so the peer stops
     * resending. An unreliable message passes if it has no payload or is newer than the last one
     * accepted, so gaps are allowed.
     */
    private boolean validateMsgSequence(int msgFlags, int resetSeq, long msgSeq) {

        boolean messageOk = true;

        if (waitForReset) {
            logger.finest("validateMsgSequence: waiting for RESET_ACK - ignoring message");
            return false;
        }

        if ((msgFlags & MSG_NO_RETRANS) == 0) {
            if (logger.isLoggable(Level.FINEST)) {
                logger.finest("validateMsgSequence: "+msgSeq+" "+reliable.inMsgSeq.nextValue());
            }
            if (msgSeq != reliable.inMsgSeq.nextValue()) {
                if (reliable.inMsgSeq.compareTo(msgSeq) < 0) { // missing msg
                    logger.finest("validateMsgSequence: message out of sequence");
                    sendResendFromRequest();
                } else {
                    // the ack is sent later from the retransmit thread
                    if (needAck == NO_ACK_NEEDED) {
                        needAck = ACK_NEEDED;
                    }
                    logger.finest("validateMsgSequence: duplicate message");
                }
                messageOk = false;
            }
        } else {
            if ((msgFlags & MSG_PAYLOAD_MASK) == MSG_PAYLOAD_NONE) { // message does not have payload
                return true;
            }
            if (unreliable.inMsgSeq.compareTo(msgSeq) >= 0) { // duplicate message
                if (logger.isLoggable(Level.FINEST)) {
                    logger.finest("validateMsgSequence[non-reliable]: duplicate message:"
                                  + " inMsgSeq=" + unreliable.inMsgSeq.getValue()
                                  + " msgSeq=" + msgSeq);
                }
                messageOk = false;
            }
        }
        return messageOk;
    }

    /**
     * Acks are cumulative: with queued messages 3, 4 and 5 and an ack of 4, messages 3 and 4 are
     * removed. This relies on the queue being in ascending sequence order.
     */
    private void processAck(int resetSeqAck, long seqAck) {
        CInteger seqAckCounter = new CInteger(0xFFFFFFFFL); // unsigned int
        seqAckCounter.setValue(seqAck);

        while (!sendQueue.isEmpty()) {
            MsgDescr msgDes = sendQueue.getFirst();
            if (seqAckCounter.compareTo(msgDes.getSequenceNumber()) < 0) {
                break;
            }
            sendQueue.removeFirst();
	    if (logger.isLoggable(Level.FINEST)) {
                logger.finest("processAck: releasing message: "+msgDes.getSequenceNumber());
            }
        }

        // update last ack received
        reliable.lastAckRecv.setValue(seqAck);
    }

    /**
     * Each stream reassembles one message at a time; a fragment with a different sequence number
     * discards the parts collected so far.
     */
    private MessageBuffer processLongMsg(long msgSeqNo, int msgSize, int partNo, boolean retrans,
                                         MessageBuffer fragment ) {
        LongInMsg longMsg;
        if (retrans) {
            longMsg = reliable.longMsg;
        } else {
            longMsg = unreliable.longMsg;
        }
        if (longMsg.getSequenceNumber() != msgSeqNo) {
            // fragment of another message - drop collected parts
            longMsg.reset();
        }
        boolean complete = longMsg.addMsgFragment(msgSeqNo, msgSize, partNo, fragment );
        MessageBuffer body = null;
        if (complete) {
            body = longMsg.getMessageBody();
        }
        return body;
    }

    private void processResendFrom(long resendFrom) {
        CInteger resendSeqCounter = new CInteger(0xFFFFFFFFL); // unsigned int
        resendSeqCounter.setValue(resendFrom);

        // Everything before the requested number counts as acknowledged.
        processAck(0, resendSeqCounter.prevValue());

        if (sendQueue.isEmpty()) {
            // With nothing queued, a dummy at the requested number gives the peer that sequence
            // number.
            sendDummyMessage(resendFrom);
        } else {
            ListIterator sendQiter = sendQueue.listIterator();

            MsgDescr mDes;
            while (sendQiter.hasNext()) {
                mDes = (MsgDescr) sendQiter.next();
                // Gaps between the counter and the next queued number are filled with dummies. For
                // resendFrom 10 and a queue of 12 and 13, it sends dummies 10 and 11, then resends
                // 12 and 13.
                while (resendSeqCounter.compareTo(mDes.getSequenceNumber()) < 0) {
                    sendDummyMessage(resendSeqCounter.getValue());
                    resendSeqCounter.inc();
                }
                resendMessage(mDes);
                resendSeqCounter.inc();
            }
        }
    }

    /**
     * Records the number as the last received; for reliable messages it also schedules a delayed
     * ack.
     */
    private void acceptMsg(int msgFlags, int resetSeq, long msgSeq) {
        if ((msgFlags & MSG_NO_RETRANS) == 0) {
            reliable.inMsgSeq.setValue(msgSeq);
            // the ack is sent later from the retransmit thread
            if (needAck == NO_ACK_NEEDED) {
                needAck = ACK_NEEDED;
            }
        } else {
            unreliable.inMsgSeq.setValue(msgSeq);
        }
    }

    /**
     * A failed resend is only logged; the message stays queued for the next timeout or
     * resend-from.
     */
    private void resendMessage(MsgDescr mDes) {
	if (logger.isLoggable(Level.FINEST)) {
            logger.finest("retransmit: "+mDes.getSequenceNumber());
        }
        try {
            sendMessageUDP(mDes.getMessageHeader(), mDes.getMessageBody());
        } catch(CommException e) {
            logger.log(Level.FINE, "resendMessage caught an exception", e);
            // missing message - discarded - try later
        }
    }


    /**
     * An empty body flagged reliable and sent at the given number but never queued, so it only
     * fills a gap in the peer's sequence.
     */
    private void sendDummyMessage(long seqNo) {
	logger.finest("sendDummyMessage: "+seqNo);
        MessageBuffer body = new MessageBuffer();
        MsgHeader header =
            new MsgHeader(outCid, seqNo, 14L, 0, true, body);
        try {
            sendMessageUDP(header, body);
        } catch (CommException e) {
            logger.log(Level.FINE,
                       "MsgChannelImpl.sendDummyMessage: caught CommException",
                       e);
            // receiver will find the message is missing - no need to do anything
        }
    }

    /**
     * Called periodically with the elapsed time. Returning on an empty queue also skips the
     * delayed-ack steps at the end.
     */
    synchronized void retransmit(long elapsed) {

        if (!retransmitEnabled.get()) {
            return;
        }

	if (sendQueue.isEmpty()) {
	    return; // nothing to retransmit
	}

        // Backoff example: the first add sets 100; elapsed 60 leaves 40; another 60 gives -20, so
        // it fires and sets both limit and remaining time to 200, then 400 the next time.
        if (sendQueue.timeOut(elapsed)) {
            logger.finest("MsgChannelImpl.retransmit: channel: "+my_endpoint);

            // retransmit first and last message (set resend flag)
            MsgDescr mDes = sendQueue.getFirst();
	    long firstMsgSeqNo = mDes.getSequenceNumber();
            // A head that is not the number right after the last ack means the peer is missing
            // that number, so a dummy is sent for it instead.
            if (firstMsgSeqNo != reliable.lastAckRecv.nextValue()) { // missing message
                sendDummyMessage(reliable.lastAckRecv.nextValue());
            } else {
                resendMessage(mDes);
            }

            // Messages between the first and the last are left to the peer's resend-from requests.
            mDes = sendQueue.getLast();
            if (mDes.getSequenceNumber() != firstMsgSeqNo) {
	        // resend only last message - other messages between first and last
	        // may be OK
                resendMessage(mDes);
            }
        }

        // ACKs are sent from here as well, even when nothing timed out
        if (needAck == ACK_NEEDED) {
            // The ack goes out one tick after being scheduled, so traffic in the meantime can
            // carry it in setAckInfo instead.
            needAck = ACK_TIMEOUT;
        } else if (needAck == ACK_TIMEOUT) {
            sendAckMessage();
            needAck = NO_ACK_NEEDED;
        }
    }

    /**
     * Needs two calls after the last close: the first clears inUse and returns false, and the
     * second returns true unless an open set inUse again in between.
     */
    public boolean readyForGC() {
        if (!inUse) {
            inUse = false;
            return true;
        }

        if (nOpen == 0) {
            inUse = false;
        }
        return false;
    }

    public EndPoint getEndPoint() {
        return my_endpoint;
    }

    public long getConnectionId() {
        return inCid;
    }

    /**
     * retransmit then returns at once; the flag has its own lock, so this call does not take the
     * channel's monitor.
     */
    void disableRetransmit() {
        retransmitEnabled.set(false);
    }

    private long inCid = 0;    // incoming cid
    private long outCid = 0;   // outgoing cid (set by reset seq procedure)
    /**
     * 0xFE is 254, the undetermined state in which sendPacketUDP sends both header versions.
     */
    private int  protoVersion = 0xFE;

    private int  nOpen;                   // number of opens w/o a close
    private boolean inUse = true;         // channel garbage collection

    /**
     * The packet limit starts at 9000 and the fragment size at 8973, which leaves room for the
     * 27-byte version-5 header; a peer's reset message replaces both.
     */
    private int  udpMsgSize = CLU_UDP_MINSIZE;
    private int  fragmentSizeUdp = udpMsgSize - 27;

    /**
     * Per-stream state: the outgoing counter, the last accepted incoming number and one reassembly
     * buffer, with counters built with the 0xFFFFFFFF bound that processAck calls an unsigned int.
     */
    static class MsgStream {
        private CInteger outMsgSeq = new CInteger(0xFFFFFFFFL);
        CInteger inMsgSeq = new CInteger(0xFFFFFFFFL);

        LongInMsg longMsg = new LongInMsg();

        /**
         * After a reset the next outgoing number is 1.
         */
        public void reset() {
            outMsgSeq.setValue(0);
            inMsgSeq.setValue(0);
        }

        // increment message count and return the seq number
        long getNextOutSeq() {
            // Increments before reading, so the first number after a reset is 1.
            outMsgSeq.inc();
            return outMsgSeq.getValue();
        }
    }

    static class ReliableMsgStream extends MsgStream {
        // The sequence number of the last received ACK. The message queue releases messages up to
        // this seq.
        CInteger lastAckRecv = new CInteger(0xFFFFFFFFL);

        public void reset() {
            super.reset();
            lastAckRecv.setValue(0);
        }
    }

    private MsgStream unreliable;
    private ReliableMsgStream reliable;

    // used to initiate reset sequence procedure
    private boolean initResetSent = false;
    /**
     * Starts true, so no ordinary message is accepted before the first handshake.
     */
    private boolean waitForReset = true;

    private TimeVal lastResetRecv;

    // Send message queue, contains all msgs that are awaiting ack's or timeouts.
    // Released msgs must be removed from the queue
    private MsgChannelImpl.SendQueue sendQueue;

    // used to indicate if an ack should be sent to the receiver at the next
    // retransmit thread invocation
    private int needAck = NO_ACK_NEEDED;

    /**
     * The reset request handler sets this to 0; sendResendFromRequest compares against it to
     * suppress repeats.
     */
    private long lastResendFrom = 0xFFFFFFFFL;

    // queue of sent messages awaiting acknowledgement
    static class SendQueue {
        private LinkedList sendQ;

        public SendQueue() { sendQ = new LinkedList(); }

        /**
         * Always restarts the timer at 100 and the backoff at 100.
         */
        public void addFirst(MsgHeader header, MessageBuffer body) {
	    MsgDescr mDes = new MsgDescr(header, body);
            resendLimit = 100;
            timeOutLeft = 100;
            sendQ.addFirst(mDes);
        }

        /**
         * The first entry starts the timer at 100; later ones only cap the remaining time at 100
         * and keep the doubled resendLimit.
         */
        public void add(MsgHeader header, MessageBuffer body) {
	    MsgDescr mDes = new MsgDescr(header, body);
            if (isEmpty()) {
                resendLimit = 100;
                timeOutLeft = 100;
            } else if (timeOutLeft > 100) {
                timeOutLeft = 100;
            }
            sendQ.add(mDes);
        }
	public MsgDescr getFirst() { return (MsgDescr)sendQ.getFirst(); }
        public MsgDescr getLast() { return (MsgDescr)sendQ.getLast(); }
        public boolean isEmpty() { return sendQ.isEmpty(); }
        public ListIterator listIterator() { return sendQ.listIterator(); }
        public void removeFirst() { sendQ.removeFirst(); }

        public boolean timeOut(long elapsed) {
            boolean timedOut = false;
            timeOutLeft -= elapsed;
            if (timeOutLeft < 0) {
                resendLimit *= 2;
                timeOutLeft = resendLimit;
                timedOut = true;
            }
            return timedOut;
        }

        public void resetTimeOut() {
            resendLimit = 100;
            timeOutLeft = 0;
        }

        private int resendLimit = 0;
        private int timeOutLeft = 0;
    }


    /**
     * Synchronized accessors let disableRetransmit run without the channel lock.
     */
    private static class BoolFlag {
        private boolean val = false;
        BoolFlag(boolean val) { this.val = val; }
        public synchronized boolean get() { return val; }
        public synchronized void set(boolean val) { this.val = val; }
    }

    private BoolFlag retransmitEnabled = new BoolFlag(true);
}
