package com.sun.hadb.jdbc;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The driver singleton which is registered with the DriverManager.
 */
public final class Driver implements java.sql.Driver {

    // The single driver instance.
    static Driver driver;

    // The database URL header.
    private static final String URL_HEAD = "jdbc:sun:hadb:";

    // Driver major version. (Also used to calculate partial version).
    static final int majorVersion;
    // Driver minor version.
    static final int minorVersion;

    static final String driverVersion;

    static final String driverName = "Sun Java System(tm) HADB JDBC 3.0 Type 4 Driver";

    // ASCII stream type
    protected final static int streamAscii = 1;
    // Unicode stream type
    protected final static int streamUnicode = 2;
    // Binary stream type
    protected final static int streamBinary = 3;

    // Static initializer.
    static {
        DriverManager.println("Driver class loaded");

        // Register this driver with DriverManager.
        driver = new Driver();

        // A failed registration is only logged, so the class still loads and the version fields
        // below are still set.
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException ex) {
            DriverManager.println("Unable to register driver: " +
                                  ex.getMessage());
        }

        // minorVersion packs three release numbers into one int, two decimal digits each for N3
        // and N4; e.g. N2=2, N3=5, N4=7 gives 20507. This holds only while N3 and N4 stay below
        // 100.
        majorVersion = Release.getReleaseN1();
        minorVersion =
            Release.getReleaseN4() +
            Release.getReleaseN3() * 100 +
            Release.getReleaseN2() * 10000;

