package com.sun.hadb.jdbc.pool;

import com.sun.hadb.jdbc.DbException;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

/**
 * DataSource that draws connections from pools held by the shared ConnectionPoolManager. Pools are
 * keyed by data_source_name plus user and password.
 */
public class HadbPooledDataSource implements DataSource, Referenceable, Serializable {

    private transient Logger logger = PoolLogFactory.getPoolLogger();

    /**
     * Get a Connection from the pool without a designated user
     * and password.
     */
    public Connection getConnection() throws SQLException {
	// Null user and password select the pool registered for null credentials.
	return getConnection(null, null);
    }

    public Connection getConnection(String username, String password)
	throws SQLException 
    {
	ConnectionPoolManager manager = ConnectionPoolManager.getInstance();
	
	// The first request for a new name, user and password combination creates that pool. If
	// creation fails, a DbException is thrown.
	return manager.getConnection(data_source_name, username, password);
    }

    public void setDescription(String descr) {
	description = descr;
    }

    public String getDescription() {
	return description;
    }

    public void setDataSourceName(String dsname) {
	data_source_name = dsname;
    }

    public String getDataSourceName() {
	return data_source_name;
    }

    /**
     * Get the time in seconds that a DataSource/Driver will wait 
     * while trying to connect to a database
     *
     */
    public int getLoginTimeout() {
	return loginTimeout;
    }


    /**
     * Set the time in seconds that a DataSource/Driver will wait
     * while trying to connect to a database
     */
    public void setLoginTimeout(int seconds) {
	loginTimeout = seconds;
    }


    /**
     * The LogWriter is a character-output stream that is used by the
     * DataSource for log output
     */
    public void setLogWriter(PrintWriter out) {
	logWriter = out;
    }

    /**
     * Retrieve the LogWriter being used by the DataSource
     */
    public PrintWriter getLogWriter() {
	return logWriter;
    }

    /**
     * Only the name and description are kept. HadbPoolFactory reads both without a null check, so
     * both keys must always be added.
     */
    public Reference getReference() throws NamingException {

	Reference ref = new Reference(getClass().getName(), 
				      HadbPoolFactory.class.getName(), null);

	ref.add(new StringRefAddr("dataSourceName", getDataSourceName()));
        ref.add(new StringRefAddr("description", getDescription()));

	return ref;
    }

    public Logger getParentLogger() {
	return PoolLogFactory.getPoolLogger();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
	if (iface.isInstance(this)) return iface.cast(this);
	throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
	return iface.isInstance(this);
    }

    /**
     * Start as empty strings, so a fresh instance still gives the factory both reference keys.
     */
    private String description = "";
    private String data_source_name = "";
    private transient PrintWriter logWriter = null;
    private int loginTimeout = 0;    
}
