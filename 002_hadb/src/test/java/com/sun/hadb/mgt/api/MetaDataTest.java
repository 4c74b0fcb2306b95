package com.sun.hadb.mgt.api;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class MetaDataTest {

    @Test
    void mainPrintsProductVersionAndCopyright() {
	PrintStream out = System.out;
	ByteArrayOutputStream b = new ByteArrayOutputStream();
	System.setOut(new PrintStream(b, true));
	try {
	    MetaData.main(new String[0]);
	} finally {
	    System.setOut(out);
	}
	assertEquals("HADB Management API Version V5-0-0-0\n\nCopyright EXAMPLE CORPORATION\n",
		     b.toString());
    }

    @Test
    void metadataAnswersForConfigAttributes() throws Exception {
	ConfigAttributeMetadata pool = MetaData.getConfigAttributeMetadata("databufferpoolsize");
	assertEquals("java.lang.Integer", pool.getClassName());
	assertTrue(pool.hasMinMax());
	assertTrue(pool.getMinimumValue() < pool.getMaximumValue());
	ConfigAttributeMetadata level = MetaData.getConfigAttributeMetadata("SyslogLevel");
	assertTrue(level.isEnumerated());
	assertEquals("NONE", level.getEnumeration().nextElement());
	// A name that is not known gives null rather than an exception.
	assertNull(MetaData.getConfigAttributeMetadata("NoSuchAttribute"));
	// Class.forName throws for any listed class name that cannot be loaded, and that fails the
	// test.
	for (ConfigAttributeMetadata m : MetaData.getConfigAttributeMetadata())
	    Class.forName(m.getClassName());
    }
}
