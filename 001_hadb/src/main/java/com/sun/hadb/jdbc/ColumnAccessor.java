package com.sun.hadb.jdbc;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Interface to access particular ResultSet column specific state for a Column.
 *
 **/
interface ColumnAccessor {
    /**
     * Receives the null flag of each column read so the owner can answer wasNull.
     */
    void setWasNull (boolean b) throws SQLException;
    void addWarning (SQLWarning warn) throws SQLException;
}
