package com.sun.hadb.jdbc;

public final class Release
{

	// product version
	private static final int RELEASE_N1 =  4;
	private static final int RELEASE_N2 =  6;
	private static final int RELEASE_N3 =  1;
	private static final int RELEASE_N4 =  0;

	// product information
	private static final String RELEASE_COMMENT = "[V4-6-1-0 2007-03-13 18:47:16 builder@buildhost.example]";
	private static final String RELEASE_DATA = "2007-03-13 19:06:26 Sun Microsystems Inc. JDK 1.5.0_07 SunOS x86 5.9 builder";

	// copyright

	private static final String COPYRIGHT= "Copyright 2006 Sun Microsystems, Inc.  All rights reserved.\n" + "U.S. Government Rights - Commercial software. Government users\n" + "are subject to the Sun Microsystems, Inc. standard license agreement\n" + "and applicable provisions of the FAR and its supplements.\n" + "Use is subject to license terms.\n" + "This distribution may include materials developed by third parties.\n" + "Sun, Sun Microsystems, the Sun logo, Java, Sun Java System and\n" + "Sun Java System HA Database are trademarks or registered trademarks\n" + "of Sun Microsystems, Inc. in the U.S. and other countries.";

	/**
	 * The constants are private, so other classes can read them only through these getters. A
	 * changed value here therefore reaches callers without recompiling them.
	 */
	public static int getReleaseN1()
	{
		return RELEASE_N1;
	}

	public static int getReleaseN2()
	{
		return RELEASE_N2;
	}

	public static int getReleaseN3()
	{
		return RELEASE_N3;
	}

	public static int getReleaseN4()
	{
		return RELEASE_N4;
	}

	public static String getReleaseComment()
	{
		return RELEASE_COMMENT;
	}

	public static String getReleaseData()
	{
		return RELEASE_DATA;
	}

	/**
	 * The text's lines are separated by "\n" alone, whatever the platform.
	 */
	public static String getCopyright()
	{
		return COPYRIGHT;
	}
}
