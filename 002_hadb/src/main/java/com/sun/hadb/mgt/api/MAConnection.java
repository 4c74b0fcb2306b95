/*
 * Opens a JMX connection to a management agent, logs in, and wraps the remote operations the API
 * needs on it. The static connect methods parse a "hosts:port" string and shuffle the
 * comma-separated hosts. They try each host in turn, optionally require the agent to be ready, and
 * when given a database name they reconnect to an agent that can manage it. The private
 * constructor connects over jmxmp, runs the challenge/response login against the auth MBean, and
 * exchanges protocol and release info, closing the connector if any step fails. Later calls all go
 * through the MBeanServerConnection in remaServer until close() clears it.
 */
package com.sun.hadb.mgt.api;

import com.sun.hadb.mgt.AdminUser;
import com.sun.hadb.mgt.DomainInfo;
import com.sun.hadb.mgt.MgtException;
import com.sun.hadb.mgt.MgtPassword;
import com.sun.hadb.mgt.Release;
import com.sun.hadb.mgt.ReleaseInfo;
import com.sun.hadb.mgt.agent.AgentProtocolVersion;
import com.sun.hadb.mgt.rema.BundleProtocolVersion;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Class to handle Management Agent Connection
 */
public class MAConnection {
    /**
     * Kept so that redirectIfNecessary can reach the bundle's hosts on the same port.
     */
    private final int  remaPort;
    private final String remaHost;
    /**
     * Set once per connection to "apisession_" plus a SecureRandom int, and handed to every
     * ManagementDomainImpl that getDomain creates.
     */
    private final String sessionId;
    private final AdminUser adminUser;
    /**
     * Set by the constructor and cleared by close; getDomain checks connector to tell whether this
     * object is still open.
     */
    private MBeanServerConnection remaServer = null;
    private JMXConnector connector = null;
    /**
     * Filled lazily by getHost from the agent's "Host" attribute, then reused.
     */
    private Host hostObj = null;
    private final ReleaseInfo maReleaseInfo;

    /**
     * No readiness check and no database redirect.
     */
    public static MAConnection connect(String maUrl, AdminUser usr) throws MgtException {
	return connect(maUrl, null, false, usr);
    }

    public static MAConnection connect(String maUrl,
				       boolean checkReadyNess, AdminUser usr)
	throws MgtException {
	return connect(maUrl, null, checkReadyNess, usr);
    }

    /**
     * Giving a database name always turns on the readiness check.
     */
    public static MAConnection connect(String maUrl, String dbName,
				       AdminUser usr) throws MgtException {
	return connect(maUrl, dbName, true, usr);
    }

    /**
     * ma url of the form "203.0.113.1:22222"
     */
    private static MAConnection connect(String maUrl, String dbName,
					boolean checkReadyness, AdminUser adminUser)
	throws MgtException {

	// The AdminUser is logged through its own toString.
	Logger.getLogger("com.sun.hadb.mgt.api").fine
	    ("url = " + maUrl + ", dbName = " + dbName +
	     ", checkReadyness = " + checkReadyness + ", adminUser = {"
	     + adminUser + "}");

	// The string must contain exactly one colon. For example "hostA,hostB+aliasB:15200" gives the
	// host list "hostA,hostB+aliasB" and port 15200; a missing port or a second colon gives
	// INVALID_MA_URL.
	String[] tokens = maUrl.split(":");
	boolean invalidUrl = (tokens.length != 2);

	int port = 0;
	if (!invalidUrl) {
	    try {
		port = Integer.parseInt(tokens[tokens.length - 1]);
	    } catch (NumberFormatException e) {
		invalidUrl = true;
	    }
	}
	if (invalidUrl)
	    throw new MgtException(MgtException.INVALID_MA_URL, maUrl);

	String hostlist = tokens[0];

	String[] hosts = hostlist.split(",");
	RandomArray ra = new RandomArray();
	// The shuffle makes the order of hosts tried vary from call to call.
	ra.randomize(hosts);

	// Null here means no host accepted a connection; a host that connects but is not ready makes
	// the call throw AGENT_NOT_READY instead.
	MAConnection ma = connect(hosts, port, checkReadyness, adminUser);
	if (ma == null)
	    throw new MgtException(MgtException.FAILED_MA_URL_CONNECT, maUrl);
	MAConnection retval = ma;
	// retval is reset to null before redirecting, so the finally closes ma both when another
	// connection is returned and when redirectIfNecessary throws.
	if (dbName != null) {
	    retval = null;
	    try {
		retval = ma.redirectIfNecessary(dbName);
	    } finally {
		if (retval != ma)
		    ma.close();
	    }
	}
	return retval;
    }

