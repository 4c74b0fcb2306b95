/*
 * Reassembles one long message from up to CLU_MAX_MSGPARTS numbered fragments. addMsgFragment puts
 * each fragment in the slot for its part number and strips the 4-byte offset header from parts
 * above 0. It sums payload bytes until that total plus 23 equals the announced message size.
 * getMessageBody then checks that the parts are contiguous and joins them into a single-chunk
 * buffer, and reset empties the slots for the next message.
 */
package com.sun.hadb.comm;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LongInMsg {

    private static final int CLU_MAX_MSGPARTS = 8;

    private static final int CLU_INIT_MSGPARTS = 4;

    private Logger logger = CommLogFactory.getCommLogger();

    /**
     * One slot: offset -1 and a null fragment mark it empty.
     */
    class LongMsgPart {
        LongMsgPart() {
            init();
        }

        public void init() {
            this.offset = -1;
            this.fragment = null;
        }

        public void set(int offset, MessageBuffer fragment) {
            this.offset = offset;
            this.fragment = fragment;
        }

        private int offset;

        private MessageBuffer fragment;

    }

    public LongInMsg() {
        for (int p = 0; p < CLU_MAX_MSGPARTS; p++)
            part[p] = new LongMsgPart();
        reset();
    }

    public void reset() {
        msgSeqNo = -1;
        dataRecv = 0;
        for (int p = 0; p < CLU_MAX_MSGPARTS; p++)
            part[p].init();
    }

    private void init(long seqNo, int msgSize, int partNo, int offset,
            MessageBuffer fragment) {
        msgSeqNo = seqNo;
        dataRecv = 0;
    }

    public boolean addMsgFragment(long seqNo, int msgSize, int partNo,
            MessageBuffer fragment) {
        int offset = 0;
        if (partNo < 0 || partNo >= CLU_MAX_MSGPARTS) {
            logger.finest("LongInMsg.addMsgFragment: invalid part number: "
                    + partNo);
            return false;
        }
        // Reading the offset consumes those 4 bytes, so the fragment's size afterwards counts
        // payload only; a 5-byte fragment leaves 1. Part 0 has no header and sits at offset 0.
        if (partNo > 0)
            if (fragment.size() > 4)
                offset = (int) fragment.getUInt32();
            else {
                logger.finest("LongInMsg.addMsgFragment: received too short fragment: "
                        + fragment.size());
                return false;
            }
        if (logger.isLoggable(Level.FINEST))
            logger.finest("LongInMsg.addMsgFragment: offset: " + offset);

        // The sequence number is taken from the first fragment after a reset.
        if (msgSeqNo == -1)
            init(seqNo, msgSize, partNo, offset, fragment);

        // A repeated part number is ignored and not counted twice.
        if (part[partNo].fragment == null) {
            part[partNo].set(offset, fragment);
            dataRecv += fragment.size();
        }
        // With msgSize 123, parts holding 60 and 40 payload bytes make dataRecv 100 and complete
        // the message.
        if (dataRecv + 23 == msgSize)
            return true;
        return false;
    }

    public long getSequenceNumber() {
        return msgSeqNo;
    }

    public MessageBuffer getMessageBody() {
        MessageBuffer body = new MessageBuffer();

        int bodySize = 0;
        // Stops once the joined size reaches dataRecv, so slots after the last part aren't
        // inspected. Each part must start where the previous one ended: 100 bytes in part 0 means
        // part 1's offset must be 100, otherwise null is returned.
        for (int partNo = 0; partNo < CLU_MAX_MSGPARTS && bodySize < dataRecv; partNo++) {
            if (part[partNo].fragment == null) {
                logger.finest("LongInMsg.getMessageBody: missing data for part "
                        + partNo);
                return null;
            }
            if (part[partNo].offset != bodySize) {
                logger.finest("LongInMsg.getMessageBody: wrong offset: "
                        + part[partNo].offset + " should be: " + bodySize);
                return null;
            }

            body.append(part[partNo].fragment);
            bodySize += part[partNo].fragment.size();
        }
        // Copies the joined fragments into one byte array and wraps it as a single chunk.
        byte[] buf = body.getBuffer();
        MessageChunk chunk = new MessageChunkByteArray(buf, body.size());
        MessageBuffer oneChunkBody = new MessageBuffer();
        oneChunkBody.append(chunk);
        return oneChunkBody;
    }

    private long msgSeqNo = -1;

    private int dataRecv;

    private LongMsgPart part[] = new LongMsgPart[CLU_MAX_MSGPARTS];

}
