package com.sun.hadb.comm;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;

/**
 * A window onto an UnsignedByteBuffer: offsets count from a start offset in the base buffer, whose
 * own offset 0 is its first unread byte. A window on a window shares the base, with the offsets
 * added. Closing any window closes the base; size() is 0 from then on, and close may be repeated.
 * <p>
 * Integers are big-endian two's complement, without MessageChunk's flipped top bit, and the signed
 * getters sign-extend. Field layouts of the date and time helpers:
 * <ul>
 * <li>DATE, 4 bytes: int32 year&lt;&lt;9 | month&lt;&lt;5 | day.
 * <li>TIME and TIMESTAMP, 8 bytes: int64 date&lt;&lt;37 | hour&lt;&lt;32 | minute&lt;&lt;26 |
 * second&lt;&lt;20 | microsecond, date being the DATE value above, 0 in a TIME field.
 * <li>WITH TIME ZONE, 10 bytes: the same 8 bytes, then int8 zone hour and int8 zone minute.
 * </ul>
 * Their text forms are yyyy-mm-dd and hh:mm:ss, the latter with .ffffff when the microseconds are
 * not 0.
 */
public class ExtData implements UnsignedByteBuffer {

    private static final String HEX = "0123456789ABCDEF";

    private final UnsignedByteBuffer buf;
    private final int start;
    // The window on the base itself; it holds the closed flag of every window on the base.
    private final ExtData root;
    private boolean closed = false;

    public ExtData(UnsignedByteBuffer buf) {
        this(buf, 0);
    }

    public ExtData(UnsignedByteBuffer buf, int offset) {
        if (buf instanceof ExtData) {
            ExtData e = (ExtData) buf;
            this.buf = e.buf;
            this.start = e.start + offset;
            this.root = e.root;
        } else {
            this.buf = buf;
            this.start = offset;
            this.root = this;
        }
    }

    public int size() {
        return root.closed ? 0 : buf.size() - start;
    }

    public void close() {
        if (!root.closed) {
            root.closed = true;
            buf.close();
        }
    }

    public int getUInt8(int offset) {
        return buf.getUInt8(start + offset);
    }

    public void putUInt8(int value, int offset) {
        buf.putUInt8(value & 0xff, start + offset);
    }

    public void putBytes(byte[] v, int offset) {
        buf.putBytes(v, start + offset);
    }

    /**
     * Reads until length bytes are stored or the stream ends. Returns the count, or -1 when the
     * stream ends at once.
     */
    public int putByteStream(InputStream in, int length, int offset)
            throws IOException {
        int n = 0;
        while (n < length) {
            int r = buf.putByteStream(in, length - n, start + offset + n);
            if (r < 0)
                return n == 0 ? -1 : n;
            n += r;
        }
        return n;
    }

    public byte[] getBytes(int offset, int count) {
        return buf.getBytes(start + offset, count);
    }

    public byte[] getBuffer() {
        return getBytes(0, size());
    }

    public byte[] asByteArray(int len) {
        return getBytes(0, len);
    }

    public int getInt8(int offset) {
        return (byte) getUInt8(offset);
    }

    public int getInt16(int offset) {
        return (short) (getUInt8(offset) << 8 | getUInt8(offset + 1));
    }

    public int getInt32(int offset) {
        return getInt16(offset) << 16 | getInt16(offset + 2) & 0xffff;
    }

    public long getInt64(int offset) {
        return (long) getInt32(offset) << 32 | getInt32(offset + 4) & 0xffffffffL;
    }

    public void putInt8(int v, int offset) {
        putUInt8(v, offset);
    }

    public void putInt16(int v, int offset) {
        putUInt8(v >> 8, offset);
        putUInt8(v, offset + 1);
    }

    public void putInt32(int v, int offset) {
        putInt16(v >> 16, offset);
        putInt16(v, offset + 2);
    }

    public void putInt64(long v, int offset) {
        putInt32((int) (v >> 32), offset);
        putInt32((int) v, offset + 4);
    }

    public String toHexString() {
        return toHexString(size());
    }

    /**
     * Two upper-case hex digits per byte, from the window start.
     */
    public String toHexString(int len) {
        StringBuffer sb = new StringBuffer(2 * len);
        for (int i = 0; i < len; i++) {
            int b = getUInt8(i);
            sb.append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 0xf));
        }
        return sb.toString();
    }

    public String toCharString(int offset, int len) {
        return toCharString(offset, len, "ISO-8859-1");
    }

    public String toCharString(int offset, int len, String charset) {
        return new String(getBytes(offset, len), Charset.forName(charset));
    }

    /**
     * Packed decimal as DecimalColumn writes it: two digits a byte, the last nibble the sign (0xB
     * or 0xD negative), the last scale digits the fraction.
     */
    public String getDecimal(int offset, int len, int scale) {
        StringBuffer digits = new StringBuffer();
        for (int i = 0; i < 2 * len - 1; i++)
            digits.append((char) ('0' + (getUInt8(offset + i / 2) >> (i % 2 == 0 ? 4 : 0) & 0xf)));
        BigDecimal d = new BigDecimal(new BigInteger(digits.toString()), scale);
        int sign = getUInt8(offset + len - 1) & 0xf;
        return (sign == 0xb || sign == 0xd ? d.negate() : d).toPlainString();
    }

    public String getDate(int offset) {
        return date(getInt32(offset));
    }

    /**
     * With timestamp true, the date part of a TIMESTAMP field.
     */
    public String getDate(int offset, boolean timestamp) {
        return date(timestamp ? getInt64(offset) >>> 37 : getInt32(offset));
    }

    /**
     * The time of day of a TIME or a TIMESTAMP field.
     */
    public String getTime(int offset) {
        return time(getInt64(offset));
    }

    public String getTimeStamp(int offset) {
        long v = getInt64(offset);
        return date(v >>> 37) + " " + time(v);
    }

    public void setDate(long year, long month, long day, int offset) {
        putInt32((int) (year << 9 | month << 5 | day), offset);
    }

    public void setTime(long hour, long minute, long second, long microsecond, int offset) {
        setTimestamp(0, 0, 0, hour, minute, second, microsecond, offset);
    }

    public void setTimeWithTimezone(long hour, long minute, long second, long microsecond,
            int tzHour, int tzMinute, int offset) {
        setTimestampWithTimezone(0, 0, 0, hour, minute, second, microsecond, tzHour, tzMinute,
                offset);
    }

    public void setTimestamp(long year, long month, long day, long hour, long minute,
            long second, long microsecond, int offset) {
        putInt64((year << 9 | month << 5 | day) << 37 | hour << 32 | minute << 26 | second << 20
                | microsecond, offset);
    }

    public void setTimestampWithTimezone(long year, long month, long day, long hour,
            long minute, long second, long microsecond, int tzHour, int tzMinute, int offset) {
        setTimestamp(year, month, day, hour, minute, second, microsecond, offset);
        putInt8(tzHour, offset + 8);
        putInt8(tzMinute, offset + 9);
    }

    private static String date(long d) {
        return String.format("%04d-%02d-%02d", d >> 9, d >> 5 & 0xf, d & 0x1f);
    }

    private static String time(long t) {
        long us = t & 0xfffff;
        return String.format("%02d:%02d:%02d", t >> 32 & 0x1f, t >> 26 & 0x3f, t >> 20 & 0x3f)
                + (us == 0 ? "" : String.format(".%06d", us));
    }
}