    /**
     * hosts is a list of host names, all using the given port;
     * one host can be specified by multiple aliases by using "+"
     */
    private static MAConnection connect(String[] hosts, int port,
		    boolean checkReadyness, AdminUser adminUser)
		    throws MgtException
    {
	MAConnection ma = null;
	String hostNotReady = null;
	AdminUser u = adminUser;

	for (int i = 0; i < hosts.length; ++i) {
	    ma = null;

	    // Each "+"-separated alias is tried until a constructor succeeds. Only FAILED_MA_CONNECT
	    // moves on to the next alias; any other error, such as a rejected password, ends the whole
	    // search.
	    String[] hostNameSplit = hosts[i].split("\\+");

	    for (int j=0; j < hostNameSplit.length; ++j) {
		try {
		    ma = new MAConnection(hostNameSplit[j], port, u);
		    break;
		} catch (MgtException e) {
		    if (e.getErrorCode() != MgtException.FAILED_MA_CONNECT)
			throw e;
		}
	    }
	    if (ma == null)
		continue;   // Try next host
	    // When readiness is required, isReady may throw HOST_NOT_REGISTERED, which stops the
	    // search at this host.
	    if (!checkReadyness)
		return ma;

	    // Got connection; check readiness
	    if (ma.isReady(hosts[i]))
		return ma;

	    // Host not yet in domain or not ready
	    ma.close();
	    // Only the last not-ready host is remembered, and only for the error message; a later host
	    // that is ready is still returned normally.
	    hostNotReady = hosts[i];
	}

	if (hostNotReady != null)
	    throw new MgtException(MgtException.AGENT_NOT_READY, hostNotReady);

	// Could not connect
	return null;
    }

    /**
     * An IOException from the connector is logged and not rethrown, so close never fails its
     * caller.
     */
    public synchronized void close() {
        try {
	    if (connector != null)
		connector.close();
	    connector = null;
            remaServer = null;
	} catch (IOException e) {
	    logger.warning("Closing connector: " + e.getMessage());
        }
    }

    /**
     * Closes the connector when the object is garbage collected and was never closed explicitly.
     */
    protected void finalize() {
	close();
    }

    /**
     * If no exception is thrown, it is connected.
     */
    private MAConnection(String host, int port, AdminUser usr)
	throws MgtException
    {
	remaHost = host;
	remaPort = port;
	adminUser = usr;
	logger.fine("Connecting to: " + host + ":" + port);
	try {
	    JMXServiceURL url =
		new JMXServiceURL("jmxmp", remaHost, remaPort);
	    connector = JMXConnectorFactory.connect(url);
	    // Inside the try so that any failure, including creating the session id, ends in
	    // FAILED_MA_CONNECT.
	    sessionId = "apisession_" + random.nextInt();
	    remaServer = connector.getMBeanServerConnection();
	} catch (Exception e) {
	    logger.warning("Failed connection to host : " + host + ":"
			   + port + ",caused by: " + e.getMessage());
	    throw new MgtException(MgtException.FAILED_MA_CONNECT, host, e);
	}

	// Once the connector is open, every login or version failure runs close in the finally, so the
	// exception never leaves a live connector behind.
	boolean opened = false;
	try {
	// The agent's mode picks the login. Mode 1 skips authentication entirely; mode 0 and every
	// other value are handled below.
	int mode = getChallengeMode(adminUser.getName());

	if (mode == 0) {

	    // Mode 0 with a password in use answers with the password encrypted by the user's seed.
	    // The challenge is sent back unchanged alongside it.
	    if (adminUser.useAdminPassword() &&
		adminUser.getPassword() != null) {

		byte[] seed = getChallengeSeed(adminUser.getName());
		byte[] challenge = getChallenge(adminUser.getName());
		MgtPassword pwd = new MgtPassword();
		byte[] response = pwd.encryptPassword(seed,
			    adminUser.getPassword().getBytes());

		if (sendChallengeResponse(adminUser.getName(), challenge, response) == false)
		    throw new MgtException(MgtException.INVALID_ADMIN_PASSWORD);

	    } else {
		// In mode 0 without a password, the agent is asked to allow an unauthenticated session; a
		// refusal means it insists on a password.
		if (requestNoAuthentication(adminUser.getName()) == false) {
		    throw new MgtException(MgtException.AGENT_REQUIRES_PASSWORD);
		}
	    }

	} else if (mode != 1) {

	    // Any mode other than 0 or 1 needs a password whatever useAdminPassword says. The
	    // seed-encrypted password is encrypted a second time with the challenge.
	    if (adminUser.getPassword() == null)
		throw new MgtException(MgtException.AGENT_REQUIRES_PASSWORD);

	    byte[] seed = getChallengeSeed(adminUser.getName());
	    byte[] challenge = getChallenge(adminUser.getName());
	    MgtPassword pwd = new MgtPassword();
	    byte[] tmp = pwd.encryptPassword(seed,
				     adminUser.getPassword().getBytes());
	    byte[] response = pwd.encryptPassword(tmp, challenge);

	    if (sendChallengeResponse(adminUser.getName(), challenge, response) == false)
		throw new MgtException(MgtException.INVALID_ADMIN_PASSWORD);

	}

	// Runs only after the login steps have passed.
	maReleaseInfo = exchangeReleaseInfo();
	opened = true;
	} finally {
	    if (!opened)
		close();
	}
	logger.fine("Connected to MA version:" + maReleaseInfo);
    }

