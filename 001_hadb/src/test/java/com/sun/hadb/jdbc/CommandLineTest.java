/*
 * Runs the JDBC driver's command-line jobs in child JVMs and checks their exit status and printed
 * text. Each child uses the current java.home and class path. One test calls getPropertyInfo
 * directly in this JVM and compares the names and values it returns against the same URL.
 */
package com.sun.hadb.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.DriverPropertyInfo;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/** The driver's command-line jobs, each run as its own java process. */
class CommandLineTest {

    static final String URL = "jdbc:sun:hadb:scott+tiger@h1:15005,h2:15005;locktimeout=5";

    static String run(String... args) throws Exception {
        // The first three slots hold the java launcher, -cp and the class path, and the job's
        // arguments are copied in from index 3.
        String[] cmd = new String[args.length + 3];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        System.arraycopy(args, 0, cmd, 3, args.length);
        // Merging stderr into stdout lets the tests match exception text a job prints on either
        // stream.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, because a child writing to a full pipe
        // would block and never exit.
        byte[] out = p.getInputStream().readAllBytes();
        // waitFor returns false on timeout, so a hung child fails the test instead of stalling it.
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        // ISO-8859-1 maps each byte to one char, so any output decodes without error.
        return new String(out, StandardCharsets.ISO_8859_1);
    }

    @Test
    void driverOptions() throws Exception {
        String version = run(Driver.class.getName(), "-version");
        assertTrue(version.startsWith(Driver.driverName + "\nVersion 4.6.1.0 "), version);
        assertTrue(version.contains(Release.getCopyright()));

        String errors = run(Driver.class.getName(), "-errors");
        assertTrue(errors.contains("20018: HY000 : Invalid URL\n"), errors);
        assertTrue(errors.contains("20062: 24000 : Invalid cursor state\n"));
        assertTrue(errors.contains("25010: 22001 : Query too long\n"));

        // The user and password come from the part of the URL before '@', and each property is
        // printed as name=value on its own line.
        String parsed = run(Driver.class.getName(), "-parse", URL);
        for (String s : new String[] {"user=scott", "password=tiger", "hostlist=h1:15005,h2:15005",
                "locktimeout=5"})
            assertTrue(parsed.contains(s + "\n"), parsed);

        // A URL with two '@' is rejected, yet the job still exits 0 because run asserts that, and
        // prints the exception instead.
        String bad = run(Driver.class.getName(), "-parse", "jdbc:sun:hadb:a@b@c");
        assertTrue(bad.startsWith("com.sun.hadb.jdbc.DbException: Invalid URL\n"), bad);

        assertTrue(run(Driver.class.getName(), "-sysprop").contains("java.home="));
        assertTrue(run(Driver.class.getName()).startsWith("Usage: com.sun.hadb.jdbc.Driver"));
    }

    @Test
    void propertyInfoAnswersTheUrlsValues() throws Exception {
        // With null Properties every value comes from the URL alone, so properties the URL leaves
        // out report null.
        DriverPropertyInfo[] info = Driver.driver.getPropertyInfo(URL, null);
        String[] names = new String[info.length];
        String[] values = new String[info.length];
        for (int i = 0; i < info.length; i++) {
            names[i] = info[i].name;
            values[i] = info[i].value;
        }
        // The order of the names is fixed, so the array is compared as a whole.
        assertArrayEquals(new String[] {"hostlist", "user", "password", "reconnect", "maxtransidle",
                "locktimeout", "loglevel", "logfile"}, names);
        assertArrayEquals(new String[] {"h1:15005,h2:15005", "scott", "tiger", null, null, "5", null,
                null}, values);
    }

    @Test
    void numberParserAndParameterTupleMains() throws Exception {
        // Both outputs are compared as exact text, trailing newline included.
        assertEquals("000012345<\n", run(NumberParser.class.getName(), "123.45", "8", "2"));
        // Length 16, zero slot, field 0 at 14 and the empty fields 1-4 and the end at 16.
        assertEquals("00100000000E00100010001000100010[7FFB][][][][]\n",
                run(ParameterTuple.class.getName()));
    }
}
