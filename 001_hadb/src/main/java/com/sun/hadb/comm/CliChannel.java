/*
 * Opens an RPC connection to a server and runs a connect request that fixes the protocol version
 * range and yields a password key. openDatabase uses that key to encrypt the password and returns
 * a CliDatabaseImpl that shares the same RPC channel. The rpc field is the shared state: it is
 * null after close(), and from then on openDatabase and getDatabaseStatus throw. The expected
 * order is constructor, optional setLoginTimeout, openDatabase, then close.
 */
package com.sun.hadb.comm;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CliChannel {
    //
    // Protected no-argument constructor
    //
    protected CliChannel() {
    }

    //
    // Open a communication channel to a server
    //
    // Accepts an array of end-point structs representing 
    // the server node plus a timeout
    // 
    public CliChannel(EndPoint endpoints[], long timeout) throws CommException {
	try {
	    // rpc is assigned before the connect request runs, so the catch block can close a channel
	    // that opened but failed the handshake.
	    rpc = new RPCChannel(endpoints, timeout);
	
	    logger.finest("Executing RPCConnect");
	    RPCConnect conn = new RPCConnect();
	    RPCResult  reply = rpc.execute(conn);
	    if (logger.isLoggable(Level.FINEST)) {
		StringBuffer sb = new StringBuffer();
		sb.append("RPC Connect replied ").append(reply)
		    .append(" / RPC Version: low=").append(conn.getLowVersionNo())
		    .append(" high=").append(conn.getHighVersionNo());
		logger.finest(sb.toString());
	    }
	    // The version range negotiated here is read back by openDatabase through rpc.getVersion()
	    // and sent with the open request.
	    rpc.setVersion(conn.getLowVersionNo(), conn.getHighVersionNo());
	    // openDatabase needs this key to encrypt the password, so it has to be stored before the
	    // constructor returns.
	    pwdkey = conn.getPasswordKey();
	} catch (CommException comex) {
	    // rpc is null here only when the RPCChannel constructor itself threw, so there is nothing
	    // to close.
	    if (rpc != null)
		rpc.close();
	    throw comex;
	}
    }

    //
    // Return the database status (not supported, always null)
    //
    public synchronized CliDbStatus getDatabaseStatus(String dbname) throws CommException {
	if (rpc == null)
	    throw new CommException(CommException.RPC_CLOSED);
	return null;
    }

    /**
     * Unlike getDatabaseStatus, this neither synchronizes nor checks for a closed channel; it
     * returns null in every case.
     */
    public CliDbStatus pingDatabase(String dbname) throws CommException {
	return null;
    }

    //
    // Open the database
    // 
    // replies a CliDatabase object to this CliChannel 
    // which represents an open database.
    //
    public synchronized CliDatabase openDatabase
	(String username, String password, String database, String misc_info) 
	throws CommException {
	
	CliDatabaseImpl ccdb;

	// rpc becomes null once close() has run, so a closed channel cannot open databases.
	if (rpc == null) throw new CommException(CommException.RPC_NOT_RUNNING);

	Password clp = new Password(password);

	byte[] encrypted_password = clp.encryptPassword(pwdkey);

	RPCOpenDatabase rpcod = new RPCOpenDatabase();

	rpcod.setUsername(username);
	rpcod.setPassword(encrypted_password);
	rpcod.setDatabase(database);
	rpcod.setMode(5);
	rpcod.setUser("JDBCclnt");
	rpcod.setNode("unknown host");
	rpcod.setNode(Thread.currentThread().getName());
	rpcod.setTerminal(misc_info);
	rpcod.setProcessId("0");
	rpcod.setCpuNo(0L);
	rpcod.setMachineType(2);
	rpcod.setTimeZone(0);
	rpcod.setMsgCharset(106);
	rpcod.setLanguage(getLanguage());
	// openDatabase offers only these four character set ids to the server.
	rpcod.addCharset(CHS_ASCII);
	rpcod.addCharset(CHS_LATIN1);
	rpcod.addCharset(CHS_UTF8);
	rpcod.addCharset(CHS_UTF16BE);
	rpcod.setRPCVersion(rpc.getVersion());

	// login_timeout is 0 unless setLoginTimeout was called first.
	RPCResult reply = rpc.execute(rpcod, login_timeout);
	
	// Only reply code 1 goes on to the status check; any other code becomes RPC_ERROR with the
	// reply in the message. Even with code 1, an error status still throws.
	if (reply.getReply() == 1L) {
	    RPCStatus stat = reply.getRPCStatus();
	    if (stat.isError())
		throw new CommException(CommException.RPC_ERROR, 
					stat.getErrorMessage(), 
					stat);
	    ccdb = new CliDatabaseImpl(this, rpc);
	} else
	    throw new CommException(CommException.RPC_ERROR, "openDatabase (" + reply + ")");

	return ccdb;
    }

    //
    // Close the channel
    //
    public synchronized void close() {
	if (rpc != null) {
	    rpc.close();
	    // Clearing rpc makes a second close() do nothing.
	    rpc = null;
	}
    }

    //
    // Set the login timeout
    //
    public synchronized void setLoginTimeout(long timeout) {
	login_timeout = timeout;
    }

    //
    // Login timeout
    //
    private long login_timeout = 0;

    //
    // Concatenate the language, country and variant codes of the
    // default locale, separated by ':', for the server.
    //
    private String getLanguage() {
        // For example, locale en_US gives "en:US", and a locale with an empty country and variant
        // gives the bare language, such as "de".
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country  = locale.getCountry();
        String variant  = locale.getVariant();
	StringBuffer result = new StringBuffer();
	result.append(language);
	if (country != null && country.length() > 0) {
	    result.append(':');
	    result.append(country);
	}
	if (variant != null && variant.length() > 0) {
	    result.append(':');
	    result.append(variant);
	}
        return result.toString();
    }

    public RPCChannel getRPCChannel() {
        return rpc;
    }

    private RPCChannel rpc;
    private byte[]     pwdkey;

    private Logger logger = CommLogFactory.getCommLogger();

    //
    // Character set Ids
    //
    static final int CHS_ASCII      =   3;
    static final int CHS_LATIN1     =   4;
    static final int CHS_LATIN2     =   5;
    static final int CHS_LATIN3     =   6;
    static final int CHS_LATIN4     =   7;
    static final int CHS_CYRILLIC   =   8;
    static final int CHS_ARABIC     =   9;
    static final int CHS_GREEK      =  10;
    static final int CHS_HEBREW     =  11;
    static final int CHS_LATIN5     =  12;
    static final int CHS_LATIN6     =  13;
    static final int CHS_LATIN7     = 109;
    static final int CHS_LATIN8     = 110;
    static final int CHS_LATIN9     = 111;
    static final int CHS_LATIN10    = 112;
    static final int CHS_UCS2       = 1000;
    static final int CHS_UCS4       = 1001;
    static final int CHS_UTF16BE    = 1013;
    static final int CHS_UTF16      = 1015;
    static final int CHS_UTF8       =  106;
}