    public MBeanServerConnection getMBeanServerConnection() {
	return remaServer;
    }

    public ManagementDomain getDomain() {
	if (connector == null)
	    return null;

	// A new ManagementDomainImpl is created on each call, all sharing this connection and session
	// id.
	return new ManagementDomainImpl(this, remaServer, sessionId);
    }

    public void shutdownMA(long waittime) throws MgtException
    {
	// The wait time is boxed as a Long but declared with the primitive signature "long".
	MgtServer.invoke(remaServer, getMAObjectName(),
			 "shutdown", new Object[] {new Long(waittime)},
			 new String[] {"long"});
    }

    /**
      * To get the logging level value of the ConsoleHandler
      * returns the level value such as "INFO"
      */
    public String getConsoleHandlerLevel() throws MgtException {
	ObjectName objName = getLoggingObjectName();
	// A missing Logging MBean is reported as an INTERNAL error rather than a JMX failure.
	if (MgtServer.isRegistered(remaServer, objName))
	    return (String) MgtServer.getAttribute(remaServer, objName,
                                                   "ConsoleHandlerLevel");
	else
	    throw new MgtException(MgtException.INTERNAL, "no logger object, upgrade agent");
    }

    /**
      * To set the logging level of the ConsoleHandler
      * level parameter must be a level such as "INFO"
      */
    public void setConsoleHandlerLevel(String level) throws MgtException
    {
	// Level.parse throws IllegalArgumentException for an unknown level before any remote call. The
	// string is then sent exactly as given, so "800" would also pass this check.
	Level.parse(level);
	ObjectName objName = getLoggingObjectName();
	if (MgtServer.isRegistered(remaServer, objName)) {
	    Attribute attr = new Attribute("ConsoleHandlerLevel", level);
	    MgtServer.setAttribute(remaServer, objName, attr);
	} else
	    throw new MgtException(MgtException.INTERNAL, "no logger object, upgrade agent");
    }

    /**
      * To get the logging level value of the FileHandler
      * returns the level value such as "INFO"
      */
    public String getFileHandlerLevel() throws MgtException {
	ObjectName objName = getLoggingObjectName();
	if (MgtServer.isRegistered(remaServer, objName))
	    return (String) MgtServer.getAttribute(remaServer, objName,
                                                   "FileHandlerLevel");
	else
	    throw new MgtException(MgtException.INTERNAL, "no logger object, upgrade agent");
    }

    /**
      * To set the logging level of the FileHandler
      * level parameter must be a level such as "INFO"
      */
    public void setFileHandlerLevel(String level) throws MgtException
    {
	// Validated the same way as in setConsoleHandlerLevel.
	Level.parse(level);
	ObjectName objName = getLoggingObjectName();
	if (MgtServer.isRegistered(remaServer, objName)) {
	    Attribute attr = new Attribute("FileHandlerLevel", level);
	    MgtServer.setAttribute(remaServer, objName, attr);
	} else
	    throw new MgtException(MgtException.INTERNAL, "no logger object, upgrade agent");
    }