        driverVersion =
            majorVersion + "." +
            Release.getReleaseN2() + "." +
            Release.getReleaseN3() + "." +
            Release.getReleaseN4();
    }

    /**
     * Connect to a HADB database. Returns null if the URL is not
     * accepted by this driver.
     *
     * @param url The database URL
     * @param info  Connection properties
     * @exception java.sql.SQLException with appropriate error code
     *            and message.
     * @return A connection instance or null.
     */
    public Connection connect(String url, Properties info)
	throws SQLException {
	
	// Returning null, rather than throwing, tells DriverManager to try the next registered driver.
	if (!acceptsURL(url))
	    return null;

	Properties p = parseURL(url, info);

	return new ConnectionImpl(p);
    }

    /**
     * Return true if the driver thinks it can open a connection to
     * the given URL, i.e. if the URL starts with the driver's header.
     *
     * @param    url, same as in the connect() call.
     * @exception SQLException on internal errors
     * @return   true if we think we understand the URL
     */
    public boolean acceptsURL(String url) throws SQLException {
	// The lowercased URL is compared to a lowercase header, so the prefix matches in any case. A
	// null url throws NullPointerException.
	return url.toLowerCase().startsWith(URL_HEAD);
    }

    /**
     * The <CODE>getPropertyInfo</CODE> method is intended to 
     * allow a generic GUI tool to discover what properties it should 
     * prompt a human for in order to get enough information to 
     * connect to a database.  <P>Note that depending on the 
     * values the human has supplied so far, additional values 
     * may become necessary, so it may be necessary to iterate 
     * through several calls to the getPropertyInfo method.
     * 
     * @param url the URL of the database to which to connect
     * @param info a proposed list of tag/value pairs that will be 
     *             sent on connect open.
     * @return an array of DriverPropertyInfo objects describing 
     *         possible properties, or null if the URL is not accepted.
     * @exception SQLException if a database access error occurs. 
     */

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	throws SQLException {

	if (!acceptsURL(url))
	    return null;

	// Values parsed from the URL take precedence over info, because info only supplies defaults.
	Properties p = parseURL(url, info);

	// "hostlist"
	DriverPropertyInfo hostList =
	    new DriverPropertyInfo("hostlist", p.getProperty("hostlist")); 
	hostList.required = true;
	hostList.description =
	    "Comma-separated list of host:port, e.g. ahost:1234,bhost:1235";

	// "user"
	DriverPropertyInfo user =
	    new DriverPropertyInfo("user", p.getProperty("user")); 
	user.required = true;
	user.description = "Database user name";

	// Password
	DriverPropertyInfo password =
	    new DriverPropertyInfo("password", p.getProperty("password")); 
	password.required = true;
	password.description = "Password for authentication";

	// Automatic reconnection
	DriverPropertyInfo reconnect =
	    new DriverPropertyInfo("reconnect", p.getProperty("reconnect"));
	reconnect.required = false;
	reconnect.description = "Automatic reconnection";
	// The only values offered to a tool for reconnect.
	String[] choices = { new String("false"), new String("true") };
	reconnect.choices = choices;

	// Transaction timeout
	DriverPropertyInfo maxtransidle =
	    new DriverPropertyInfo("maxtransidle",
				   p.getProperty("maxtransidle")); 
	maxtransidle.required = false;
	maxtransidle.description = "Transaction timeout";

	// Lock timeout
	DriverPropertyInfo locktimeout =
	    new DriverPropertyInfo("locktimeout",
				   p.getProperty("locktimeout")); 
	locktimeout.required = false;
	locktimeout.description = "Lock timeout";

	// Trace level 
	DriverPropertyInfo loglevel =
	    new DriverPropertyInfo("loglevel", p.getProperty("loglevel")); 
	loglevel.required = false;
	loglevel.description = "Trace level. " +
	    "values= OFF, SEVERE, WARNING, INFO, CONFIG, FINE, FINER, FINEST, ALL";

	// Log output file name
	DriverPropertyInfo logfile =
	    new DriverPropertyInfo("logfile", p.getProperty("logfile"));
	logfile.required = false;
	logfile.description = "File name for logging output";

	DriverPropertyInfo dpi[] = {
	    hostList, user, password, reconnect, maxtransidle,
	    locktimeout, loglevel, logfile
	};
	
	return dpi;
    }

    /**
     * Get the driver major version.
     *
     * @return  The major version number.
     */
    public int getMajorVersion()  { return majorVersion; }

    /**
     * Get the driver minor version.
     *
     * @return  The minor version number.
     */
    public int getMinorVersion() { return minorVersion; }

    /**
     * The driver reports itself as JDBC compliant.
     *
     * @return  true
     */
    public boolean jdbcCompliant() { return true; }

    /**
     * The driver logs through the package logger.
     */
    public java.util.logging.Logger getParentLogger() { return JdbcLogFactory.getJDBCLogger(); }

    /**
     * Parse a URL string and store the attributes in a new Properties
     * object which uses info as its defaults. The properties are
     * described by the JDBC driver attribute conventions.
     *
     * @param url     The url to parse.
     * @param info    Default properties, may be null.
     * @return Properties with connect parameters.
     * @exception SQLException on any syntactical error in the URL. 
     */
    private static Properties parseURL(String url, Properties info)
	throws SQLException {
	
	try {
	    Properties p;

	    // URL attributes are set on a new Properties, so the caller's info is never modified.
	    if (info == null)
		p = new Properties();
	    else
		p = new Properties(info);
	    
	    // 1. Parse the URL without the constant header.
	    // The format is user+password@hostlist;attr list

	    String rest_of_url = url.substring(URL_HEAD.length());
	    
	    // Don't go further if there are no bytes left
	    if (rest_of_url.length() > 0) {
		
		// 2. Split user+password and hostpart using the "@"
		// delimiter.
		
		StringTokenizer t =
		    new StringTokenizer(rest_of_url, "@", true);
		
		// There can be the following sub-patterns:
		
		// hostpart
		// @hostpart
		// userpart@
		// userpart@hostpart

		String rightmost = null;
		String userpart = null;		

		// "@" is returned as a token. So "u@h" gives 3 tokens, "@h" and "u@" give 2, "@" or "h"
		// give 1, and "u@h@x" gives 5, which is rejected.
		switch (t.countTokens()) {

		case 1:

		    // Only one token. It is the hostlist only unless
		    // "@" is the only element, since url head and tail
		    // parts are empty.

		    // Since hostpart has not yet been found, assign rightmost
		    if (! rest_of_url.equals("@"))
			rightmost = rest_of_url;

		    break;

		case 2:

		    // Two tokens. Either the user part or the host part
		    // is missing.

		    String first = t.nextToken();
		    
		    if (first.equals("@")) {
			// "Empty" user part.
			rightmost = t.nextToken();
		    }
		    else {
			// No host part
			userpart = first;
		    }
		    
		    break;
		    
		case 3:

		    // Three tokens. This may be an ordinary user part.
		    userpart = t.nextToken();		    
		    // Skip the "@" delimiter
		    t.nextToken();

		    rightmost = t.nextToken();

		    break;

		default:
		    throw new DbException(DbException.INVALID_URL);
		}

		if (userpart != null) {
		    
		    // We have a user part.
		    
		    // Set a tokenizer on the "+" delimiter and get 
		    // the user name and password.

		    t = new StringTokenizer(userpart, "+", false);
		    
		    switch (t.countTokens()) {
		    case 1:
			// User name without password.
			p.setProperty("user", t.nextToken());
			break;
		    case 2:
			p.setProperty("user", t.nextToken());
			p.setProperty("password", t.nextToken());
			break;
		    default:
			// This was not understood.
			throw new DbException(DbException.INVALID_URL);
		    }
		}
		
		if (rightmost != null) {
		    
		    // We have a right hand "host part". Now we just parse the
		    // attribute list and look only for the "=" character and
		    // the ";" delimiter. Note that our delimiter list
		    // is a bit eccentric and far too liberal.  This should
		    // be no problem, except the case when the "hostlist"
		    // property contains "=" or ";" characters.

		    StringTokenizer ht = 
			new StringTokenizer(rightmost, ";=", true);
		    
		    if (ht.countTokens() == 1) {

			// We only have the hostlist name

			p.setProperty("hostlist", rightmost);

		    } else {

			// We have a set of attributes following the
			// hostlist name.

			// Get the first token. It is either an empty
			// field, which is then followed by a ';', or it
			// is the hostlist value.

			String n = ht.nextToken();

			// A leading ";" (e.g. ";a=b") leaves hostlist unset, so it can come only from info.
			if (! n.equals(";")) {
			    // The first token is the hostlist
			    p.setProperty("hostlist", n);

			    // Read the next field
			    n = ht.nextToken();
			}

			// Incrementally add all properties

			while (ht.hasMoreTokens()) {

			    // A property starts with a ';' delimiter,
			    // which is readily recognized after n
			    // has been read.

			    if (! n.equals(";"))
				throw new DbException(DbException.INVALID_URL);

			    // Obtain name
			    String name = ht.nextToken().toLowerCase();

			    // Next up is a '=' character.
			    if (! ht.nextToken().equals("="))
				throw new DbException(DbException.INVALID_URL);

			    // Obtain a value string
			    String value = ht.nextToken();

			    // Add the property
			    p.setProperty(name, value);

			    // Read n for a new iteration
			    if (ht.hasMoreTokens())
				n = ht.nextToken();
			}
		    }
		}
	    }

	    return p;
	    
	}
	catch (java.util.NoSuchElementException e) {
	    // A token underrun, such as "h;a=" with no value, is reported as the same syntax error as
	    // the explicit checks.
	    throw new DbException(DbException.INVALID_URL, e);
	}
    }

    /**
     * Print usage information and exit.
     */

    private static void usageAndExit() {
	System.out.println("Usage: com.sun.hadb.jdbc.Driver -options");
	System.out.println();
	System.out.println("where options include:"); 
	System.out.println("    -version     Display driver version");
	System.out.println("    -sysprop     Display all system properties");
	System.out.println("    -errors      List all JDBC error codes");
	System.out.println("    -parse url   Parse the specified url");
	System.out.println("    -metadata url Display metadata");
	System.exit(0);
    }

    private static void parse(String url) {

	// The driver instance is only used for the prefix check; errors are printed and the program
	// continues.
	try {
	    if (! driver.acceptsURL(url))
		throw new DbException(DbException.INVALID_URL);

	    Properties p = parseURL(url, null);
	    p.list(System.out);
	} catch (SQLException e) {
	    e.printStackTrace();
	}
    }

    private static void metaPrint(PrintWriter printWrt, String url) {
	
	MetaDataDump metaDump = new MetaDataDump(url);
	
	metaDump.dumpMeta(printWrt);
    }
    
    static String repeatChar(char c, int n) {
	// n <= 0 yields an empty string, which padString and fixedLengthString rely on.
	if (n > 0) {
	    StringBuffer sb = new StringBuffer(n);
	    for (int i = 0; i < n; i++)
		sb.append(c);
	    return sb.toString();
	} else {
	    return "";
	}
    }

    // Put ' ' in front
    static String padString(String str, int len) {
	// padString("42", 5) gives "   42". Strings of len or more are returned unchanged, never
	// truncated.
	return repeatChar(' ', len - str.length()) + str; 
    }

    //  Ensure FIXED length of String
    static String fixedLengthString(String str, int len) {
	// Truncates on the right or pads with trailing blanks, so the result always has exactly len
	// characters.
	int slen = str.length();
	if (slen == len)
	    return str;
	else if (slen > len)
	    return str.substring(0, len);
	else
	    return str + repeatChar(' ', len - slen);
    }
 
    static String getSWLZ(long l, int len) {
 	
        // Note: the result contains leading zeros.
 
        String str = Long.toString(l);
 
        // getSWLZ(42, 5) gives "00042". Zeros go before the whole string, so getSWLZ(-5, 4) gives
        // "00-5". Longer numbers are returned unchanged.
        if (str.length() < len) {
	    int pads = len - str.length();
            char[] pad = new char[pads];
 
            for (int i = 0; i < pads; i++)
                pad[i] = '0';
 
            str = (new String(pad)) + str;
        }
 
        return str; 
    }

    static int nrOfWords(int nrOfBytes) {
	// Rounds up to whole 4-byte words: 5 bytes give 2 words, 8 give 2, and 0 gives 0.
	return (nrOfBytes + 3) / 4;
    }

    static int nrOfBytes(int nrOfWords) {
	return nrOfWords * 4;
    }

    static void printVersion(PrintStream s) {
	s.println(driverName);
	s.println("Version " + driverVersion +
		  " (" + majorVersion + "." + minorVersion +
		  "/" + Release.getReleaseComment() + ")");
	s.println("        " + Release.getReleaseData());
	s.println();
	s.println(Release.getCopyright());
    }

    static void mimerGetBytes(String str, int srcBegin, int srcEnd, byte[] dst, int dstBegin)
	throws SQLException {

	// dst must have room for dstBegin + (srcEnd - srcBegin) bytes. srcEnd < srcBegin fails when
	// the char array is allocated.
	int len = srcEnd - srcBegin;
	char[] c = new char[len];
	// Any char above 0xFF is rejected, so only the low byte of each char is ever stored.
	char cm = (char) 0xFF00;

	str.getChars(srcBegin, srcEnd, c, 0);

	for (int i = 0; i < len; i++) {
	    if ((c[i] & cm) != 0)
		throw new DbException(DbException.UNSUPPORTED_ENCODING);
	    
	    dst[dstBegin + i] = (byte) c[i];
	}
    }

    static byte[] mimerGetBytes(String str) throws SQLException {
	int slen = str.length();
	byte[] b = new byte[slen];
	mimerGetBytes(str, 0, slen, b, 0);
	return b;
    }

    public static void main(String[] arg) {

        boolean version = false;
	boolean errors = false;
        boolean sysprop = false;

	String parseUrl = "";
	String metaDataUrl = "";

        for (int a=0; a < arg.length; a++) {
            // Options are case-insensitive. A repeated -parse or -metadata keeps the last url.
            if (arg[a].equalsIgnoreCase("-version"))
                version = true;
            else if (arg[a].equalsIgnoreCase("-sysprop"))
                sysprop = true;
	    else if (arg[a].equalsIgnoreCase("-errors"))
                errors = true;
	    else if (arg[a].equalsIgnoreCase("-parse")) {
		// -parse and -metadata consume the following argument, so the loop skips it.
		if (++a < arg.length)
		    parseUrl = arg[a];
		else {
		    System.out.println("-parse: missing url argument");
                    usageAndExit();
                }
	    }
	    else if (arg[a].equalsIgnoreCase("-metadata")) {
		if (++a < arg.length)
		    metaDataUrl = arg[a];
		else {
		    System.out.println("-metadata: missing url argument");
                    usageAndExit();
                }
	    }
            else {
                System.out.println(arg[a] + ": illegal argument");
                usageAndExit();
            }
        }

        if (!version && !errors && !sysprop && 
	    parseUrl.length() == 0 && metaDataUrl.length() == 0)
            usageAndExit();

	// Actions always run in this fixed order, whatever order the options were given in.
	if (version)
	    printVersion(System.out);
	if (sysprop)
	    System.getProperties().list(System.out);
	if (errors)
	    DbException.listExceptions(System.out);
	if (parseUrl.length() > 0) 
	    parse(parseUrl);
	if (metaDataUrl.length() > 0) {
	    metaPrint(new PrintWriter(System.out), metaDataUrl);
	}
    }
}
