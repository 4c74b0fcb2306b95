/*
 * Wraps a physical ConnectionImpl as the Connection given to clients of a HadbPooledConnection.
 * Construction sets autocommit on and repeatable-read isolation, retrying when one error code is
 * reported. Nearly every method checks that the handle is open and forwards to the physical
 * connection. close commits, tells the master to free the connection and clears the reference,
 * after which the handle stays closed.
 */
package com.sun.hadb.jdbc.pool;

import com.sun.hadb.jdbc.ConnectionImpl;
import com.sun.hadb.jdbc.DbException;
import com.sun.hadb.jdbc.LOBDescr;
import com.sun.hadb.jdbc.LobConnection;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * This class implements connection interface and
 * retries setting up the physical connection when a node is lost.
 */
public class ShadowConnection implements Connection, LobConnection {
    // shadowed ConnectionImpl
    private ConnectionImpl phys = null;

    // Master connection
    private HadbPooledConnection master = null;

    private Logger logger = PoolLogFactory.getPoolLogger();

    /**
     * Create an instance of the ShadowConnection class.
     */
    public ShadowConnection(HadbPooledConnection master_obj, 
	ConnectionImpl physical_conn) throws SQLException {

	// phys must be set before the loop, because setAutoCommit and setTransactionIsolation go
	// through checkOpen and would otherwise throw.
	phys = physical_conn;
	master = master_obj;
	
	// Ensure that the connection is sane by turning on AutoCommit. 
	SQLException exc = null;
	// Attempts 0 to 4: error code 25018 pauses 100 ms and retries, and any other SQLException is
	// thrown at once. After the fifth failure with 25018 the last exception is thrown. An
	// interrupt during the pause is ignored and the next attempt runs.
	for (int i = 0; i < 5; i++) {
	    try {
		setAutoCommit(true);
		setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
		logger.fine("ShadowConnection: " + 
			    "Acquired sane connection at attempt #" + i);

		return;
	    } catch (SQLException e) {
		logger.fine("ShadowConnection: " +
			    "connection attempt " + i + 
			    " fails with code=" + e.getErrorCode());
		exc = e;

		if (e.getErrorCode() == 25018) {
		    try {
			// wait briefly before retrying
			Thread.sleep(100);
		    } catch (InterruptedException ie) {
			// Ignore
		    }
		} else {
		    throw e;
		}
	    }
	}

	// The loop ends without returning only after five caught exceptions, each stored in exc, so
	// the internal DbException branch is a guard.
	if (exc == null) {
	    throw new DbException(DbException.INTERNAL);
	} else {
	    throw exc;
	}
    }

    // This method is needed to detect
    // if underlying connection is still up.
    public boolean isValid() {
	// Probes the link by setting autocommit on the physical connection, so a call also leaves
	// autocommit on; any SQLException reports the connection as down.
	if (phys == null) {
	    return false;
	}
	// just do something - to determine if
	// connection is in working order.
	try {
	    phys.setAutoCommit(true);
	    return true;
	} catch (SQLException e2) {
	    return false;
	}
    }
    

    /**
     * Commits pending work, then in finally releases to master and clears phys even when commit
     * fails. The commit exception still reaches the caller, and afterwards every checked method,
     * close included, throws.
     */
    public void close() throws SQLException {
	logger.finest("ShadowConnection.close()");
	checkOpen();

	// A transaction the client left open is committed here, not rolled back.
	try {
	    // try to commit to ensure any buffered
	    // statements are executed
	    commit();
	} catch (SQLException sqle) { 
	    logger.fine("SQLException doing commit on close: " + sqle);
	    // rethrow the exception back to the client
	    throw sqle;
	} finally { 
	    master.freeConnection();
	    // Clear reference to physical connection.
	    phys = null;
	}
    }

    /**
     * Every forwarding method below except isClosed, isValid and setClientInfo calls checkOpen
     * first, so a closed handle fails with CON_CLOSED instead of dereferencing a null phys.
     */
    public void commit() throws SQLException {
	checkOpen();
	phys.commit();
    }

