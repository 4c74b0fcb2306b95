/*
 * Runs on the retransmission thread. Every interval milliseconds it asks the manager to retransmit
 * across all channels, passing the interval as the elapsed time. Once a minute's worth of
 * intervals has passed, it also runs channel garbage collection, and close stops the loop after
 * the current sleep.
 */
package com.sun.hadb.comm;

class MsgRetransmitter implements Runnable {

    public MsgRetransmitter(MsgManager manager) {
        my_manager = manager;
        interval = DEFAULT_INTERVAL;
        close_flag = false;
    }

    public void close() {
        close_flag = true;
    }

    /**
     * Non-positive values are ignored, which keeps both the sleep and the elapsed time passed to
     * retransmit positive.
     */
    public void setInterval(long interval) {
        if (interval > 0)
            this.interval = interval;
    }

    public void run() {
        int timeSinceGarbageCollect = 0;

        logger.finest("Retransmission thread started");
        while (! close_flag ) {
            try {
                // An interrupted sleep is ignored, and the full interval is still reported as
                // elapsed.
                Thread.sleep(interval);
            } catch (Exception e) {
                // ignore.
            }

            my_manager.retransmit(interval);

            // With the default 100 ms interval, collection runs on every 600th pass (600 × 100 =
            // 60000 ms). The counter is then reset to 0 rather than carrying any excess over.
            timeSinceGarbageCollect += (int) interval;
            if (timeSinceGarbageCollect >= GC_INTERVAL) {
                // Interval has expired, do garbage collection.
                my_manager.garbageCollect();
                timeSinceGarbageCollect = 0;
            }
        }
        logger.finest("Retransmission thread stopped");
    }

    private static final long DEFAULT_INTERVAL = 100; // 0.1 sec
    private static final long GC_INTERVAL = 60000; // 1 minute

    private java.util.logging.Logger logger = CommLogFactory.getCommLogger();
    private long interval;
    /**
     * Volatile, so the loop sees a close made from another thread.
     */
    private volatile boolean close_flag;

    private MsgManager my_manager;


  
}
