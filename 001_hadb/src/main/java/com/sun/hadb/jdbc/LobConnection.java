/*
 * Declares the LOB operations a connection offers: preparing a statement described by a LOBDescr,
 * and creating or dropping a LOB table in a schema.
 */
package com.sun.hadb.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface LobConnection {
    public PreparedStatement prepareLobStatement(String sql,
		     LOBDescr descr) throws SQLException;
    public void createLobTable(String schema_name,
		     String table_name) throws SQLException;
    public void dropLobTable(String schema_name,
		     String table_name) throws SQLException;

}
