/*
 * Writes a readable trace of network messages to the comm logger at FINEST level. Each public
 * dumpPacket wraps the raw bytes in a MessageBuffer and hands it to dumpMessage, which decodes the
 * fixed message header and then works down through the layers: dialog header, then SEP header,
 * then RPC header. Each stage reads its fields from the same buffer before passing it on. Whatever
 * a stage does not decode, or cannot decode because too few bytes remain, is printed by
 * dumpPayload as a hex and character table. All hex text comes from dumpByte and dumpNibble.
 */
package com.sun.hadb.comm;

import java.nio.ByteBuffer;
import java.util.logging.Level;

/**
 * This class is the debug routine to dump packets.
 *
 */
public class PacketDump {

    /**
     * Direction codes passed by callers: IN prints FROM and the arrow <==, OUT prints TO and ==>,
     * and VOID prints TO with no arrow.
     */
    public static final int MSG_DIRECTION_VOID = 0;
    public static final int MSG_DIRECTION_IN = 1;
    public static final int MSG_DIRECTION_OUT = 2;

    /**
     * Shared by all methods; each public entry point does nothing unless FINEST is enabled, so no
     * buffer or text is built otherwise.
     */
    private static java.util.logging.Logger logger = CommLogFactory.getCommLogger();

    public static void dumpPacket(byte[] buf) {
        if (logger.isLoggable(Level.FINEST)) {
	    // No endpoint is known here, so the header shows only "NET: TO" followed by the decoded
	    // message.
	    dumpPacket(buf, null, MSG_DIRECTION_VOID);
	}
    }

    public static void dumpPacket(byte[] buf, EndPoint endpoint, int direction) {
        if (logger.isLoggable(Level.FINEST)) {
            MessageBuffer buffer = new MessageBuffer();

            MessageChunk chunk = new MessageChunkByteArray(buf, buf.length);
            buffer.append(chunk);

            StringBuffer sb = new StringBuffer("\nNET: ");

            if (direction == MSG_DIRECTION_IN)
                sb.append("FROM ");
            else
                sb.append("TO ");

            // The endpoint may be null in this overload, in which case only the direction word is
            // printed.
            if (endpoint != null)
                sb.append(endpoint.toString());
            sb.append(dumpMessage(buffer, endpoint, direction));
            logger.finest(sb.toString());
	}

    }

    public static void dumpPacket(ByteBuffer buf, EndPoint endpoint, int direction) {
	if (logger.isLoggable(Level.FINEST)) {
            MessageBuffer buffer = new MessageBuffer();

	    // The chunk is built from position 0 so the whole buffer is dumped however far it has been
	    // read; the saved position is put back afterwards so the caller's position is left as it
	    // was.
	    int pos = buf.position();
	    buf.rewind();

            MessageChunk chunk = new MessageChunkByteArray(buf);

	    buf.position(pos);

            buffer.append(chunk);

            StringBuffer sb = new StringBuffer("\nNET: ");

            if (direction == MSG_DIRECTION_IN)
                sb.append("FROM ");
            else
                sb.append("TO ");

            sb.append(endpoint.toString());
            sb.append(dumpMessage(buffer, endpoint, direction));
            logger.finest(sb.toString());
	}
    }