    /** Logs a message at the management agent; null is ignored */
    public void logMessage(String message)
	throws MgtException {
	if (message == null)
	    return;
	MgtServer.invoke(remaServer, getMAObjectName(),
			 "logMessage", new Object[] {message},
			 new String[] {"java.lang.String"});
    }

    /**
     *@return version
     */
    private ReleaseInfo exchangeReleaseInfo()
	throws MgtException
    {
	// Both protocol versions are sent first; the second call then sends this side's ReleaseInfo
	// and returns the agent's.
	int agentProtocolVersion = AgentProtocolVersion.getVersion();
	int bundleProtocolVersion = BundleProtocolVersion.getVersion();
	MgtServer.invoke(remaServer, getAuthObjectName(),
			 "exchangeProtocolVersions",
			 new Object[] {new Integer(agentProtocolVersion),
				       new Integer(bundleProtocolVersion)},
			 new String[] {"int", "int"});
	return (ReleaseInfo)MgtServer.invoke(remaServer, getAuthObjectName(),
					     "exchangeReleaseInfo",
					     new Object[] {Release.getReleaseInfo()},
					     new String[] {
						 "com.sun.hadb.mgt.ReleaseInfo"});
    }

    private byte[] getChallengeSeed(String username) throws MgtException
    {
	byte [] val =  (byte[]) MgtServer.invoke(remaServer, getAuthObjectName(),
					    "getChallengeSeed",
					    new Object[] {username},
					    new String[] {"java.lang.String"});
	return val;
    }

    /**
     * The Integer result is unboxed, and the constructor uses it to choose the login branch.
     */
    private int getChallengeMode(String username) throws MgtException
    {
	 Integer val =  (Integer) MgtServer.invoke(remaServer, getAuthObjectName(),
					    "getChallengeMode",
					    new Object[] {username},
					    new String[] {"java.lang.String"});
	return val.intValue();
    }

    private byte[] getChallenge(String username) throws MgtException
    {
	byte [] val =  (byte[]) MgtServer.invoke(remaServer, getAuthObjectName(),
					    "getChallenge",
					    new Object[] {username},
					    new String[] {"java.lang.String"});
	return val;
    }

    private boolean requestNoAuthentication(String username) throws MgtException
    {
	Boolean val =  (Boolean) MgtServer.invoke(remaServer, getAuthObjectName(),
					    "requestNoAuthentication",
					    new Object[] {username},
					    new String[] {"java.lang.String"});
	return val.booleanValue();
    }

    private boolean sendChallengeResponse(String username, byte[] challenge,
	byte[] response)
	throws MgtException
    {
	// The signature uses the arrays' runtime class names, which are the JVM name of byte[].
	Boolean val =  (Boolean)MgtServer.invoke(remaServer, getAuthObjectName(),
            "sendChallengeResponse",
            new Object[] {username, challenge, response},
            new String[] {"java.lang.String", challenge.getClass().getName(),
             response.getClass().getName()});
	return val.booleanValue();
  }

    public boolean updateUser(AdminUser updUsr) throws MgtException
    {
       // The seed is fetched for updUsr's name and the password is encrypted with it. The call
       // sends the name "admin", the encrypted password and the useAdminPassword flag, and returns
       // the agent's boolean.
       byte[] seed = getChallengeSeed(updUsr.getName());
       MgtPassword pwd = new MgtPassword();
       byte[] cryptedPwd = pwd.encryptPassword(seed,
	   updUsr.getPassword().getBytes());
       Boolean usepwd = new Boolean(updUsr.useAdminPassword());
       Boolean val = (Boolean)MgtServer.invoke(remaServer, getMAObjectName(),
					"updateUser", new Object[] {"admin",
						    cryptedPwd, usepwd},
					new String[] {"java.lang.String",
							      cryptedPwd.getClass().getName(),
							      "java.lang.Boolean"});
       return val.booleanValue();
    }

    public boolean isInDomain(String hostname) throws MgtException {
	// The hostname argument is not sent; the answer is the connected agent's own InDomain
	// attribute.
	boolean isInDomain = ((Boolean) MgtServer.getAttribute(
	    remaServer, getReadinessObjectName(), "InDomain")).booleanValue();
	return isInDomain;
    }

