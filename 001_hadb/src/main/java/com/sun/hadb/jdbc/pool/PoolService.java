/*
 * Runs the pool upkeep loop: until close clears the running flag, it asks the
 * ConnectionPoolManager singleton for periodic management about once a second, logging and
 * surviving any exception.
 */
package com.sun.hadb.jdbc.pool;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PoolService implements Runnable {
    private Logger logger = PoolLogFactory.getPoolLogger();
    private volatile boolean running = true;

    private static final long sleepTime = 1000;

    public synchronized void close() {
	running = false;
    }

    public void run() {
	running = true;
	logger.fine("Connection pool service routine starting.");
	ConnectionPoolManager manager = ConnectionPoolManager.getInstance();
	while (running) {
	    try {
		manager.doPeriodicManagement();
		// An exception skips this sleep, so the next pass starts at once.
		Thread.sleep(sleepTime);
	    } catch (Exception e) { 
		logger.log(Level.FINE,
			    "Connection pool service routine reported a " + 
			    "recoverable error", e);
	    }
	}
	logger.fine("Connection pool service routine exiting.");
    }
}