    /**
     * Reads the 23-byte header in wire order: version(1), size(4), key(4), flags(1), reset seq(1),
     * seq(4), part(1), ack flag(1), reset seq ack(1), seq ack(4), part ack(1). The getUInt calls
     * must stay in this order, because each one takes the next bytes from the buffer.
     */
    private static StringBuffer dumpMessage(MessageBuffer buffer, EndPoint endPoint, int direction) {
        StringBuffer sb = new StringBuffer();

        // 23 bytes: minimal domain header
        if (buffer.size() < 23) {
            sb.append("\nMSG: Buffer too small. Size=").append(buffer.size());
            sb.append(dumpPayload(buffer));
	} else {
            StringBuffer str = new StringBuffer();

            int version = buffer.getUInt8();

            // Only versions 4 and 5 are decoded; any other version byte is reported and the rest
            // is dumped raw.
            if (version < 4 || version > 5 ) {
                sb.append("\nMSG: unknown version. no=").append(version);
                sb.append(dumpPayload(buffer));
                return sb;
            }

            long msgsize = buffer.getUInt32();
            long msgkey = buffer.getUInt32();
            int flags = buffer.getUInt8();
            int resetseq = buffer.getUInt8();
            long msgseq = buffer.getUInt32();
            int partno = buffer.getUInt8();
            int ackflag = buffer.getUInt8();
            int resetseqack = buffer.getUInt8();
            long seqack = buffer.getUInt32();
            int partack = buffer.getUInt8();

            long from = 0;
            // A 4-byte field follows the header when the INT bit (bit 0) is set or the version is
            // 5. Version 5 prints it as cid at the end of the line; version 4 reads it only to
            // move past it.
            if ((flags & 1) > 0 || version >= 5 ) {
                from = buffer.getUInt32();
            }
            
            if ((flags & 1) > 0) {
                str.append("INT ");
            }
            if ((flags & 8) > 0) {
                str.append("ACK ");
            }
            if ((flags & 0x10) > 0) {
                    str.append("RESEND ");
            }
            if ((flags & 0x20) > 0) {
                str.append("RESEND_FROM ");
            }
            if ((flags & 0x40) > 0) {
                str.append("NO_RETRANS ");
            }
            if ((flags & 0x80) > 0) {
                str.append("RESET_SEQ ");
            }

            boolean is_dialog = false;

            // bits 1-2 of the flags hold the presentation type
            int payload = (flags >> 1) & 3;
            switch (payload) {
                case 1:
                    str.append("DATA ");
                    break;
                case 2:
                    str.append("DLG ");
                    is_dialog = true;
                    break;
                case 3:
                    str.append("STREAM ");
                    break;
            }

            // 255 marks "no part number"
            StringBuffer partNoStr = new StringBuffer();
            // A part number of 255 prints as "-", as does a part ack of 255 below.
            if (partno != 255) {
	        partNoStr.append(partno);
            } else {
	        partNoStr.append("-");
            }

            StringBuffer partAckStr = new StringBuffer();
            if (partack != 255) {
                partAckStr.append(partack);
            } else {
                partAckStr.append("-");
            }

            StringBuffer resetSeqStr = new StringBuffer();
            // With RESET_SEQ set, a reset block follows: a type byte, one TimeVal for types 1 and
            // 2, and a further TimeVal whenever at least 8 bytes remain, which is shown only for
            // type 2. Version 5 adds the udp and cid values when 8 more bytes remain.
            if ((flags & 0x80) > 0) {
                int resetType = buffer.getUInt8();

                switch (resetType) {
                case 1:
                    resetSeqStr.append("RESET_REQ");
                    break;
                case 2:
                    resetSeqStr.append("RESET_ACK");
                    break;
                default:
                    resetSeqStr.append("UNKNOWN");
                    break;
                }

                if (resetType == 1 ||
                        resetType == 2) {
                    TimeVal resetTime = new TimeVal(buffer);
                    resetSeqStr.append(resetTime.toString());
                }
                TimeVal resetTime = null;
                if (buffer.size() >= 8) {
                    resetTime = new TimeVal(buffer);
                }
                if (resetType == 2 && resetTime != null) {
                    resetSeqStr.append(resetTime.toString());
                }
                if (version >= 5 && buffer.size() >= 8) {
	            long maxUdp = buffer.getUInt32();
	            long cid = buffer.getUInt32();
	            resetSeqStr.append(" udp=");
	            resetSeqStr.append(maxUdp);
	            resetSeqStr.append(" cid=");
	            resetSeqStr.append(cid);
                }
            }

            StringBuffer dirStr = new StringBuffer();
            // VOID matches neither case, so no arrow is printed.
            switch (direction) {
                case MSG_DIRECTION_IN: 
                    dirStr.append(" <== ");
                    break;
                case MSG_DIRECTION_OUT: 
                    dirStr.append(" ==> ");
                    break;
            }

            StringBuffer endPointStr = new StringBuffer();
            if (endPoint != null) {
                endPointStr.append(endPoint);
            }

            long cid = 0;
            if (version >= 5) {
                cid = from;
            }

            // Line layout: version size key flags (resetseq seq part) ackflag (resetseqack seqack
            // partack), then reset info, arrow, endpoint and, for version 5, cid.
            sb.append("\nMSG: ");
            sb.append(version).append(' ');
            sb.append(msgsize).append(' ');
            sb.append(msgkey).append(' ');
            sb.append(str.toString());
            sb.append(" (").append(resetseq).append(' ');
            sb.append(msgseq).append(' ');
            sb.append(partNoStr).append(") ");
            sb.append(ackflag).append(" (");
            sb.append(resetseqack).append(' ');
            sb.append(seqack).append(' ').append(partAckStr).append(") ");
            sb.append(resetSeqStr.toString());
            sb.append(dirStr.toString());
            sb.append(endPointStr.toString());
            if (version >= 5) {
                sb.append(' ').append(cid).append(' ');
            }
            
            // Only the DLG presentation type is decoded further; DATA, STREAM and untyped messages
            // go straight to the hex table.
            if (is_dialog)
                sb.append(dumpDialog(buffer));
            else 
                sb.append(dumpPayload(buffer));
        }
        return sb;
    }

