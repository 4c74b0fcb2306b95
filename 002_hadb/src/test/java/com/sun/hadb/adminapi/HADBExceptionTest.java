/*
 * Captures what HADBException.main prints and checks for one line per adminapi code from 21500
 * upward, each made of the code, its HADB-E- tag and a nonempty text.
 */
package com.sun.hadb.adminapi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class HADBExceptionTest {

    @Test
    void mainListsEveryCodeWithItsText() {
	PrintStream out = System.out;
	ByteArrayOutputStream b = new ByteArrayOutputStream();
	System.setOut(new PrintStream(b, true));
	try {
	    HADBException.main(new String[0]);
	} finally {
	    System.setOut(out);
	}
	String[] lines = b.toString().split("\n");
	// Offsets run from 0 to MEMBER_ALREADY_DISABLED + 1, hence the + 2 in the line count.
	assertEquals(HADBException.MEMBER_ALREADY_DISABLED + 2, lines.length);
	for (int i = 0; i < lines.length; i++) {
	    int code = 21500 + i;
	    assertTrue(lines[i].matches(code + " HADB-E-" + code + ": \\S.*"), lines[i]);
	}
	assertEquals("21530 HADB-E-21530: Error in the management agent", lines[30]);
    }
}
