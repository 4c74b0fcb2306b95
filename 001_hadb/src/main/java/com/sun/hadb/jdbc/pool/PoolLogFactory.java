package com.sun.hadb.jdbc.pool;

import java.util.logging.Logger;

public class PoolLogFactory {
    /**
     * Name of the subsystem for the pool.
     */
    public static final String name = "com.sun.hadb.jdbc.pool";

    /**
     * Get the connection pool logger.
     *
     * @return the logger for the Connection Pool
     */
    static public Logger getPoolLogger() {
	// All pool classes share this one logger, so one level setting controls them.
	return Logger.getLogger(name);
    }
}
