/*
 * Implements a JDBC connection to a set of host:port endpoints, with optional automatic reconnect.
 * The constructor merges its explicit arguments with Properties and parses the host list into
 * EndPoints. It then calls reconnect, which opens a CliChannel, opens a CliDatabase on it and
 * replays read-only, isolation, auto-commit, timeouts and the current schema through
 * setConnectionAttributes. Public operations call checkOpen first, and transaction or mode calls
 * hand any CommException to markDirty; with the reconnect property set and error code 25017, 25018
 * or 25019, markDirty flags every registered statement dirty and reconnects. Statements are
 * tracked in weak maps, and an optional StatementPool caches prepared statements by SQL and
 * schema.
 */
package com.sun.hadb.jdbc;

import com.sun.hadb.comm.CliChannel;
import com.sun.hadb.comm.CliDatabase;
import com.sun.hadb.comm.CommException;
import com.sun.hadb.comm.EndPoint;
import com.sun.hadb.comm.RPCChannel;
import com.sun.hadb.comm.RPCStatus;
import com.sun.hadb.comm.SepChannel;

import java.net.InetSocketAddress;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An active connection to the HA/DB database.
 */
public final class ConnectionImpl implements Connection,
                                             LobConnection
{
    /**
     * Defaults used by the shorter createStatement and prepareStatement overloads; setHoldability
     * accepts only CLOSE_CURSORS_AT_COMMIT, which matches DEFAULT_HOLDABILITY.
     */
    static final int DEFAULT_RS_TYPE     = ResultSet.TYPE_FORWARD_ONLY;
    static final int DEFAULT_CONCURRENCY = ResultSet.CONCUR_READ_ONLY;
    static final int DEFAULT_HOLDABILITY = ResultSet.CLOSE_CURSORS_AT_COMMIT;

    // for HA (failover handling)
    private int no_of_hosts = 0;
    /**
     * Raw comma-separated host:port string as given; it is reused in getURL, in logging and in the
     * HOST_NOT_FOUND message.
     */
    private String hostlist;
    private Properties hosts = null;
    private String user = "";
    /**
     * Overwritten in the constructor by the merged argument-or-property value.
     */
    private String password = "";
    /**
     * Only the entries that resolved to an address; every reconnect reuses this array, and
     * closeAndDisconnect sets it to null.
     */
    private EndPoint[] endpoints = null;

    /**
     * channel and database are replaced together by reconnect and nulled by the close helpers;
     * isClosed tests only database.
     */
    private CliChannel channel = null;
    private CliDatabase database = null;
    
    private boolean checkBufferedActions = false;

    /**
     * readOnly, autoCommit and isolation are cached copies of the server modes, updated only after
     * the server accepts a change, and replayed by setConnectionAttributes after each reconnect.
     */
    private boolean readOnly;
    private boolean autoCommit = false;
    private int isolation;
    /**
     * Head of the warning chain; addWarning appends later warnings behind it.
     */
    private SQLWarning warnings = null;
    private DatabaseMetaDataImpl metaData;
    private int protocolVersion;
    private int userId; 
    /**
     * Milliseconds: the logintimeout property in seconds times 1000.
     */
    private int login_timeout;
    private Statistics stats;
    protected Hashtable cursors;
    /**
     * Set only from the reconnect property; while false, markDirty returns at once and no
     * automatic reconnect happens there.
     */
    private boolean reconnect;

    /**
     * Weak keys let statements the application drops be collected without an explicit close; the
     * values are placeholder objects. Each created statement is registered here, so that
     * sigpstmtdirty and closeAllCursors can reach it.
     */
    private WeakHashMap pstmtmap;
    /**
     * Statements flagged dirty after a lost connection; membership is the flag, and the values are
     * placeholders.
     */
    private WeakHashMap dirtymap;
    /**
     * Null means statement pooling is off; only initializeStatementPool with a positive size
     * creates it.
     */
    private StatementPool pstmtpool = null;
    /**
     * True after a lost connection or a failed reconnect attempt; checkOpen retries reconnect
     * while it is set.
     */
    private boolean dirty;
    /**
     * maxtransidle and locktimeout are sent to the server only when greater than zero, so 0 keeps
     * the server default.
     */
    private int maxtransidle = 0;
    private int locktimeout = 0;
    int querytimeout = 0;
    /**
     * When true, createLobTable appends a PARTITIONKEYS clause; "clusteredblob" set to anything
     * but "true" (case ignored) turns it off.
     */
    private boolean clusteredblob = true;
    /**
     * Inverse of the cachedatabasemetadata property; when true, getMetaData pings the server
     * before returning the cached metadata object.
     */
    private boolean pingWhenGetMetaData = false;
    /**
     * Zero means no schema is set; a nonzero id is turned back into a name with
     * database.getPathName when the schema is replayed or read.
     */
    private long currentSchema = 0;
    /**
     * Handed to each new CliDatabase during reconnect.
     */
    private boolean eliminateRedundantEndTransaction = false;
    /**
     * Set by close() and never cleared, so checkOpen rejects every later call with CON_CLOSED
     * instead of trying to reconnect.
     */
    private boolean user_close = false;
    private Logger logger;

    public String toString() {
	// Built from getURL, which carries user and host list but not the password.
	return new StringBuffer().append("ConnectionImpl to ").append(getURL()).toString();
    }

    public Object [] getPerf(int [] bsi) throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED, "Statistics");
    }

    /**
     * Every setting, including hostlist, user and password, must come from info here, or the
     * constructor throws.
     */
    ConnectionImpl(Properties info) throws SQLException {
	this(null, null, null, info);
    }
    public ConnectionImpl(String hostList, String userName, String password) throws SQLException {
	this(hostList, userName, password, null);
    }
    /**
     * Explicit arguments win over properties; user falls back from "user" to "username". On any
     * SQLException or CommException the partly opened channel and database are closed before
     * rethrowing, and a CommException becomes a DbException, carrying its RPC status when present.
     */
    public ConnectionImpl(String hostList, String userName, String password, Properties info) 
	    throws SQLException {
    	logger = JdbcLogFactory.getJDBCLogger();
	try {
	    user = userName;
	    hostlist = hostList;
	    String t_o;
	    int ltim = 0;

	    if (info != null) {
		if (hostlist == null) {
		    hostlist = info.getProperty("hostlist");
                }

                if (user == null) {
		    user = info.getProperty("user");
                }
                if (user == null) {
		    user = info.getProperty("username");
                }
                if (password == null) {
		    password = info.getProperty("password");
                }

		// Numeric properties that fail to parse are ignored, leaving the field at 0.
		String mti = info.getProperty("maxtransidle");
		if (mti != null) {
		    try {
			maxtransidle = Integer.parseInt(mti);
		    } catch (NumberFormatException e) {
		    }
		}

		String lto = info.getProperty("locktimeout");
		if (lto != null) {
		    try {
			locktimeout = Integer.parseInt(lto);
		    } catch (NumberFormatException e) {
		    }
		}

		String qto = info.getProperty("querytimeout");
		if (qto != null) {
		    try {
			querytimeout = Integer.parseInt(qto);
		    } catch (NumberFormatException e) {
		    }
		}

		String ptb = info.getProperty("clusteredblob");
		if (ptb != null) {
		    clusteredblob = Boolean.valueOf(ptb).booleanValue();
		}

		// Parsed before the connection opens; a size of 0 or less leaves pooling off, because
		// initializeStatementPool ignores it.
		String pool = info.getProperty("statementpool");
		if (pool != null) {
		    try {
			initializeStatementPool(Integer.parseInt(pool));
		    } catch (NumberFormatException e) {
		    }
		}
		String endTrans = info.getProperty("eliminateredundantendtransaction");
		if (endTrans != null) {
		    try {
			eliminateRedundantEndTransaction =
						Boolean.valueOf(endTrans).booleanValue();
		    } catch (NumberFormatException e) {
		    }
		}
		// "true" (case ignored) disables the ping; any other value, such as "false" or "no",
		// enables it.
		String cacheMD = info.getProperty("cachedatabasemetadata");
		if (cacheMD != null) {
		    try {
			pingWhenGetMetaData = !Boolean.valueOf(cacheMD).booleanValue();
		    } catch (NumberFormatException e) {
		    }
		}
	    }

	    // These checks run after the merge with properties; empty strings pass.
	    if (hostlist == null) {
		throw new DbException(DbException.NO_HOSTLIST);
	    }
	    if (user == null) {
		throw new DbException(DbException.NO_USERNAME);
	    }
	    if (password == null) {
		throw new DbException(DbException.NO_PASSWORD);
	    }
	    // The parameter may have been replaced by the "password" property above, so the merged
	    // value is copied into the field here.
	    this.password = password;
	    // The password is deliberately left out of the logged settings.
	    if(logger.isLoggable(Level.CONFIG)) {
		StringBuffer sb = new StringBuffer();
		sb.append("hostlist=").append(hostlist)
		    .append(" user=").append(user)
		    .append(" maxtransidle=").append(maxtransidle)
		    .append(" locktimeout=").append(locktimeout)
		    .append(" eliminateredundantendtransaction=")
		    .append(eliminateRedundantEndTransaction);
		if (pstmtpool != null) {
		    sb.append(" statementpool=").append(pstmtpool.getPoolSize());
		}
		logger.config(sb.toString());
	    }

	    // For example "h1:15200,h2:15300" yields host0=h1, port0=15200, host1=h2, port1=15300 and
	    // noofhosts=2.
	    Properties hosts = parseHostlist(hostlist);

	    no_of_hosts = Integer.parseInt(hosts.getProperty("noofhosts"));

	    /* Save endpoints for possible reconnect */
	    Vector evec = new Vector();
	    for (int i = 0; i < no_of_hosts; i++) {
		// Hosts whose EndPoint has no address are dropped; with "a:1,b:2" and b unresolvable, only
		// one endpoint remains.
		EndPoint ep = new EndPoint(hosts.getProperty(
			new StringBuffer().append("host").append(i).toString()), 
			Integer.parseInt(hosts.getProperty(
			new StringBuffer().append("port").append(i).toString())));
		if(ep.getAddress() != null) {
		    evec.addElement(ep);
		}
	    }
	    // Fails only if none of the hosts resolved.
	    if(evec.size() == 0) {
		throw new DbException(DbException.HOST_NOT_FOUND, hostlist);
	    }
	    endpoints = new EndPoint[evec.size()];
	    for (int i = 0; i < evec.size(); i++) {
		endpoints[i] = (EndPoint) evec.elementAt(i);
	    }

	    // The logintimeout property is in seconds; when missing, DriverManager's login timeout is
	    // used, and an unparseable value gives 0. With no info object, the timeout stays 0.
	    ltim = 0;
	    reconnect = false;
	    if (info != null) {
		t_o = info.getProperty("logintimeout");
		if (t_o != null) {
		    try {
			ltim = Integer.parseInt(t_o);
		    } catch (NumberFormatException e) {
			ltim = 0;
		    }
		} else {
		    ltim = DriverManager.getLoginTimeout();
		}
		t_o = info.getProperty("reconnect");
		if (t_o != null) {
		    reconnect = Boolean.valueOf(t_o).booleanValue();
		}
	    }

	    // For example a logintimeout of 30 gives 30000 ms.
	    login_timeout = ltim*1000;

	    // Both maps must exist before reconnect, because setConnectionAttributes can reach
	    // markDirty and createStatement, which use them.
	    pstmtmap = new WeakHashMap();
	    dirtymap = new WeakHashMap();

	    // These are reset on reconnect

	    autoCommit = true;
	    readOnly = false;
	    isolation = Connection.TRANSACTION_READ_COMMITTED;

	    // The login timeout is kept in milliseconds, for this connect and every reconnect.
	    reconnect(endpoints, login_timeout, user, password);

	    stats = new Statistics();

	    cursors = new Hashtable();
	    // Built only after the first connection succeeds, so the metadata object can use the open
	    // database.
	    metaData = new DatabaseMetaDataImpl(this);
	} catch(SQLException e) {
	    // Releases whatever reconnect opened before the failure.
	    closeAndDisconnect();
	    throw e;
	} catch(CommException e) {
	    closeAndDisconnect();
	    if (e.getRPCStatus() != null) {
		throw new DbException(e.getRPCStatus(), e);
	    }
	    throw new DbException(e);
	}
    }

    /**
     * Final teardown: the pool is cleared with true, while closeATreconnect passes false. Database
     * is closed before channel, and endpoints is nulled; isClosed then reports true.
     */
    private synchronized void closeAndDisconnect() {
	if (poolStatements()) {
	    pstmtpool.clearPool(true);
        }
	pstmtpool = null;

	if(database != null) {
	    database.close();
	    database = null;
	}
	if(channel != null) {
	    channel.close();
	    channel = null;
	}
	endpoints = null;
    }

    private ServerInformation serverInfo = null;

    /**
     * Built lazily once and cached for the life of this object, across reconnects.
     */
    synchronized ServerInformation acquireServerInfo()
	    throws SQLException {
	if (serverInfo == null) {
	    serverInfo = new ServerInformation(this);
	}
	return serverInfo;
    }

    public synchronized void clearWarnings() throws SQLException {
	warnings = null;
    }

    /**
     * Refuses while a transaction is active. user_close is set before the teardown so later calls
     * fail fast, and a second close does nothing more.
     */
    public synchronized void close() throws SQLException {
	logger.fine("Connection closed by application");
	if (database != null && database.isInsideTransaction()) {
	    throw new DbException(DbException.INV_TRANS_STATE_ACTIVE);
	}
	user_close = true;
	if (!isClosed()) {
	    closeAndDisconnect();
	}
    }

    /**
     * checkOpen may reconnect first. On a CommException, markDirty may reconnect, but the
     * exception is still thrown, so the commit itself is never retried.
     */
    public synchronized void commit() throws SQLException {
	logger.fine("Transaction commit");
	checkOpen();
	try {
	    database.commit();
	} catch(CommException e) {
	    markDirty(e);
	    
	    RPCStatus rpcstat = e.getRPCStatus();
	    if (rpcstat != null) {
		throw new DbException(rpcstat, e);
	    }
	    throw new DbException(e);
	}
    }

    public synchronized Statement createStatement() throws SQLException {
	return createStatement(DEFAULT_RS_TYPE, DEFAULT_CONCURRENCY,
			       DEFAULT_HOLDABILITY);
    }

    public synchronized boolean getAutoCommit() throws SQLException {
	checkOpen();
	return autoCommit;
    }

    /**
     * Reads the cached flag without checkOpen or the connection lock.
     */
    protected boolean getInternalAutoCommit(){
	return this.autoCommit;
    }
    
    /**
     * Catalogs are not supported, so this always reports null once open.
     */
    public String getCatalog() throws SQLException {
	checkOpen();
	return null;
    }

    /**
     * The same metadata object is returned each time; only the optional ping touches the server.
     */
    public synchronized DatabaseMetaData getMetaData() throws SQLException {
	checkOpen();
	if (pingWhenGetMetaData) {
	    try {
		database.ping();
	    } catch(CommException e) {
		throw new DbException(e);
	    }
	}
	return metaData;
    }

    public synchronized int getTransactionIsolation() throws SQLException {
	checkOpen();
	return isolation;
    }

    /**
     * No checkOpen, so warnings stay readable after close.
     */
    public synchronized SQLWarning getWarnings() throws SQLException {
	return warnings;
    }

    /**
     * Also true while a reconnect has failed and left database null.
     */
    public synchronized boolean isClosed() throws SQLException {
	return database == null;
    }

    public synchronized boolean isReadOnly() throws SQLException {
	checkOpen();
	return readOnly;
    }

    public String nativeSQL(String sql) throws SQLException {
      // no escape syntax currently recognized
	return sql;
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED, "CallableStatement");
    }

    public PreparedStatement prepareStatement(String sql)
	    throws SQLException {

	return prepareStatement(sql, DEFAULT_RS_TYPE, DEFAULT_CONCURRENCY,
				DEFAULT_HOLDABILITY);

    }

    public synchronized void rollback() throws SQLException {
	logger.fine("Transaction rollback");

	checkOpen();
	try {
	    database.rollback();
	} catch(CommException e) {
	    markDirty(e);
	    
	    RPCStatus stat = e.getRPCStatus();
	    if (stat != null) {
		throw new DbException(stat, e);
	    }
	    throw new DbException(e);
	}
    }

    /**
     * The server mode is changed first and the cached flag only after success, so on failure the
     * flag still matches the server.
     */
    public synchronized void setAutoCommit(boolean autoCommit)
	    throws SQLException {
	checkOpen();
	if (logger.isLoggable(Level.FINER)) {
	    logger.finer(new StringBuffer().append("Setting auto-commit: ").append(autoCommit).toString());
	}
		
	try {
	    if (autoCommit) {
		database.setExecutionMode(CliDatabase.QRY_AUTOCOMMIT, CliDatabase.CMT_AUTO);
		setInternalAutoCommit(true);
	    } else {
		database.setExecutionMode(CliDatabase.QRY_AUTOCOMMIT, CliDatabase.CMT_MANUAL);
		setInternalAutoCommit(false);
	    }
	} catch(CommException e) {
	    markDirty(e);
	    
	    RPCStatus stat = e.getRPCStatus();
	    if (stat != null) {
		throw new DbException(stat, e);
	    }
	    throw new DbException(e);
	}
    }

    /**
     * Updates only the cached flag, with no server call.
     */
    void setInternalAutoCommit(boolean autoCommit) {
	this.autoCommit = autoCommit;
    }

    public synchronized void setCatalog(String catalog) throws SQLException {
	checkOpen();
	// no way to respond, so silently ignore?
    }

    /**
     * As with auto-commit, the cached flag changes only after the server accepts the mode.
     */
    public synchronized void setReadOnly(boolean readOnly)
	    throws SQLException {
	checkOpen();
	try {
	    if (readOnly) {
		logger.fine("Setting connection to read-only mode");
		database.setExecutionMode(CliDatabase.QRY_READWRITE, CliDatabase.TRW_READONLY);
		this.readOnly = true;
	    } else {
		logger.fine("Setting connection to read/write mode");
		database.setExecutionMode(CliDatabase.QRY_READWRITE, CliDatabase.TRW_READWRITE);
		this.readOnly = false;
	    }
	} catch(CommException e) {
	    markDirty(e);
	    
	    RPCStatus stat = e.getRPCStatus();
	    if (stat != null) {
		throw new DbException(stat, e);
	    }
	    throw new DbException(e);
	}
    }
    
    /**
     * Pending work is committed first, and a failure there aborts the change. TRANSACTION_NONE and
     * TRANSACTION_SERIALIZABLE are rejected, and the cached level changes only after the server
     * accepts it. setConnectionAttributes also calls this during reconnect.
     */
    public synchronized void setTransactionIsolation(int level)
	    throws SQLException {

	checkOpen();

	if (logger.isLoggable(Level.FINE)) {
	    logger.fine(new StringBuffer().append("Setting transaction isolation level to ").append(level).toString());
	}

	/* Commit any pending work */
	commit();

	try {
	    switch(level) {
		case TRANSACTION_NONE:
		    throw new DbException(DbException.ILLEGAL_ISOLATION, "TRANSACTION_NONE");
		case TRANSACTION_READ_UNCOMMITTED:
		    database.setExecutionMode(CliDatabase.QRY_ISOLATION, CliDatabase.TRANS_READUNCOMMIT);
		    break;
		case TRANSACTION_READ_COMMITTED:
		    database.setExecutionMode(CliDatabase.QRY_ISOLATION, CliDatabase.TRANS_READCOMMIT);
		    break;
		case TRANSACTION_REPEATABLE_READ:
		    database.setExecutionMode(CliDatabase.QRY_ISOLATION, CliDatabase.TRANS_REPEATABLE);
		    break;
		case TRANSACTION_SERIALIZABLE:
		    throw new DbException(DbException.ILLEGAL_ISOLATION, "TRANSACTION_SERIALIZABLE");
		default:
		    throw new DbException(DbException.ILLEGAL_ISOLATION, new StringBuffer().append("").append(level).toString());
	    }
	    isolation = level;
	} catch(CommException e) {
	    markDirty(e);
	    
	    RPCStatus stat = e.getRPCStatus();
	    if (stat != null) {
		throw new DbException(stat, e);
	    }
	    throw new DbException(e);
	}

    }

    ////////////////////////////////////////////////////////////////////////

    synchronized void addWarning(SQLWarning w) {
	if (warnings == null) {
	    warnings = w;
	} else {
	    warnings.setNextWarning(w);
	}
    }

    /**
     * DbException.toWarning may return null for a status, in which case nothing is recorded.
     */
    void addWarning(RPCStatus status) {
	SQLWarning w = DbException.toWarning(status);
	if (w != null) {
	    addWarning(w);
	}
    }

    /**
     * For example user "app" and host list "h1:15200,h2:15200" give
     * "jdbc:sun:hadb:app@h1:15200,h2:15200".
     */
    String getURL() {
        return new StringBuffer().append("jdbc:sun:hadb:").append(user).append("@").append(hostlist).toString();
    }
    /**
     * The order matters: an application close is checked before any reconnect attempt, and the
     * closed test runs last so that a successful reconnect counts as open.
     */
    protected void checkOpen() throws SQLException {
        if (user_close) {
	    logger.fine("Operation attempted after application has called close");
	    throw new DbException(DbException.CON_CLOSED);
        }
	if(dirty) {
	    logger.fine("Physical connection has been closed, initiating reconnect procedure");
	    try {
		reconnect(endpoints, login_timeout, user, password);
	    } catch(CommException e) {
		logger.fine(new StringBuffer().append("reconnect failed due to ").append(e.getErrorCode()).toString());
		RPCStatus stat = e.getRPCStatus();
		if (stat != null) {
		    throw new DbException(stat, e);
		} else {
		    throw new DbException(e);
		}
	    }
	    logger.fine("reconnect succeeded");
	}
	if (isClosed()) {
	    throw new DbException(DbException.CON_CLOSED);
	}
    }

    protected String getCurrentUser() throws SQLException {
	return user;
    }

    /**
     * close() can throw, for example inside an active transaction; any exception here is
     * swallowed.
     */
    protected void finalize() {
	try {
	    close();
	} catch (Exception e) {
	}
    }

    synchronized void markDirty(CommException e)
    {
	if(e == null || !reconnect)
	    return;

	// Only with the reconnect property, and only these three error codes mark the connection dirty
	// and trigger a reconnect. Any other CommException is left for the caller to convert.
	switch(e.getErrorCode()) {
	case 25017 :
	case 25018 :
	case 25019 :
	    logger.log(Level.FINE, "dirty connection", e);
	    // Statements are flagged before reconnecting, since their server-side state belongs to the
	    // lost session.
	    sigpstmtdirty();
	    dirty = true;

	    // The loop body runs at most once. On success reconnect clears dirty; on failure it sleeps
	    // 500 ms and leaves dirty set, so the next checkOpen tries again.
	    for(int retries = 0 ; dirty && retries < 1 ; retries++)
	    {
		try { 
		    logger.fine(new StringBuffer().append("reconnect due to ").append(e.getErrorCode()).toString());
		    reconnect(endpoints, login_timeout, user, password);
		    logger.fine(new StringBuffer().append("reconnect #").append(retries).append(" succeeded").toString());
		} catch(Exception a) {
		    logger.log(Level.FINE, new StringBuffer().append("reconnect #").append(retries).append(" failed").toString(), a);
		    try {
			Thread.sleep(500);
		    }catch (InterruptedException ie){
		    }
		}
	    }			
	}
    }

    /**
     * Holds the pstmtmap lock while markDirty takes the dirtymap lock; this pstmtmap-then-dirtymap
     * order is the only nesting of the two locks.
     */
    private void sigpstmtdirty() {
	synchronized(pstmtmap) {
	    Iterator it = pstmtmap.entrySet().iterator();
	    while(it.hasNext()) {
		Map.Entry entry = (Map.Entry)it.next();
		Object obj = entry.getKey();
		if (obj != null) {
		    markDirty((Statement)obj, true);
		}
	    }
	}
    }

    /**
     * Membership in dirtymap is the flag; the stored value is never read.
     */
    protected boolean isDirty(Statement stmt) {
	boolean b;
	synchronized(dirtymap) {
	    b = dirtymap.containsKey(stmt);
	}
	return b;
    }
    /**
     * true adds the statement and false removes it; a null statement is only logged.
     */
    protected void markDirty(Statement stmt, boolean dirty_flag) {
	if (stmt != null) {
	    synchronized(dirtymap) {
		if (dirty_flag) {
		    dirtymap.put(stmt, new Object());
		}
		else {
		    dirtymap.remove(stmt);
		}
	    }
	}
	else {
	    logger.fine(
		    "ConnectionImpl.markDirty: was called with 'null' stmt");
	}
    }

    private Map typeMap = null;
    /**
     * Suffix appended to a table name to form its LOB side table, as in T#0.
     */
    private static final String BlobTableSuffix = "#0";
    public Statement createStatement(int resultSetType,
				     int resultSetConcurrency)
	    throws SQLException {
	return createStatement(resultSetType, resultSetConcurrency,
			       DEFAULT_HOLDABILITY);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType,
				int resultSetConcurrency)
	    throws SQLException {
	return prepareStatement(sql, resultSetType, resultSetConcurrency,
			       DEFAULT_HOLDABILITY);
    }

    /**
     * This overload builds a CallableStatementImpl after checkOpen, while the one-argument and
     * four-argument overloads throw NOT_IMPLEMENTED.
     */
    public synchronized CallableStatement
	    prepareCall(String sql, int resultSetType,
		int resultSetConcurrency) throws SQLException {
	checkOpen();
	return new CallableStatementImpl(this, sql, resultSetType,
					 resultSetConcurrency);
    }

    /**
     * The type map is only stored and returned; nothing else in this class reads it.
     */
    public synchronized Map getTypeMap() throws SQLException {
	return typeMap;
    }

    public synchronized void setTypeMap(Map map) throws SQLException {
	typeMap = map;
    }
    /**
     * Parse the hostlist and turn each element into a property.
     *
     * @param hostlist The hostlist of host:port entries.
     *
     * @return hostlist separated out into a set of properties.
     */
    static Properties parseHostlist(String hostlist) throws SQLException {
	// Tokens split on both ':' and ',', and empty tokens are skipped, so they must alternate host,
	// port. An odd count such as "h1:1,h2" makes nextToken throw NoSuchElementException, reported
	// as INVALID_URL. An empty string gives noofhosts=0, which the constructor then rejects as
	// HOST_NOT_FOUND.
	try {
	    if (hostlist == null) {
		throw new DbException(DbException.INVALID_URL);
	    }

	    Properties p = new Properties();
	    StringTokenizer t = new StringTokenizer(hostlist, ":,", false);
	    int i = 0;

	    while (t.hasMoreTokens()) {
		p.setProperty(new StringBuffer().append("host").append(i).toString(), t.nextToken());
		String pns = t.nextToken();
		try {
		    Integer.parseInt(pns);
		} catch (NumberFormatException e){
		    throw new DbException(DbException.INVALID_URL);
		}
		p.setProperty(new StringBuffer().append("port").append(i).toString(), pns);
		i++;
	    }

	    p.setProperty("noofhosts", new StringBuffer().append("").append(i).toString());

	    return p;
	} catch (NoSuchElementException e) {
	    throw new DbException(DbException.INVALID_URL);
	}
    }

    /**
     * The hostlist is a list of host:port entries separated by
     * commas.
     *
     * @param server_name The server name.
     * @param port_number The TCP/IP port.
     * @param server_list The server_list consists of one or more HA/DB
     *                    agents in the form of agenthost:port,agenthost:port.
     *                    We concatenate the host:port and add it to the
     *                    server_list. If the server_list is given as null we
     *                    just return host:port.
     * @return The hostlist.
     */
    public static String concatHostList(String server_name,
					int port_number, String server_list) {
	StringBuffer hostlist = new StringBuffer();
	if (server_list != null) {
	    hostlist.append(server_list);
	}
	if (server_name != null && server_name.length() > 0) {
	    if (server_list != null) {
		hostlist.append(',');
	    }
	    hostlist.append(server_name);
	    hostlist.append(':');
	    hostlist.append(port_number);
	}
	return hostlist.toString();
    }


    /**
     * Drops the current session but keeps the pool and endpoints for the next attempt. Close
     * errors are only logged, since the old session may already be broken.
     */
    private synchronized void closeATreconnect() {
	if (poolStatements()) {
	    pstmtpool.clearPool(false);
        }
	try {
	    if (database != null) database.close();
	} catch (Exception e) {
	    logger.fine(new StringBuffer().append("database.close() failed: ").append(e.toString()).toString());
	}
	database = null;
	try {
	    if (channel != null) channel.close();
	} catch (Exception e) {
	    logger.fine(new StringBuffer().append("channel.close() failed: ").append(e.toString()).toString());
	}
	channel = null;
    }

    /**
     * Replays in a fixed order: read-only, then isolation (which commits first), then auto-commit,
     * then timeouts, then the schema by name via SET SCHEMA.
     */
    private void setConnectionAttributes() throws CommException, SQLException {
	try {
	    setReadOnly( readOnly );
	    setTransactionIsolation( isolation );
	    setAutoCommit( autoCommit );
	    if (maxtransidle > 0) {
		database.setExecutionMode(CliDatabase.QRY_TRANS_IDLE, maxtransidle);
	    }
	    if (locktimeout > 0) {
		database.setExecutionMode(CliDatabase.QRY_LOCK_WAIT, locktimeout);
	    }
	    long curschema = getCurrentSchema();
	    if(curschema != 0) {
		String schema = database.getPathName(curschema);
		executeSetSchema(schema);
	    }
	} catch(CommException ce) {
	    logger.fine(new StringBuffer().append("failed due to ").append(ce.getErrorCode()).toString());
	    throw ce;
	}
    }

    /**
     * Returns true or throws. Any old session is closed first. If openDatabase or the attribute
     * replay fails, the new session is closed again and dirty is set, so the next checkOpen
     * retries.
     */
    private boolean reconnect(EndPoint[] endpoints, long timeout,
	    String user, String password) throws CommException, SQLException {
	if(logger.isLoggable(Level.FINE)) {
	    StringBuffer sb = new StringBuffer();
	    sb.append("(Re)connect procedure started for user=").append(user).append("  hosts:");
	    for(int i = 0 ; i < endpoints.length ; i++) {
		sb.append(endpoints[i].toString());
	    }
	    logger.fine(sb.toString());
	}

	closeATreconnect();

	try {
	    channel = new CliChannel(endpoints, timeout);
	} catch(CommException e) {
	    logger.fine(new StringBuffer().append("new CliChannel failed due to ").append(e.toString()).toString());
	    throw e;
	}
	logger.fine("new CliChannel");
	// Only used for logging; the address comes from the node the channel actually reached.
	InetSocketAddress isa = getServerAddress();
	if(isa != null) {
	    logger.config(new StringBuffer().append("Connection established to node ").append(isa.toString()).toString());
	}
	
	try {
	    database = channel.openDatabase( user, password, "",
					     Driver.driverVersion);
	    database.setEliminateRedundantEndTransaction(
		    eliminateRedundantEndTransaction);
	    database.setConnection(this);
	} catch(CommException ce) {
	    logger.fine(new StringBuffer().append("reconnect failed due to ").append(ce.getErrorCode()).toString());
	    closeATreconnect();
	    dirty = true;
	    RPCStatus status = ce.getRPCStatus();
	    if (status != null) {
		DbException dbe = new DbException(status, ce);
		throw dbe;
	    } else {
		throw ce;
	    }
	}

	logger.fine("openDatabase");
	// Cleared before the replay, because setReadOnly and the others call checkOpen, which would
	// otherwise start a nested reconnect.
	dirty = false;
	try
	{
	    /* Set auto-commit and other connection attributes */
	    setConnectionAttributes();
	    return true;
	} catch(CommException ce) {
	    logger.fine(new StringBuffer().append("reconnect failed due to ").append(ce.getErrorCode()).toString());
	    closeATreconnect();
	    dirty = true;
	    RPCStatus status = ce.getRPCStatus();
	    if (status != null) {
		throw new DbException(status, ce);
	    } else
		throw ce;
	}
    }

    /**
     * checkOpen may reconnect, so the database returned can differ from one returned earlier.
     */
    public CliDatabase getDatabase() throws SQLException {
      checkOpen();
      return database;
    }
    public CliChannel getCliChannel() throws SQLException	{
      checkOpen();
      return channel;
    }
    /**
     * Walks channel, RPC channel, SEP channel and end point; any null link gives null. It makes no
     * checkOpen call.
     */
    public InetSocketAddress getServerAddress() {
	if(channel == null)
	    return null;
	RPCChannel rpc = channel.getRPCChannel();
	if(rpc == null)
	    return null;
	SepChannel sep = rpc.getSepChannel();
	if(sep == null)
	    return null;
	EndPoint end = sep.getEndPoint();
	if(end == null)
	    return null;
	InetSocketAddress sock = new InetSocketAddress(end.getAddress(),
						       end.getPort());
	return sock;
    }
    /**
     * Only logs a deprecation warning; both arguments are ignored.
     */
    private void setLogging(String loglevel, String logfile) {
	logger.warning("The loglevel/logfile properties are deprecated. " +
		"Use Java Logging API instead.");
    }

    /**
     * Only CLOSE_CURSORS_AT_COMMIT is accepted, and it needs no server call.
     */
    public void setHoldability(int holdability) throws SQLException {
	switch (holdability) {
	    case ResultSet.CLOSE_CURSORS_AT_COMMIT:
		return;

	    case ResultSet.HOLD_CURSORS_OVER_COMMIT:
	    default:
		throw new DbException(DbException.HOLDABILITY_NOT_SUPPORTED);
	}
    }
  
    public int getHoldability() throws SQLException {
	return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }
  
    public Savepoint setSavepoint() throws SQLException {
	throw new DbException(DbException.SAVEPOINTS_NOT_SUPPORTED);
    }

    public Savepoint setSavepoint(String name) throws SQLException {
	throw new DbException(DbException.SAVEPOINTS_NOT_SUPPORTED);
    }

    public void rollback(Savepoint savepoint) throws SQLException {
	throw new DbException(DbException.SAVEPOINTS_NOT_SUPPORTED);
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
	throw new DbException(DbException.SAVEPOINTS_NOT_SUPPORTED);
    }

    /**
     * Each statement is registered in pstmtmap so it can be flagged dirty and have its cursor
     * closed later.
     */
    public synchronized Statement createStatement(int resultSetType,
						  int resultSetConcurrency,
						  int holdability)
	    throws SQLException {
	checkOpen();
	StatementImpl si = new StatementImpl(this, resultSetType,
					     resultSetConcurrency, holdability);
	synchronized(pstmtmap) {
	    pstmtmap.put(si, new Object());
	}
	return si;
    }

    /**
     * With pooling on, a cached statement is looked up by SQL text and current schema and adjusted
     * with fixAttributes. Otherwise a new one is built and registered in pstmtmap.
     */
    public synchronized PreparedStatement prepareStatement(String query,
							   int resultSetType,
							   int resultSetConcurrency,
							   int holdability)
	    throws SQLException {
	boolean log = logger.isLoggable(Level.FINER);
	if(log) {
	    logger.finer(new StringBuffer().append("SQL: ").append(query).toString());
	}
	checkOpen();

	PreparedStatementImpl p = null;
	if (poolStatements()) {
	    p = (PreparedStatementImpl) pstmtpool.getPooledStatement(
		    query, getCurrentSchema());
	}

	if (p == null) {
	    p = new PreparedStatementImpl(this, query, resultSetType,
				    resultSetConcurrency, holdability);
	    synchronized(pstmtmap) {
		pstmtmap.put(p, new Object());
	    }
	}
	else {
	    if(log) {
		logger.finer("PreparedStatement found in statement cache");
	    }
	    p.fixAttributes(resultSetType, resultSetConcurrency, holdability);
	}
	return p;
    }

    /**
     * Logs the SQL and the exception before throwing.
     */
    public CallableStatement prepareCall(String sql, int resultSetType,
		int resultSetConcurrency, int resultSetHoldability)
		throws SQLException {
	logger.finer(new StringBuffer().append("SQL: ").append(sql).toString());

	DbException dbe = new DbException(DbException.NOT_IMPLEMENTED,
		"CallableStatement");
	logger.log(Level.FINE, "Method not implemented", dbe);
	throw dbe;
    }

    public PreparedStatement prepareStatement(String sql,
					      int autogeneratedkeys)
	    throws SQLException {
	return prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql,
					      int[] columnIndexes)
	    throws SQLException {
	return prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql,
					      String[] columnNames)
	    throws SQLException {
	return prepareStatement(sql);
    }


    /*
     * Lob handling methods.
     */

    public void createLobTable(String schema, String mTable) 
				throws SQLException {
	// For example a table T in schema S with primary key id INTEGER NOT NULL gives "CREATE TABLE
	// S.T#0 (id INTEGER NOT NULL , lob_seq_no INTEGER NOT NULL, lob_data VARBINARY(8000) ,
	// CONSTRAINT pk PRIMARY KEY (id, lob_seq_no)) PARTITIONKEYS 1".
	StringBuffer sb = new StringBuffer();
	sb.append("CREATE TABLE ");

	if (schema != null) {
	    sb.append(schema);
	    sb.append('.');
	}
	sb.append(mTable);
	sb.append(BlobTableSuffix);
	sb.append(" (");
	String[] pks = getPrimaryKeyString(schema, mTable);
	sb.append(pks[0]);
	sb.append(", ");
	sb.append(
	"lob_seq_no INTEGER NOT NULL, lob_data VARBINARY(8000) ");
	sb.append(", CONSTRAINT pk PRIMARY KEY (");
	sb.append(pks[1]);
	sb.append(", lob_seq_no)");
	sb.append(")");
	if(clusteredblob) {
	    sb.append(" PARTITIONKEYS ");
	    sb.append(pks[2]);
	}

	logger.finer(new StringBuffer().append("createLobTable: ").append(sb.toString()).toString());

	Statement stmt = createStatement();
	try {
	    stmt.executeUpdate(sb.toString());
	} finally {
	    stmt.close();
	}
    }

    /**
     * Drops the side table named by schema, table and the "#0" suffix, through a short-lived
     * statement that is closed even when the update fails.
     */
    public void dropLobTable(String schema, String mTable) 
				throws SQLException 										 {

	StringBuffer dropqry = new StringBuffer();

	dropqry.append("DROP TABLE ");	
	if (schema != null) {
	   dropqry.append(schema);
	   dropqry.append('.');	
	}
	dropqry.append(mTable);
	dropqry.append(BlobTableSuffix);

	logger.fine(new StringBuffer().append("dropLobTable: ").append(dropqry.toString()).toString());
	Statement stmt = createStatement();
	try {
	    stmt.executeUpdate(dropqry.toString());
	} finally {
	    stmt.close();
	}
    }
    
    /**
     * LOB statements are registered in pstmtmap but never taken from the pool.
     */
    public PreparedStatement prepareLobStatement(String query, 
	    LOBDescr lob_descr) throws SQLException {
	LobPrepStatement clpp = new LobPrepStatement(this, query, lob_descr);
	synchronized(pstmtmap) {
	    pstmtmap.put(clpp, new Object());
	}
	return clpp;
    }

    /**
     * Returns three strings: the column definitions, the column names and the key count, as used
     * in createLobTable. No primary-key rows means NOSUCHTABLE.
     */
    private String [] getPrimaryKeyString(String schema, String table) 
				throws SQLException {
	DatabaseMetaDataImpl mdmd = metaData;
	ResultSet rs = mdmd.getExPrimaryKeys(null, schema, table);
	StringBuffer sb = new StringBuffer();
	StringBuffer sb2 =  new StringBuffer();
	int keycount = 0;
	if (rs.next()) {
	    sb.append(getColumnString(rs));
	    sb2.append(rs.getString("column_name"));
	    keycount++;
	    while (rs.next()) {
		sb.append(", ");
		sb.append(getColumnString(rs));
		sb2.append(", ");
		sb2.append(rs.getString("column_name"));
		keycount++;
	    }
	    rs.close();
	    mdmd = null;
	    String [] sarr = new String[3];
	    sarr[0] = sb.toString();
	    sarr[1] = sb2.toString();
	    sarr[2] = new StringBuffer().append("").append(keycount).toString();
	    return sarr;
	}
	else {
	    rs.close();
	    throw new DbException(DbException.NOSUCHTABLE, new StringBuffer().append(schema).append('.').append(table).toString());
	}
    }
    
    /**
     * For example a non-nullable VARCHAR of size 20 named name gives "name VARCHAR(20) NOT NULL ".
     */
    private String getColumnString(ResultSet rs) throws SQLException {
	StringBuffer sb = new StringBuffer();

	sb.append(rs.getString("column_name"));
	sb.append(' ');
	sb.append(rs.getString("type_name"));
	// Only character, binary and decimal types carry a size. Other types get the bare type name
	// and a space.
	switch(rs.getInt("data_type")) {
	    case Types.VARCHAR:
	    case Types.CHAR:
	    case Types.VARBINARY:
		sb.append('(');
		sb.append(rs.getInt("column_size"));
		sb.append(") ");
		break;
	    case Types.DECIMAL:
	    case Types.NUMERIC:
		sb.append('(');
		sb.append(rs.getInt("column_size"));
		sb.append(", ");
		sb.append(rs.getInt("decimal_digits"));
		sb.append(") ");
		break;
	    default:
		sb.append(' ');
	}
	if (rs.getInt("nullable") == 0) {
	    sb.append("NOT NULL ");
	}
       return sb.toString();
    }

    /**
     * A null name does nothing. The name is placed into the SQL text as given, and createStatement
     * runs checkOpen first.
     */
    private void executeSetSchema(String schema_name) throws SQLException {
	if (schema_name != null) {
	    Statement stmt = createStatement();
	    stmt.executeUpdate(new StringBuffer().append("SET SCHEMA ").append(schema_name).toString());
	    stmt.close();
	}
    }
    
    /**
     * 0 clears the schema.
     */
    synchronized void setCurrentSchema(long schema) {
	currentSchema = schema;
    }

    synchronized long getCurrentSchema() {
	return currentSchema;
    }

    /**
     * Only the first call with a positive size takes effect; later calls keep the existing pool.
     */
    public synchronized void initializeStatementPool(int size)
	    throws SQLException
    {
	if (pstmtpool == null && size > 0)
	    pstmtpool = new StatementPool(size);
    }

    boolean poolStatements() {
	return pstmtpool!=null;
    }

    /**
     * Requires an existing pool; callers check poolStatements first.
     */
    void poolStatement(StatementImpl pstmt, String sql, long schema)
	    throws SQLException
    {
	pstmtpool.addToPool(pstmt, sql, schema);
    }
    /**
     * Stops tracking a statement, so later dirty marking and cursor closing skip it.
     */
    void removePrepStatement(PreparedStatementImpl child) {
	if (pstmtmap != null) {
	    synchronized(pstmtmap) {
		pstmtmap.remove(child);
	    }
	}
    }

    /* Close the server cursors of all statements created on this connection */
    public void closeAllCursors() {
	// Holds only the pstmtmap lock, not the connection lock. Statements already collected are gone
	// from the weak map and are skipped.
	if (pstmtmap != null) {
	    synchronized(pstmtmap) {
		Set set = pstmtmap.entrySet();
		Iterator it = set.iterator();
		while (it.hasNext()) {
		    Map.Entry entry = (Map.Entry)it.next();
		    Statement stmt = (Statement)entry.getKey();

		    /* The stmt in the WeakHashMap pstmtmap can be StatementImpl
		       and subclasses, so it's needed to check the instanceof
		       to call StatementImpl.closeCursor(). */
		    if (stmt instanceof StatementImpl) {
			((StatementImpl)stmt).closeCursor();
		    }
		}
	    }
	}
    }

    // JDBC 4: no client info, network timeout or LOB/array/struct factories.

    public void setSchema(String schema) throws SQLException {
	// Delegates to executeSetSchema, so a null schema does nothing.
	executeSetSchema(schema);
    }

    /**
     * Resolves the stored schema id to its path name on the server; 0 gives null.
     */
    public synchronized String getSchema() throws SQLException {
	checkOpen();
	try {
	    return currentSchema == 0 ? null : database.getPathName(currentSchema);
	} catch(CommException e) {
	    throw new DbException(e);
	}
    }

    /**
     * The timeout argument is ignored. Any failure, including a failed reconnect inside checkOpen,
     * gives false.
     */
    public synchronized boolean isValid(int timeout) throws SQLException {
	try {
	    checkOpen();
	    database.ping();
	    return true;
	} catch(Exception e) {
	    return false;
	}
    }

    /**
     * Both setClientInfo forms always throw, and the getters report no client info.
     */
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
	throw new SQLClientInfoException(null, new DbException(DbException.NOT_IMPLEMENTED));
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
	throw new SQLClientInfoException(null, new DbException(DbException.NOT_IMPLEMENTED));
    }

    public String getClientInfo(String name) throws SQLException {
	return null;
    }

    public Properties getClientInfo() throws SQLException {
	return new Properties();
    }

    public void abort(Executor executor) throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    /**
     * Always 0, since setNetworkTimeout is not supported.
     */
    public int getNetworkTimeout() throws SQLException {
	return 0;
    }

    public java.sql.Blob createBlob() throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public java.sql.Clob createClob() throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public java.sql.NClob createNClob() throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public java.sql.SQLXML createSQLXML() throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    /**
     * Only this class's own interfaces are unwrapped; any other type throws NOT_IMPLEMENTED.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
	if (iface.isInstance(this)) return iface.cast(this);
	throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
	return iface.isInstance(this);
    }
}
