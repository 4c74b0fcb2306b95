/*
 * Works as a JDBC DataSource that keeps connection settings as bean properties and builds a new
 * ConnectionImpl on each getConnection call, passing the settings as string Properties. Because it
 * is Referenceable, JNDI can store it as a Reference holding those settings, and HadbDSFactory
 * turns that Reference back into an equal data source.
 */
package com.sun.hadb.jdbc.ds;

import com.sun.hadb.jdbc.ConnectionImpl;
import com.sun.hadb.jdbc.DbException;
import com.sun.hadb.jdbc.JdbcLogFactory;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

/** 
 * HadbDataSource.java
 *
 */
public class HadbDataSource 
    implements DataSource, Referenceable, Serializable
{
    ////////////////////////////////////////////////////////////////
    // public methods. these methods are part
    // of the HADB JDBC DataSource interface
    ////////////////////////////////////////////////////////////////

    public Connection getConnection() throws SQLException
    {
	// Uses the credentials stored through setUser or setUserName and setPassword.
	return getConnection(username, password);
    }

    /**
     * The explicit arguments shadow the stored fields. The host list is built from the server
     * name, port and server list, and each setting is sent as its decimal or "true"/"false"
     * string, so a login timeout of 30 becomes "30".
     */
    public Connection getConnection(String username, String password)
	throws SQLException
    {
	String hostlist = ConnectionImpl.concatHostList(server_name, 
							port_number, server_list);
	Properties info = new Properties();
	
	info.setProperty("logintimeout", "" + login_timeout);
	info.setProperty("maxtransidle", "" + max_trans_idle);
	info.setProperty("locktimeout", "" + lock_timeout);
	info.setProperty("querytimeout", "" + query_timeout);

	info.setProperty("eliminateredundantendtransaction", 
			 "" + eliminate_redundant_end_trans);
       
	info.setProperty("cachedatabasemetadata", 
			 "" + cacheDatabaseMetaData);

	// The log line is built only when CONFIG is enabled, and it omits the password.
	if (logger.isLoggable(Level.CONFIG)) {
	    StringBuffer sb = new StringBuffer();
	    sb.append("hostlist=").append(hostlist).
		append(" user=").append(username).
		append(" logintimeout=").append(login_timeout).
		append(" maxtransidle=").append(max_trans_idle).
		append(" querytimeout=").append(query_timeout).
		append(" eliminateredundantedntransaction=").append(eliminate_redundant_end_trans).
		append(" cachedatabasemetadata=").append(cacheDatabaseMetaData);

	    logger.config(sb.toString());
	}
	ConnectionImpl cc = 
	    new ConnectionImpl(hostlist, username, password, info);
	// The default of 0 means no statement pool is set up.
	if (max_statements > 0) {
	    cc.initializeStatementPool(max_statements);
	}
	return cc;
    }

    public int getLoginTimeout() throws SQLException
    {
	return login_timeout;
    }

    public java.io.PrintWriter getLogWriter() throws SQLException
    {
	// Always returns null, and setLogWriter ignores its argument.
	return null;
    }

    public void setLoginTimeout(int seconds) throws SQLException
    {
	login_timeout = seconds;
    }

    public void setLogWriter(PrintWriter out) throws SQLException
    {
	// Skip as we don't use this now.
    }

    public void setServerName(String serverName)
    {
	server_name = serverName;
    }

    public String getServerName() 
    {
	return server_name;
    }

    public void setPortNumber(int portno)
    {
	port_number = portno;
    }

    public int getPortNumber()
    {
	return port_number;
    }

    public void setDescription(String descr)
    {
	description = descr;
    }

    public String getDescription()
    {
	return description;
    }
    
    public void setServerList(String slist)
    {
	server_list = slist;
    }

    public String getServerList()
    {
	return server_list;
    }

    public void setUserName(String uname)
    {
	username = uname;
    }

    public String getUserName()
    {
	return username;
    }
    
    /**
     * Sets the same field as setUserName.
     */
    public void setUser(String uname)
    {
	username = uname;
    }

    public String getUser()
    {
	return username;
    }
    
    /**
     * The password has no getter and is not written by getReference, so a data source rebuilt
     * through JNDI has no password until it is set again.
     */
    public void setPassword(String pass)
    {
	password = pass;
    }
   
    ////////////////////////////////////////////////////////////////
    // internal methods
    ////////////////////////////////////////////////////////////////

    // Concatenate server_name, port_number and server_list
    private String getHostList()
    {
	// For a server list "a:1,b:2", name "c" and port 3 this gives "a:1,b:2,c:3". With no name it
	// gives just the list, and with neither it gives "".
	StringBuffer buf = new StringBuffer();
	
	if (server_list != null)
	    buf.append(server_list);
	if (server_name != null) {
	    if (server_list != null)
		buf.append(','); 
	    buf.append(server_name);
	    buf.append(':');
	    buf.append(port_number);
	}
	return buf.toString();
    }

    public void setQueryTimeout(int timeout)
    {
	query_timeout = timeout;
    }

    public int getQueryTimeout()
    {
	return query_timeout;
    }
    
    public void setMaxTransIdle(int timeout)
    {
	max_trans_idle = timeout;
    }

    public int getMaxTransIdle()
    {
	return max_trans_idle;
    }

    public void setLockTimeout(int timeout)
    {
	lock_timeout = timeout;
    }

    public int getLockTimeout()
    {
	return lock_timeout;
    }

    public void setMaxStatements(int statements)
    {
	max_statements = statements;
    }

    public int getMaxStatements()
    {
	return max_statements;
    }

    public void setEliminateRedundantEndTransaction(boolean eliminate)
    {
	eliminate_redundant_end_trans = eliminate;
    }

    public boolean getEliminateRedundantEndTransaction()
    {
	return eliminate_redundant_end_trans;
    }

    public void setCacheDatabaseMetaData(boolean cache)
    {
	cacheDatabaseMetaData = cache;
    }

    public boolean getCacheDatabaseMetaData()
    {
	return cacheDatabaseMetaData;
    }

    public Reference getReference()
	throws NamingException
    {
        // Stores every setting except the description, user and password. Numbers and booleans are
        // stored as strings, so an unset port is stored as "0", while a null name or list is
        // stored as null content, which the factory checks.
        Reference ref = new Reference(getClass().getName(),
				      "com.sun.hadb.jdbc.ds.HadbDSFactory",
				      null);
	ref.add(new StringRefAddr("serverName", getServerName()));
	ref.add(new StringRefAddr("portNumber", "" + getPortNumber()));
	ref.add(new StringRefAddr("serverList", getServerList()));
	ref.add(new StringRefAddr("logintimeout", "" + login_timeout));
	ref.add(new StringRefAddr("queryTimeout", "" + query_timeout));
	ref.add(new StringRefAddr("locktimeout", "" + lock_timeout));
	ref.add(new StringRefAddr("maxtransidle", "" + max_trans_idle));
	ref.add(new StringRefAddr("maxstatements", "" + max_statements));
	ref.add(new StringRefAddr("eliminateRedundantEndTransaction",
				  "" + eliminate_redundant_end_trans));
	ref.add(new StringRefAddr("cacheDatabaseMetaData",
				  "" + cacheDatabaseMetaData));

	return ref;
    }

    public Logger getParentLogger() {
	return JdbcLogFactory.getJDBCLogger();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
	// Only this object itself can be unwrapped, and any interface it does not implement raises
	// NOT_IMPLEMENTED.
	if (iface.isInstance(this)) return iface.cast(this);
	throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
	return iface.isInstance(this);
    }

    ////////////////////////////////////////////////////////////////
    // data fields
    ////////////////////////////////////////////////////////////////

     // Connection settings passed on to ConnectionImpl
    private int login_timeout = 0;
    private int query_timeout = 0;
    private int lock_timeout = 0;
    private int max_trans_idle = 0;
    private int max_statements = 0;
    private boolean eliminate_redundant_end_trans = false;
    /**
     * Unlike the other settings, metadata caching is on by default.
     */
    private boolean cacheDatabaseMetaData = true;

    private String server_name;
    /**
     * Stays 0 when no port is set, and it is passed on as 0 to the host list.
     */
    private int    port_number;
    private String description;
    private String server_list;
    private String username;
    private String password;

    private static Logger logger = JdbcLogFactory.getJDBCLogger();

    private static final int DEFAULT_TIMEOUT = 10;
}
