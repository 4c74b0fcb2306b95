/*
 * Holds connection settings for HADB as bean properties and, on each getPooledConnection call,
 * opens a new physical ConnectionImpl with its statement pool sized and wraps it in a
 * HadbPooledConnection. getReference writes the settings into string address entries naming
 * HadbPoolFactory, which reads them back to rebuild an equal data source when it is looked up
 * through JNDI. The pool size and idle time attributes are only stored, reported and carried in
 * the reference; this class does not use them itself.
 */
package com.sun.hadb.jdbc.pool;

import com.sun.hadb.jdbc.ConnectionImpl;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

public class HadbConnectionPoolDataSource 
    implements ConnectionPoolDataSource, Referenceable, Serializable  {

    public PooledConnection getPooledConnection()
	throws SQLException
    {
	// Passing null for the user makes the two-argument form fall back to the stored user and
	// password.
	return getPooledConnection(null, null);
    }

    public PooledConnection getPooledConnection(String user, String password) 
	throws SQLException 
    {

	String hostlist = ConnectionImpl.concatHostList(server_name, port_number, server_list);

	// The property keys are lower-case and every value is turned into its decimal or true/false
	// string, so a login timeout of 30 goes in as "30".
	Properties p = new Properties();

	p.setProperty("logintimeout", ""+login_timeout);
	p.setProperty("eliminateredundantendtransaction", ""+eliminate_redundant_end_trans);
        p.setProperty("cachedatabasemetadata", ""+cacheDatabaseMetaData);
	p.setProperty("maxtransidle", ""+max_trans_idle);
	p.setProperty("locktimeout", ""+lock_timeout);	
	p.setProperty("querytimeout", ""+query_timeout);

	// The fallback depends only on the user: a call with a null user and a non-null password still
	// uses the stored password, and an empty user string does not trigger it.
	if (user == null)
		{
		user = username;		// use properties if none supplied to new conn
		password = this.password ;
		}


	// The statement pool is sized right after the connection is made, using the maxStatements
	// attribute.
	ConnectionImpl conn = new ConnectionImpl(hostlist, user, password, p);

	/* Set the statement pool cache attributes */
	conn.initializeStatementPool(max_statements);

	// The wrapper records the credentials actually used, after the fallback, and these are what
	// ConnectionCache matches on later.
	return new HadbPooledConnection(user, password, conn);
    }

    /**
     * The LoginTimeout is in seconds
     */
    public void setLoginTimeout(int seconds) throws SQLException {
	// Negative values are ignored and the previous timeout is kept, so -5 leaves it unchanged
	// while 0 is accepted.
	if (seconds >= 0)
	    login_timeout = seconds;
    }

    /**
     * Return the Login Timeout in seconds
     */
    public int getLoginTimeout() throws SQLException {
	return login_timeout;
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
	printer = out;
    }


    public PrintWriter getLogWriter() throws SQLException {
	return printer;
    }
    

    /** 
     * Set the port number that the HADB instance/server is listening
     * for database connections.
     */
    public void setPortNumber(int port) {
	this.port_number = port;
    }

    public int getPortNumber() {
	return port_number;
    }

    public void setServerName(String sname) {
    	this.server_name = sname;
    }

    public String getServerName() {
	// Returning an empty string instead of null means the reference built by getReference carries
	// "" for an unset server name.
	if (server_name == null) return "";
	return server_name;
    }

    public void setServerList(String slist) {
	this.server_list = slist;
    }

    public String getServerList() {
	if (server_list == null) return "";
	return server_list;
    }    

    /**
     * Standard description attribute
     */
    public void setDescription(String descr) {
	this.description = descr;
    }

    public String getDescription() {
	if (description == null) return "";
	return description;
    }    


    /**
     * The following methods are a set of attributes for the
     * connection-specific properties.
     */
    public void setQueryTimeout(int timeout) {
	query_timeout = timeout;
    }

    public int getQueryTimeout() {
	return query_timeout;
    }

    public void setMaxTransIdle(int timeout) {
	max_trans_idle = timeout;
    }

    public int getMaxTransIdle() {
	return max_trans_idle;
    }
    
    public void setLockTimeout(int timeout) {
	lock_timeout = timeout;
    }

    public int getLockTimeout() {
	return lock_timeout;
    }

    public void setMaxStatements(int max) {
	max_statements = max;
    }

    public int getMaxStatements() {
	return max_statements;
    }

    public void setEliminateRedundantEndTransaction(boolean eliminate) {
	eliminate_redundant_end_trans = eliminate;
    }

    public boolean getEliminateRedundantEndTransaction() {
	return eliminate_redundant_end_trans;
    }

    public void setCacheDatabaseMetaData(boolean cache) {
	cacheDatabaseMetaData = cache;
    }

    public boolean getCacheDatabaseMetaData() {
	return cacheDatabaseMetaData;
    }


    /**
     * Set the user name to use when connecting to the database.
     */
    public void setUser(String uname) {
	this.username = uname;
    }

    public String getUser() {
        return username;
    }

    /**
     * Optional attribute called user-name because the 
     * properties of a java bean must consist of a identifier
     * name followed by a lower-case letter.  Our standard
     * attribute name for the username is just 'username' but
     * our Java-Bean style is 'userName'.
     */
    public void setUserName(String uname) {
	setUser(uname);
    }

    /**
     * Optional attribute called user-name because the 
     * properties of a java bean must consist of a identifier
     * name followed by a lower-case letter.  Our standard
     * attribute name for the username is just 'username' but
     * our Java-Bean style is 'userName'.
     */
    public String getUserName() {
        return getUser();
    }

    /**
     * The password to verify the user
     */
    public void setPassword(String pword) {
        password = pword;
    }

    public int getInitialPoolSize() {
	return initPoolSize;
    }
    
    public void setInitialPoolSize(int poolsize) {
	initPoolSize = poolsize;
    }

    public int getMinPoolSize() {
	return minPoolSize;
    }

    public void setMinPoolSize(int poolsize) {
	minPoolSize = poolsize;
    }

    public int getMaxPoolSize() {
	return maxPoolSize;
    }

    public void setMaxPoolSize(int poolsize) {
	maxPoolSize = poolsize;
    }

    public int getMaxIdleTime() {
	return maxIdleTime;
    }

    public void setMaxIdleTime(int idletime) {
	maxIdleTime = idletime;
    }

    public int getPropertyCycle() {
	return propertyCycle;
    }

    public void setPropertyCycle(int propcycle) {
	propertyCycle = propcycle;
    }

    /**
     * Returns false when the connection reports itself closed or when switching on auto-commit
     * throws. On success, the connection is left in auto-commit mode.
     */
    public boolean tryConnection(ConnectionImpl conn) {

	try {
	    if (conn.isClosed()) return false;

	    conn.setAutoCommit(true);
	} catch (SQLException e) {
	    return false;
	}

	return true;
    }

    /**
     * The address keys here are the ones HadbPoolFactory looks up, and their case must match
     * exactly: it reads "queryTimeout" but "logintimeout". Numbers and booleans are stored as
     * strings and parsed back there.
     */
    public Reference getReference() throws NamingException {
	Reference ref = new Reference(getClass().getName(), 
				      HadbPoolFactory.class.getName(), null);
        ref.add(new StringRefAddr("serverName", getServerName()));
        ref.add(new StringRefAddr("description", getDescription()));
        ref.add(new StringRefAddr("portNumber", ""+getPortNumber()));
	ref.add(new StringRefAddr("serverList", getServerList()));
	ref.add(new StringRefAddr("user", getUser()));
	ref.add(new StringRefAddr("password", password));

	ref.add(new StringRefAddr("logintimeout", ""+login_timeout));
	ref.add(new StringRefAddr("queryTimeout", ""+query_timeout));
	ref.add(new StringRefAddr("locktimeout", ""+lock_timeout));
	ref.add(new StringRefAddr("maxtransidle", ""+max_trans_idle));

	ref.add(new StringRefAddr("initialPoolSize", ""+initPoolSize));
	ref.add(new StringRefAddr("minPoolSize", ""+minPoolSize));
	ref.add(new StringRefAddr("maxPoolSize", ""+maxPoolSize));
	ref.add(new StringRefAddr("maxIdleTime", ""+maxIdleTime));

	ref.add(new StringRefAddr("maxStatements", ""+max_statements));
	ref.add(new StringRefAddr("eliminateRedundantEndTransaction", ""+eliminate_redundant_end_trans));
	ref.add(new StringRefAddr("cacheDatabaseMetaData", "" + cacheDatabaseMetaData));

	return ref;
    }


    public String toString() {
	// Only the non-null server fields are added, with the port appended to the server name, as in
	// "server-name=host:1234".
	StringBuffer sb = new StringBuffer("HADBConnctionPoolDataSource: ");

	if (server_list != null)
	    sb.append(" server-list=").append(server_list);

	if (server_name != null)
	    sb.append(" server-name=").append(server_name).append(':').append(port_number);

	sb.append("minPoolSize=").append(minPoolSize).
	    append(" maxPoolSize=").append(maxPoolSize).
	    append(" initialPoolSize=").append(initPoolSize);

	return sb.toString();
    }

    public java.util.logging.Logger getParentLogger() {
	return PoolLogFactory.getPoolLogger();
    }

    /* Attributes */

    private int login_timeout = 0;
    /**
     * Query, lock and idle-transaction timeouts default to 0 and are only passed on to the
     * connection as properties.
     */
    private int query_timeout = 0;
    private int lock_timeout = 0;
    private int max_trans_idle = 0;
    /**
     * The pool sizing fields and maxIdleTime are never checked against each other here, for
     * example that the minimum does not exceed the maximum.
     */
    private int minPoolSize = 0;
    private int maxPoolSize = 0;
    private int initPoolSize = 0;
    private int maxIdleTime = 0;
    private int propertyCycle = 0;

    private int port_number;
    private String server_name;
    private String server_list;
    private String description;
    private String username;
    private String password;

    /**
     * The writer is transient, so it is not kept when the object is serialized, and nothing in
     * this class writes to it.
     */
    private transient PrintWriter printer;
    private int max_statements = 0;
    private boolean eliminate_redundant_end_trans = false;

    /**
     * This defaults to true here, but a rebuilt instance gets false when its reference lacks the
     * entry, because the factory parses a missing value as false.
     */
    private boolean cacheDatabaseMetaData = true;
}