    /**
     * Returns true when the agent reports Ready. If it is not ready and not in a domain, the call
     * throws HOST_NOT_REGISTERED. If it is not ready but in a domain, the call returns false so
     * that the caller tries the next host.
     */
    private boolean isReady(String hostname) throws MgtException {
	boolean isReady = ((Boolean) MgtServer.getAttribute(
				remaServer, getReadinessObjectName(),
				"Ready")).booleanValue();

	if (isReady)
	    return true;

	boolean isInDomain = isInDomain(hostname);
	if (!isInDomain)
	    throw new MgtException(MgtException.HOST_NOT_REGISTERED, hostname);
	return false;
    }

    private MAConnection redirectIfNecessary(String dbName)
	throws MgtException {
	if (dbName == null)
	    return this;

	// getDomain is non-null here because it is only reached on a freshly opened connection.
	ManagementDomain domain = getDomain();
	Database db = domain.getDatabase(dbName);

	if (db.isManagableOnThisConnection()) {
	    return this;
	} else {
	    SoftwareBundle bundle = db.getBundle();
	    // The bundle's host names go to the array-based connect unshuffled, with the readiness
	    // check on and the same port and user.
	    String[] hostNames = bundle.getHostNames();

	    logger.fine("Redirecting connection");
	    MAConnection redir = connect(hostNames, remaPort, true, adminUser);
	    if (redir == null)
		throw new MgtException(MgtException.AGENTS_NOT_AVAILABLE_FOR_DBMANAGEMENT);
	    return redir;
	}
    }

    public DomainInfo verifyDomain() throws MgtException {
	return (DomainInfo)MgtServer.invoke(remaServer, getMAObjectName(),
                                    "verifyDomain", null, null);
    }

    /**
     * The four helpers below name the agent MBeans used here: logging, general management,
     * authentication and readiness.
     */
    private ObjectName getLoggingObjectName() {
	return MgtServer.createObjName("HADB:type=Logging");
    }

    private ObjectName getMAObjectName() {
	return MgtServer.createObjName("HADB:type=HADBManagement");
    }

    private ObjectName getAuthObjectName() {
	return MgtServer.createObjName("HADB:type=auth");
    }

    private ObjectName getReadinessObjectName() {
	return MgtServer.createObjName("HADB:type=readiness");
    }

    public int getMAPort() {
	return remaPort;
    }

    AdminUser getAdminUser() {
	return adminUser;
    }

    public String getAgentHostname() throws MgtException {
 	// This is the name the agent reports for itself, while getHostname returns the name or alias
 	// this side connected to.
 	return (String) MgtServer.getAttribute(remaServer,
 					       getMAObjectName(), "Hostname");
    }

    public String getHostname() {
	return remaHost;
    }

    public Host getHost() throws MgtException {

	if (hostObj == null) {
	    ObjectName hostObjName = (ObjectName)
		MgtServer.getAttribute(remaServer, getMAObjectName(),
				       "Host");
	    hostObj = new HostImpl(hostObjName, remaServer);
	}
	return hostObj;
    }

    /**
     * Although declared after the constructor, this initializer runs before any constructor body,
     * so the logging in the constructor sees it set.
     */
    private final Logger logger = Logger.getLogger("com.sun.hadb.mgt.api");

    public ReleaseInfo getMAReleaseInfo() {
	return maReleaseInfo;
    }

    /** Shuffles an array in place by a number of random swaps */
    private static class RandomArray {
	private Random random = new Random();

	public RandomArray() {
	}

	private void swapRandom(Object[] array) {
	    // nextInt() % length lies strictly between -length and length, and negating gives a valid
	    // index. For example, with length 3 a value of -7 gives -1, then 1. An empty array never
	    // gets here, because randomize makes zero swaps.
	    int i1 = random.nextInt() % array.length;
	    if (i1 < 0)
		i1 = -i1;
	    int i2 = random.nextInt() % array.length;
	    if (i2 < 0)
		i2 = -i2;

	    Object v1 = array[i1];
	    array[i1] = array[i2];
	    array[i2] = v1;
	}

	/**
	 * Makes length/2 swaps of two independently chosen indexes, and equal indexes leave the array
	 * unchanged. One host gets no swap; two hosts get a single swap that changes the order only
	 * when the indexes differ.
	 */
	public void randomize(Object[] array) {

	    for (int i = 0; i < (array.length / 2); i++) {
		swapRandom(array);
	    }
	}
    }

    /**
     * Shared by all connections to make session ids.
     */
    private static Random random = new SecureRandom();
}