    /**
     * Needs 4 bytes: dialog id(2), round(1) and flags(1). Flag bits 1, 2, 4 and 8 map to D_MASTER,
     * D_OPEN, D_CLOSE and D_RETRANS. Any bytes after the header are passed to dumpSep; otherwise
     * the line ends there.
     */
    private static StringBuffer dumpDialog(MessageBuffer buffer) {
        StringBuffer sb = new StringBuffer();

        if (buffer.size() < 4) {
            sb.append("\nDLG: Buffer too small. Size=").append(buffer.size());
            sb.append(dumpPayload(buffer));
            return sb;
        }

        int dialogid = buffer.getUInt16();
        int round = buffer.getUInt8();
        int flags = buffer.getUInt8();

        StringBuffer str = new StringBuffer();
        if ((flags & 2) != 0) str.append("D_OPEN ");
        if ((flags & 4) != 0) str.append("D_CLOSE ");
        if ((flags & 1) != 0) str.append("D_MASTER ");
        if ((flags & 8) != 0) str.append("D_RETRANS ");

        sb.append("\nDLG: dialogid=").append(dialogid).append(" round=").append(round);
        sb.append(" flags=").append(flags).append(" (").append(str).append(")");

        if (buffer.size() > 0) {
            sb.append(dumpSep(buffer));
        }
        return sb;
    }

    /**
     * Needs 4 bytes: comcode(1), type(1) and options(2). Comcodes 160 to 165 get a name in
     * brackets, but only 162 leads on to dumpRPC; every other code dumps the rest raw.
     */
    private static StringBuffer dumpSep(MessageBuffer buffer) {
        StringBuffer line = new StringBuffer();
        int comcode, comtype, options;
        String str;

        if (buffer.size() < 4) {
            line.append("\nSEP: Buffer too small. Size=").append(buffer.size());
            line.append(dumpPayload(buffer));
            return line;
        }

        comcode = buffer.getUInt8();
        comtype = buffer.getUInt8();
        options = buffer.getUInt16();

        line.append("\nSEP: comcode=");
        dumpByte(line, comcode);

        switch (comcode) {
            case 160:
                str = " (rpcConnectCode) ";
                break;
            case 161:
                str = " (rpcConnReplyCode) ";
                break;
            case 162:
                str = " (rpcDataCode) ";
                break;
            case 163:
                str = " (rpcCloseCode) ";
                break;
            case 164:
                str = " (rpcSubServerCode) ";
                break;
            case 165:
                str = " (rpcPingCode) ";
                break;
            default:
                str = "";
        };
        line.append(str);

        line.append(" type=");
        dumpByte(line, comtype);

        switch (comtype) {
            default:
                str = "";
        }

        line.append(" options=").append(options).append(" (");

        // Option bit 1 marks a variable header and bit 2 a server list; other bits show only in
        // the numeric value.
        if ((options & 1) != 0) 
            line.append("OPT_VAR_HEADER ");
        if ((options & 2) != 0) 
            line.append("OPT_SERVER_LIST ");
        line.append(')');

        // 162 is rpcDataCode
        if (comcode == 162) {
            line.append(dumpRPC(buffer));
        } else {
            line.append(dumpPayload(buffer));
        }

        return line;
    }

