/*
 * Accumulates request counts, byte totals and per-request peaks, either live through request or
 * merged from other instances with add. difference subtracts two snapshots to describe an
 * interval. The delta flag switches toString between printing a start date and an elapsed span,
 * because time holds a start instant in ordinary instances but a millisecond span in a difference.
 */
package com.sun.hadb.jdbc;

import java.util.Date;

/**
 * A simple class that counts requests and the bytes transmitted for them.
 */
public final class Statistics implements Cloneable {
    private boolean delta = false;
    /**
     * Creation instant in milliseconds, or the elapsed milliseconds when delta is set.
     */
    private long    time;
    private long    bytesSent = 0;
    private long    bytesReceived = 0;
    private long    requests = 0;
    /**
     * Largest single-request sizes seen; kept as int because request receives int sizes.
     */
    private int     peakBytesSent = 0;
    private int     peakBytesReceived = 0;
    
    public Statistics() {
        time = System.currentTimeMillis();
    }
    
    public String toString() {
        // Averages use long division by requests; with zero requests they print as 0.
        // An interval of 2500 ms prints as 2.5 seconds.
        return (delta ? "Interval:          "+(time/1000.0)+"seconds" 
                : "Start date:        "+new Date(time)) +
            "\nTotal requests: "+requests+
            "\nBytes sent:     "+bytesSent+",     "+(requests == 0 ? 0 : bytesSent/requests)+" per request, "+
            peakBytesSent+" peak" +
            "\nBytes received: "+bytesReceived+",     "+(requests == 0 ? 0 : bytesReceived/requests)+" per request, "+
            peakBytesReceived+" peak";
    }
    

    /**
     * Subtracts second from first field by field, so first is the later snapshot: 10 requests with
     * 4000 bytes sent minus 4 requests with 1000 bytes gives 6 requests and 3000 bytes.
     */
    public static Statistics difference(Statistics first, Statistics second) {
        Statistics result = new Statistics();
        result.time = first.time-second.time;
        result.bytesSent = first.bytesSent-second.bytesSent;
        result.bytesReceived = first.bytesReceived-second.bytesReceived;
        result.requests = first.requests-second.requests;
        result.peakBytesSent = first.peakBytesSent-second.peakBytesSent;
        result.peakBytesReceived = first.peakBytesReceived-second.peakBytesReceived;
        result.delta = true;
        return result;
    }
    
    /**
     * Keeps the earlier start time, adds the counters and keeps the larger peaks.
     */
    public void add(Statistics other) {
        time = Math.min(time, other.time);
        bytesSent += other.bytesSent;
        bytesReceived += other.bytesReceived;
        requests += other.requests;
        peakBytesSent = Math.max(peakBytesSent, other.peakBytesSent);
        peakBytesReceived = Math.max(peakBytesReceived, other.peakBytesReceived);
    }
    
    /**
     * After request(100, 40), request(100, 40) and request(300, 10), bytesSent is 500, requests is
     * 3 and peakBytesSent is 300.
     */
    public void request(int sent, int received) {
        bytesSent += sent;
        bytesReceived += received;
        requests++;
        peakBytesSent = Math.max(peakBytesSent, sent);
        peakBytesReceived = Math.max(peakBytesReceived, received);
    }
}
