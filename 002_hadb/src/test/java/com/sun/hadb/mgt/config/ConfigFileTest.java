/*
 * Runs ConfigFile.main on a small configuration file written to a temporary directory, with a def
 * file beside it, and checks what it prints to standard output and standard error. The file
 * declares one data unit, a node on hostA and that node's trans and relalg processes, whose
 * command lines carry the device paths main reports. A second node whose process lines come after
 * it must parse without any error output, and an unknown line must give error output only, ending
 * in the usage text.
 */
package com.sun.hadb.mgt.config;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigFileTest {

    @TempDir
    Path dir;

    /**
     * Writes the fixed lines plus extraLine to nodes, runs main on that path and returns standard
     * output and standard error in that order; both streams are put back in the finally block even
     * if main throws.
     */
    private String[] run(String extraLine) throws Exception {
	Path cfg = dir.resolve("nodes");
	Files.writeString(cfg, "# nodes\nset nsessions 100\ndunit du0 0\n"
	    + "node 0 0 hostA 15200 4711 trans relalg\n"
	    + "process trans 1 0 \"/inst/lib/server/clu_trans_srv -m /dev/d0 -l /log/nilog /dev/d1\"\n"
	    + "process relalg 2 1 \"/inst/lib/server/clu_relalg_srv relalg_devicename=/ra/dev\"\n"
	    + extraLine);
	Files.writeString(dir.resolve("def"), "CLU_SPARE=0\nCLU_ACTIVE=1\n");
	PrintStream out = System.out, err = System.err;
	ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
	System.setOut(new PrintStream(o, true));
	System.setErr(new PrintStream(e, true));
	try {
	    ConfigFile.main(new String[] { cfg.toString() });
	} finally {
	    System.setOut(out);
	    System.setErr(err);
	}
	return new String[] { o.toString(), e.toString() };
    }

    @Test
    void mainPrintsVariablesDefinitionsAndSummary() throws Exception {
	String out = run("")[0];
	assertTrue(out.contains("nsessions=100\n"));
	assertTrue(out.contains("portbase=15200\n"));
	assertTrue(out.contains("CLU_ACTIVE=1\n"));
	// Device paths are expected as the directories of the paths in the process lines: /dev/d1
	// gives /dev, /log/nilog gives /log and relalg_devicename=/ra/dev gives /ra.
	assertTrue(out.contains("CLU_DEVICEPATH=/dev\n"));
	assertTrue(out.contains("INSTALLPATH = /inst\n"));
	assertTrue(out.contains("#ACTIVE_NODES = 1\n"));
	assertTrue(out.contains("DUNIT du0#0\n Node 0@hostA\n"));
	assertTrue(out.contains("NiLogDevice path:/log\n  RelalgDevice path:/ra\n"));
	assertTrue(out.contains("Datadevice[1] path:/dev\n"));
    }

    @Test
    void nodeLineAfterProcessLines() throws Exception {
	String[] r = run("node 1 0 hostB 15300 4711 trans1 relalg1\n"
	    + "process trans1 1 0 \"/inst/lib/server/clu_trans_srv -m /dev/d0 -l /log/nilog /dev/d1\"\n"
	    + "process relalg1 2 1 \"/inst/lib/server/clu_relalg_srv relalg_devicename=/ra/dev\"\n");
	assertEquals("", r[1]);
	assertTrue(r[0].contains(" Node 1@hostB"));
    }

    @Test
    void unknownLineGivesInternalErrorAndUsage() throws Exception {
	// With an unknown line main prints nothing to standard output, and the expected error text
	// gives the file path and the offending line joined by a colon.
	String[] r = run("bogus line\n");
	assertEquals("", r[0]);
	assertTrue(r[1].contains("HADB-E-21001: Internal error"));
	assertTrue(r[1].contains("HADB-E-21040: Invalid entry in configuration file : " + dir.resolve("nodes") + ":bogus line"));
	assertTrue(r[1].endsWith("usage:\njava com.sun.hadb.mgt.config.ConfigFile <configfile>\n"));
    }
}