    /**
     * Reads a 4-byte transaction number and a 2-byte message type. Type 0 (call) reads four 16-bit
     * fields, and type 1 (reply) reads a 32-bit status where 1 means OK and any other value is
     * printed as an error code. Whatever remains goes to dumpPayload.
     */
    private static StringBuffer dumpRPC(MessageBuffer buffer) {
        long transno = buffer.getUInt32();
        int msgtype = buffer.getUInt16();

        StringBuffer rpcmessage = new StringBuffer();
        rpcmessage.append("\nRPC: transno=").append(transno).
                append(" type=");

        if (msgtype == 0) {
            rpcmessage.append("RPC_CALL");
            int versno = buffer.getUInt16();
            int progversno = buffer.getUInt16();
            int procno = buffer.getUInt16();
            int link = buffer.getUInt16();

            rpcmessage.append(" versno=").append(versno).
                    append(" prog_versno=").append(progversno).
                    append(" procno=").append(procno).
                    append(" link=").append(link);
        } else if (msgtype == 1) {
            rpcmessage.append("RPC_REPLY");
            long reply = buffer.getUInt32();

            if (reply == 1) {
                rpcmessage.append(" Reply=RPC_MSG_OK");
            } else {
                rpcmessage.append(" Reply=RPC_ERROR" ).
                        append(" code=").append(reply);
            }
        } else {
            rpcmessage.append("RPC_UNKNOWN!");
        }

        rpcmessage.append(dumpPayload(buffer));
        return rpcmessage;
    }

    /**
     * Prints rows of 16 bytes: a 4-digit hex offset, 16 hex pairs, then the same bytes as
     * characters. Example: 20 bytes give a full row at 0000 and a row at 0010 with 4 pairs and 12
     * blank slots of two spaces each, so the character column stays aligned. An empty buffer
     * yields an empty string without the leading newline.
     */
    private static StringBuffer dumpPayload(MessageBuffer buffer) {
        int i, j, k;
        byte[] arr = new byte[buffer.size()];
        arr = buffer.getBuffer();

        StringBuffer payload = new StringBuffer();

        if (arr.length > 0) {
            payload.append('\n');
        }
        for (i = 0; i < arr.length; i += 16) {
            payload.append("Payload: ");
            // The offset is printed as two bytes, so it reads 0000 to FFFF; offset 0x10000 would
            // print as 0000.
            printHex(payload, i);
            payload.append(" : ");
            for (j = 0; j < 16; j++) {
                k = i + j;
                if (k >= arr.length)
                    payload.append("  ");
                else
                    dumpByte(payload, arr[k]);
                payload.append(" ");
            }
            payload.append(' ');
            for (j = 0; j < 16; j++) {
                k = i + j;
                if (k >= arr.length)
                    break;
                dumpChar(payload, arr[k]);
            }
            payload.append('\n');
        }

        return payload;
    }

    /**
     * Masking to 0..255 turns a negative byte into a Latin-1 character, e.g. -23 becomes 0xE9. ISO
     * control characters (0 to 31 and 127 to 159) print as '.'.
     */
    private static void dumpChar(StringBuffer b, int i) {
        char c = (char) (i & 0xff);

        if (Character.isISOControl(c))
            b.append('.');
        else
            b.append(c);
    }


    /**
     * Example: offset 0x130 prints dumpByte(0x01) and then dumpByte(0x130), whose nibbles 3 and 0
     * give "30", for "0130".
     */
    private static void printHex(StringBuffer b, int i) {
        dumpByte(b, i >> 8);
        dumpByte(b, i);
    }

    /**
     * Prints the high nibble first. Each nibble is masked, so a sign-extended byte such as -1
     * still prints "FF".
     */
    private static void dumpByte(StringBuffer b, int i) {
        dumpNibble(b, i >> 4);
        dumpNibble(b, i);
    }

    private static void dumpNibble(StringBuffer b, int i) {
        char c;

        switch (i & 0xf) {
        case 0: c = '0'; break;
        case 1: c = '1'; break;
        case 2: c = '2'; break;
        case 3: c = '3'; break;
        case 4: c = '4'; break;
        case 5: c = '5'; break;
        case 6: c = '6'; break;
        case 7: c = '7'; break;
        case 8: c = '8'; break;
        case 9: c = '9'; break;
        case 10: c = 'A'; break;
        case 11: c = 'B'; break;
        case 12: c = 'C'; break;
        case 13: c = 'D'; break;
        case 14: c = 'E'; break;
        case 15: c = 'F'; break;
        default: c = 'X';
        }
        b.append(c);
    }
}
