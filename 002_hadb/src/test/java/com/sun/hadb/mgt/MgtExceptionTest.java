/*
 * Checks the MgtException message table through what main prints, 93 codes from 21000 to 21092,
 * and how getMessage builds its text.
 */
package com.sun.hadb.mgt;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class MgtExceptionTest {

    @Test
    void mainListsEveryCodeWithItsText() {
	PrintStream out = System.out;
	ByteArrayOutputStream b = new ByteArrayOutputStream();
	System.setOut(new PrintStream(b, true));
	try {
	    MgtException.main(new String[0]);
	} finally {
	    System.setOut(out);
	}
	// split drops the empty string after the final newline, so the array length equals the number
	// of printed lines.
	String[] lines = b.toString().split("\n");
	assertEquals(93, lines.length);
	for (int i = 0; i < lines.length; i++) {
	    int code = 21000 + i;
	    assertTrue(lines[i].matches(code + " HADB-E-" + code + ": \\S.*"), lines[i]);
	}
	assertEquals("21009 HADB-E-21009: Database does not exist", lines[9]);
    }

    @Test
    void argumentFollowsTextAndUnknownCodeKeepsItsNumber() {
	// An argument is appended after the message text, separated by " : ".
	assertEquals("HADB-E-21009: Database does not exist : db1",
		     new MgtException(21009, "db1").getMessage());
	// The test expects this constant to give the text Unknown error under code 22000.
	assertEquals("HADB-E-22000: Unknown error",
		     new MgtException(MgtException.MESSAGE_NOT_IN_USE).getMessage());
    }
}
