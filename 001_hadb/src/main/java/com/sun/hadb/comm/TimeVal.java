/*
 * Holds a time as whole seconds plus microseconds and moves it to and from a MessageBuffer as two
 * 32-bit fields, seconds first. fetch() fills it from the system clock. add and subtract return
 * new normalized values, compareTo orders by seconds and then microseconds, and the string methods
 * format it as a date or as seconds with six microsecond digits.
 */
package com.sun.hadb.comm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Time value in seconds and microseconds, like the C struct timeval. The
 * transformation of date into string has a performance impact. Use it with
 * caution !!!
 */
public class TimeVal {
    public TimeVal() {
        this.tv_sec = 0;
        this.tv_usec = 0;
    }

    public TimeVal(int sec, int usec) {
        this.tv_sec = sec;
        this.tv_usec = usec;
    }

    public TimeVal(MessageBuffer buf) {
        this.tv_sec = buf.getInt32();
        // The read order matches append(): signed seconds first, then unsigned microseconds
        // narrowed to int.
        this.tv_usec = (int) buf.getUInt32();
    }

    public void fetch() {
        long millis = System.currentTimeMillis();
        this.tv_sec = (int) (millis / 1000);
        // Example: 1234567 ms gives tv_sec 1234 and tv_usec 567 * 1000 = 567000.
        this.tv_usec = (int) ((millis - (this.tv_sec * 1000L)) * 1000);
    }

    public void append(MessageBuffer buf) {
        buf.appendInt32(this.tv_sec);
        buf.appendUInt32(this.tv_usec);
    }

    public boolean equals(TimeVal rhs) {
        if (this.tv_sec == rhs.tv_sec && this.tv_usec == rhs.tv_usec) {
            return true;
        }
        return false;
    }

    /**
     * Returns 1 when the seconds are larger, or when the seconds are equal and the microseconds
     * are larger; otherwise -1.
     */
    public int compareTo(TimeVal rhs) {
        if (equals(rhs)) {
            return 0;
        } else if (this.tv_sec >= rhs.tv_sec
                && (this.tv_sec != rhs.tv_sec || this.tv_usec >= rhs.tv_usec)) {
            return 1;
        } else {
            return -1;
        }
    }

    public TimeVal add(TimeVal val) {
        TimeVal result = new TimeVal(this.tv_sec + val.tv_sec, this.tv_usec
                + val.tv_usec);
        result.normalize();
        return result;
    }

    public TimeVal subtract(TimeVal val) {
        TimeVal result = new TimeVal(this.tv_sec - val.tv_sec, this.tv_usec
                - val.tv_usec);
        result.normalize();
        return result;
    }

    /**
     * Makes one correction of one second, which suffices when both operands already hold 0 to
     * 999999 microseconds; e.g. 700000 + 500000 = 1200000 becomes one more second and 200000.
     */
    private void normalize() {
        if (this.tv_usec >= 1000000) {
            this.tv_sec++;
            this.tv_usec -= 1000000;
        } else if (this.tv_usec < 0) {
            this.tv_sec--;
            this.tv_usec += 1000000;
        }
    }

    /**
     * One formatter is shared by all instances, so toDateString locks it; SimpleDateFormat is not
     * thread-safe.
     */
    private static SimpleDateFormat formatter;
    static {
        formatter = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getDefault());
    }

    public String toDateString() {
        // Seconds are widened to long before multiplying so the millisecond value cannot overflow
        // int.
        Date d = new Date((long) this.tv_sec * 1000 + this.tv_usec
                / 1000);
        synchronized (formatter) {
            return formatter.format(d);
        }
    }

    public String toString() {
        String usecStr = String.valueOf(this.tv_usec);
        int strLen = usecStr.length();

        // Left-pads the microseconds to six digits, e.g. 42 becomes "000042", so the output reads
        // " 5.000042".
        if (strLen != 6) {
            if (strLen < 6) {
                int zeros = 6 - strLen;
                for (int i = 0; i < zeros; i++) {
                    usecStr = "0" + usecStr;
                }
            } else {
                // Should not happen
                usecStr = "XXXXXX";
            }
        }

        return " " + this.tv_sec + '.' + usecStr;
    }

    public int get_sec() {
        return this.tv_sec;
    }

    public int get_usec() {
        return this.tv_usec;
    }

    public float get_float() {
        // The float value loses microsecond precision for large second counts.
        return (float) tv_sec + (float) tv_usec / 1000000.0f;
    }

    private int tv_sec;
    private int tv_usec;
}
