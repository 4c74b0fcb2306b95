/*
 * Command-line tool that checks a management domain's repository for consistency. main parses
 * options for verbose output and the admin password, which is taken either inline or from a file
 * through getPasswordFromFile. The remaining plain argument is treated as the agent address. It
 * then connects as the "admin" user, asks the connection to verify the domain and prints the
 * verdict. The exit status is 0 when the repository is consistent, and 1 when it is inconsistent,
 * when the password file cannot be used, or when any exception occurs.
 */
package com.sun.hadb.mgt.api;

import com.sun.hadb.mgt.AdminUser;
import com.sun.hadb.mgt.DomainInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Verifies consistency of management domain data
 */

public class VerifyDomain {

    /** Separates the option name and value in the password file */ 
    private static final String OPTION_VALUE_DELIMETER = "=";

    private static void usage()
    {
        System.out.println("Usage: verifydomain [OPTIONS] [host:port]");
        System.out.println("");
        System.out.println("The program connects to an agent using PORT "+
                "on HOST, default localhost:1862.");
        System.out.println("");
        System.out.println("Options");
        System.out.println("  -j, --javahome=PATH           " +
                "Java runtime installation path as in JAVA_HOME");
        System.out.println("  -v, --verbose                 " +
                "verbose output from the command");
        System.out.println("  -w, --adminpassword=PWD       " +
                "use specified admin password ");
        System.out.println("  -W, --adminpasswordfile=FILE  " +
                "reads admin password from FILE");
        System.out.println("  -V, --version                 " +
                "print version information, then exit");
        System.out.println("  -?, --help                    " +
                "print this text, then exit");
    }
    
    public static void main(String[] args)
    {
        AdminUser user;
        String password = "";
        boolean usePwd = false;
        // at least host:port, at most 5
        if (args.length > 5 || args.length < 1) {
            usage();
            return;
        }

        boolean hash = false;
        // expectarg is set after -w or -W so that the next loop step consumes their value instead
        // of taking it as the address. Example: "-w pw host:1862" yields index 2, not 1.
        boolean expectarg = false;
        int index = -1;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-v") || args[i].equals("--verbose")) {
                hash = true;
            } else if (args[i].equals("-w") ||
                       args[i].equals("--adminpassword")) {
                if (i + 1 >= args.length) {
                    usage();
                    return;
                }
                password = args[i+1];
                expectarg = true;
                usePwd = true;
            } else if (args[i].equals("-W") ||
                       args[i].equals("--adminpasswordfile")) {
                if (i + 1 >= args.length) {
                    usage();
                    return;
                }
                password = getPasswordFromFile(args[i+1]);
                if (password == null) {
                    System.exit(1);
                }
                expectarg = true;
                usePwd = true;
            } else if (!expectarg) {
                // With several plain arguments the last one wins, because index is overwritten
                // each time.
                index = i;
            } else {
                expectarg = false;
            }
        }

        // index stays -1 when only options and their values were given, for example "-v" alone,
        // which prints the usage text.
        if (index >= args.length || index == -1) {
            usage();
            return;
        }

        try {
            // Without -w or -W, the password stays at its initial value and usePwd is false.
            user = new AdminUser("admin");
            user.setPassword(password);
            user.useAdminPassword(usePwd);

            MAConnection connection = MAConnection.connect(args[index], user);

            DomainInfo di = connection.verifyDomain();
            if (hash)
                System.out.println(di.toString());

            if (di.isConsistent()) {
                System.out.println("Repository consistent");
                System.exit(0);
            } else {
                System.out.println("Repository inconsistent");
                System.exit(1);
            }
        } catch (Exception e) {
            // Any exception from connecting or verifying prints only its message and exits with
            // status 1.
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }
    

    /**
     * Reads the password from the specified password file.
     * The utility uses this to read the secured admin/repository password.  
     */
    private static String getPasswordFromFile(String filename) 
    {
        File file = new File(filename);
        String sName;
        String sOptionName;
        String sEnvPrefix = "HADBM_";
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(file));

            // read the entire list of options, if we find a match then return 
            // the associated value
            String line = reader.readLine();
            while (line != null) {
                // Only lines that start with HADBM_, compared case-insensitively, are considered.
                // Other lines are skipped silently.
                if (line.regionMatches(true, 0, sEnvPrefix, 0, 
                                       sEnvPrefix.length())) {
                    sName = line.substring(sEnvPrefix.length());
                    // The name is lowercased for matching, but the value is cut from sName, which
                    // keeps its case. Example: "HADBM_AdminPassword=Pw1" gives the name
                    // "adminpassword" and the value "Pw1".
                    sOptionName = sName.toLowerCase();

                    int nameend = sOptionName.indexOf(OPTION_VALUE_DELIMETER);
                    // A prefixed line without "=" aborts the whole read, even if a valid line
                    // follows it.
                    if ( nameend == -1 ) {
                        System.out.println("ERROR: Illegal format");
                        return null;
                    }

                    String optionName = sOptionName.substring(0, nameend);
                    String optionValue = null;
                    if ( nameend != sOptionName.length() ) {
                        optionValue =
                            sName.substring(nameend + 1, 
                                                  sName.length() );
                    }

                    // Other HADBM_ options are reported and skipped. The first adminpassword line
                    // ends the search, and its value is returned.
                    if (!optionName.equals("adminpassword") ) {
                        System.out.println("ERROR: Unrecognized option " + 
                                           optionName);
                        line = reader.readLine();
                        continue;
                    }
                    return optionValue;
                }
                line = reader.readLine();
            }
            // Each null return from this method makes main exit with status 1.
            System.out.println("ERROR: No adminpassword option in password file");
            return null;
        } catch (Exception e) {
            System.out.println("ERROR: Exception caught while reading " +
                               "password file: " + e.getMessage());
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
