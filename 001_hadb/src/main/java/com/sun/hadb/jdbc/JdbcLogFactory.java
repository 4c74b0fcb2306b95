/*
 * Returns the shared java.util.logging logger named for this JDBC package.
 */
package com.sun.hadb.jdbc;

import java.util.logging.Logger;

public class JdbcLogFactory {
    private final static String name = "com.sun.hadb.jdbc";
    
    public static Logger getJDBCLogger() {
        return Logger.getLogger(name);
    }
}