    public void rollback() throws SQLException {
	checkOpen();
	phys.rollback();
    }

    public void clearWarnings() throws SQLException {
	checkOpen();
	phys.clearWarnings();
    }

    public Statement createStatement() throws SQLException {
	checkOpen();
	return phys.createStatement();
    }

    public Statement createStatement(int resultSetType,
				     int resultSetConcurrency) 
	    throws SQLException {
	checkOpen();
	return phys.createStatement(resultSetType, resultSetConcurrency);
    }

    public String getCatalog() throws SQLException {
	checkOpen();
	return phys.getCatalog();
    }

    public DatabaseMetaData getMetaData() throws SQLException {
	checkOpen();
	return phys.getMetaData();
    }

    public int getTransactionIsolation() throws SQLException {
	checkOpen();
	return phys.getTransactionIsolation();
    }

    public boolean getAutoCommit() throws SQLException {
	checkOpen();
	return phys.getAutoCommit();
    }

    public Map getTypeMap() throws SQLException {
	checkOpen();
	return phys.getTypeMap();
    }

    public SQLWarning getWarnings() throws SQLException {
	checkOpen();
	return phys.getWarnings();
    }

    /**
     * Reports only whether close has run on this handle; unlike isValid() it does not probe the
     * physical link.
     */
    public boolean isClosed() throws SQLException {
	return (phys == null);
    }

    public boolean isReadOnly() throws SQLException {
	checkOpen();
	return phys.isReadOnly();
    }

    public String nativeSQL(String sql)	throws SQLException {
	checkOpen();
	return phys.nativeSQL(sql);
    }

    public CallableStatement prepareCall(String sql)
	    throws SQLException { 
	checkOpen();
	return phys.prepareCall(sql);
    }

