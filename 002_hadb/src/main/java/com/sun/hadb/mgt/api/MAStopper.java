/*
 * Command-line tool that asks one management agent to shut down. It reads an optional admin
 * password, given directly or in a file, then connects as user "admin" to the host:port argument.
 * It then calls shutdownMA with an optional wait time. Any failure prints the message and exits
 * with status 1.
 */
package com.sun.hadb.mgt.api;

import com.sun.hadb.mgt.AdminUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Class for shutting down HADB on a host
 */
public class MAStopper {
    private static void usage() {
	System.out.println("Usage: com.sun.hadb.mgt.api.MAStopper [-w|--adminpassword xxx | -W|--adminpasswordfile filename] host:port [waittime]");
    }

    // The delimeter between option and its value.
    private static final String OPTION_VALUE_DELIMETER = "=";

    public static void main(String[] args) {
	// Between one and four arguments: an optional option and its value, then host:port, then an
	// optional wait time.
	if (args.length > 4 || args.length < 1) {
	    usage();
	} else {
	    long waitTime = 0;
	    // With no password option the password is empty and unused, so a mode 0 agent is asked for
	    // an unauthenticated session.
	    String password = "";
	    boolean usePwd = false;
	    int index = 0;

	    if (args[0].equals("-w") || args[0].equals("--adminpassword")) {
		if (args.length < 2) {
		    usage();
		    return;
		}
		password = args[1];
		usePwd = true;
		// index now points at the host:port argument.
		index += 2;
	    } else if (args[0].equals("-W")
		       || args[0].equals("--adminpasswordfile")) {
		if (args.length < 2) {
		    usage();
		    return;
		}
		password = getPasswordFromFile(args[1]);
		if (password == null)
		    System.exit(1);
		usePwd = true;
		index += 2;
	    }

	    try {
		AdminUser user = new AdminUser("admin");
		user.setPassword(password);
		user.useAdminPassword(usePwd);
		MAConnection connection =
		    MAConnection.connect(args[index], user);
		// The wait time is parsed only after connecting; a non-numeric value makes parseLong
		// throw, which ends in exit status 1.
		if (args.length > index + 1)
		    waitTime = Long.parseLong(args[index + 1]);
		connection.shutdownMA(waitTime);
	    } catch (Exception e) {
		System.err.println(e.getMessage());
		System.exit(1);
	    }
	}
    }

    /**
     * Get a password from a password file.
     */
    private static String getPasswordFromFile(String filename) {
	// Reads lines of the form HADBM_ADMINPASSWORD=value, matching the prefix without regard to
	// case. For example "hadbm_AdminPassword=abc" gives option "adminpassword" and value "abc".
	// Lines without the prefix are skipped.
	File file = new File(filename);
	String sEnvPrefix = "HADBM_";
	BufferedReader reader = null;

	try {
	    reader = new BufferedReader(new FileReader(file));
	    String line = reader.readLine();

	    while (line != null) {
		if (!line.regionMatches(true, 0, sEnvPrefix,
					0, sEnvPrefix.length())) {
		    line = reader.readLine(); // get next one
		    continue;
		}
		// Found matching line in file
		String sName = line.substring(sEnvPrefix.length());
		String sOptionName = sName.toLowerCase();
		int nameend = sOptionName.indexOf(OPTION_VALUE_DELIMETER);

		// A prefixed line without "=" stops the search at once.
		if (nameend == -1) {
		    System.out.println("ERROR: Illegal format");
		    return null;
		}
		String optionName = sOptionName.substring(0, nameend);
		String optionValue = null;

		// The value keeps its case; only the option name is lowercased
		if (nameend != sOptionName.length())
		    optionValue = sName.substring(
			sName.indexOf(OPTION_VALUE_DELIMETER) + 1);
		// The first adminpassword line is used
		if (!optionName.equals("adminpassword")) {
		    // Other HADBM_ options are reported and skipped, and the search continues.
		    System.out.println("ERROR: Unrecognized option "
				       + optionName);
		    line = reader.readLine();
		    continue;
		}
		return optionValue;
	    }
	    System.out.println("ERROR: No adminpassword option in password file");
	} catch (Exception e) {
	    System.out.println("ERROR: Exception caught while reading " +
			       "password file: "
			       + e.getMessage());
	} finally {
	    if (reader != null) {
		try {
		    reader.close();
		} catch (Exception e) {
		}
	    }
	}
	// Null means no adminpassword line was found or reading failed.
	return null;
    }
}