    public CallableStatement prepareCall(String sql, int resultSetType,
				int resultSetConcurrency) 
	    throws SQLException {
	checkOpen();
	return phys.prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql)
	    throws SQLException {
	checkOpen();
	return phys.prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType,
		int resultSetConcurrency) 
	    throws SQLException {
	checkOpen();
	return  phys.prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    public void setAutoCommit(boolean ac) throws SQLException {
	checkOpen();
	phys.setAutoCommit(ac);
    }

    public void setCatalog(String catalog) throws SQLException {
	checkOpen();
	phys.setCatalog(catalog);
    }

    public void setReadOnly(boolean b) throws SQLException {
	checkOpen();
	phys.setReadOnly(b);
    }

    public void setTransactionIsolation(int level) throws SQLException {
	checkOpen();
	phys.setTransactionIsolation(level);
    }

    public void setTypeMap(Map map)
	    throws SQLException {
	checkOpen();
	phys.setTypeMap(map);
    }

    public void setHoldability(int holdability) throws SQLException {
	checkOpen();
	phys.setHoldability(holdability);
    }

    public int getHoldability() throws SQLException {
	checkOpen();
	return	phys.getHoldability();
    }

    public Savepoint setSavepoint() throws SQLException {
	checkOpen();
	return phys.setSavepoint();
    }

    public Savepoint setSavepoint(String name) throws SQLException {
	checkOpen();
	return phys.setSavepoint(name);
    }

    public void rollback(Savepoint savepoint) throws SQLException {
	checkOpen();
	phys.rollback(savepoint);
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
	checkOpen();
	phys.releaseSavepoint(savepoint);
    }
    
    public Statement createStatement(int resultSetType,
				     int resultSetConcurrency,
				     int resultSetHoldability)
	    throws SQLException {
	checkOpen();
	return phys.createStatement(resultSetType, 
						resultSetConcurrency, 
						resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql,
					      int resultSetType, 
		int resultSetConcurrency, 
		int resultSetHoldability)
			throws SQLException {
	checkOpen();
	return phys.prepareStatement(sql, resultSetType,
							resultSetConcurrency,
							resultSetHoldability);
    }

    public CallableStatement prepareCall(String sql,
					 int resultSetType, 
					 int resultSetConcurrency,
					 int resultSetHoldability)
	    throws SQLException {
	checkOpen();
	return phys.prepareCall(sql, resultSetType, 
						    resultSetConcurrency,
						    resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
							    throws SQLException {
	checkOpen();
	return phys.prepareStatement(sql, autoGeneratedKeys);
    }

    public PreparedStatement prepareStatement(String sql, int columnIndexes[])
							    throws SQLException {
	checkOpen();
	return phys.prepareStatement(sql, columnIndexes);
    }

    public PreparedStatement prepareStatement(String sql, String columnNames[])
							    throws SQLException {
	checkOpen();
	return phys.prepareStatement(sql, columnNames);
    }

    /**
     * LobConnection methods forward to the matching ConnectionImpl calls, so LOB tables and
     * statements work through the pooled handle.
     */
    public void createLobTable(String schema, String table_name)
							    throws SQLException {
	checkOpen();
	phys.createLobTable(schema, table_name);
    }

    public void dropLobTable(String schema, String table_name)
                                                            throws SQLException{
	checkOpen();
	phys.dropLobTable(schema, table_name);
    }

    public PreparedStatement prepareLobStatement(String query,LOBDescr lob_descr)
							    throws SQLException {
	checkOpen();
	return phys.prepareLobStatement(query, lob_descr);
    }

    /**
     * JDBC 4 methods forward to phys like the others. setClientInfo may throw only
     * SQLClientInfoException, so it reports a closed handle as one; isValid answers false.
     */
    public boolean isValid(int timeout) throws SQLException {
	return phys != null && phys.isValid(timeout);
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
	// The reason passed to SQLClientInfoException is null and the CON_CLOSED exception is its
	// cause, so callers find the closed state through getCause.
	if (phys == null) throw new SQLClientInfoException(null, new DbException(DbException.CON_CLOSED));
	phys.setClientInfo(name, value);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
	if (phys == null) throw new SQLClientInfoException(null, new DbException(DbException.CON_CLOSED));
	phys.setClientInfo(properties);
    }

    public void setSchema(String schema) throws SQLException {
	checkOpen();
	phys.setSchema(schema);
    }

    public String getSchema() throws SQLException {
	checkOpen();
	return phys.getSchema();
    }

    /**
     * abort acts on the physical connection, but this handle keeps its phys reference, so isClosed
     * still returns false afterwards.
     */
    public void abort(Executor executor) throws SQLException {
	checkOpen();
	phys.abort(executor);
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
	checkOpen();
	phys.setNetworkTimeout(executor, milliseconds);
    }

    public int getNetworkTimeout() throws SQLException {
	checkOpen();
	return phys.getNetworkTimeout();
    }

    public String getClientInfo(String name) throws SQLException {
	checkOpen();
	return phys.getClientInfo(name);
    }

    public Properties getClientInfo() throws SQLException {
	checkOpen();
	return phys.getClientInfo();
    }

    public java.sql.Blob createBlob() throws SQLException {
	checkOpen();
	return phys.createBlob();
    }

    public java.sql.Clob createClob() throws SQLException {
	checkOpen();
	return phys.createClob();
    }

    public java.sql.NClob createNClob() throws SQLException {
	checkOpen();
	return phys.createNClob();
    }

    public java.sql.SQLXML createSQLXML() throws SQLException {
	checkOpen();
	return phys.createSQLXML();
    }

    public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
	checkOpen();
	return phys.createArrayOf(typeName, elements);
    }

    public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
	checkOpen();
	return phys.createStruct(typeName, attributes);
    }

    /**
     * Returns this handle when it implements iface, for example Connection or LobConnection, and
     * otherwise asks the physical connection.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
	checkOpen();
	return iface.isInstance(this) ? iface.cast(this) : phys.unwrap(iface);
    }

    /**
     * Mirrors unwrap: true when this handle or the physical connection can supply iface.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
	checkOpen();
	return iface.isInstance(this) || phys.isWrapperFor(iface);
    }

    /**
     * A null phys is the only closed marker, and close is the only method that clears it.
     */
    private void checkOpen() throws SQLException {
	if (phys == null) {
	    throw new DbException(DbException.CON_CLOSED);
	}
    }
}
