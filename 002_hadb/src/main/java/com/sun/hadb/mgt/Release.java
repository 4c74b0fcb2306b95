package com.sun.hadb.mgt;

/**
 * Holds the release information of this build: the release
 * numbers (N1, N2, N3, N4), the release comment, the build target,
 * the release data and the copyright notice.
 */
public final class Release {
    /**
     * The release version consists of four numbers that designate the
     * major release, minor release, fix pack, and build number  
     * of this product.
     */
    private static final int RELEASE_N1 = 4;
    /**
     * The release comment repeats these four numbers. Keep it in step with RELEASE_N1 to
     * RELEASE_N4 whenever they change.
     */
    private static final int RELEASE_N2 = 6;
    private static final int RELEASE_N3 = 1;
    private static final int RELEASE_N4 = 0;
    private static final String RELEASE_COMMENT =
        "[V4-6-1-0 2007-03-13 18:47:16 builder@buildhost.example]";

    /**
     * The build target name, release data of the build, and copyright
     * for the current runtime software.
     */
    private static final String TARGET_NAME =
          "SunOS_5.9_ix86";

    /**
     * Free-form text returned as is by getReleaseData. Nothing here parses it.
     */
    private static final String RELEASE_DATA =
        "2007-03-13 19:06:27 Example Systems Inc. JDK 1.5.0_07 SunOS x86 5.9 builder";

    private static final String COPYRIGHT =
          "Copyright 2006 Example Systems, Inc.  All rights reserved.\n"
              + "U.S. Government Rights - Commercial software. Government users\n"
              + "are subject to the Example Systems, Inc. standard license agreement\n"
              + "and applicable provisions of the FAR and its supplements.\n"
              + "Use is subject to license terms.\n"
              + "This distribution may include materials developed by third parties.\n"
              + "Example, Example Systems, the Example logo, Java, Example Java System and\n"
              + "Example Java System HA Database are trademarks or registered trademarks\n"
              + "of Example Systems, Inc. in the U.S. and other countries.";

    /**
     * Built once when the class is initialised from the constants above. getReleaseInfo returns
     * this same object on every call, so changing a constant requires rebuilding it from the new
     * values.
     */
    private static final ReleaseInfo releaseInfo = new ReleaseInfo(
        RELEASE_N1, RELEASE_N2, RELEASE_N3, RELEASE_N4,
        RELEASE_COMMENT, TARGET_NAME, RELEASE_DATA, COPYRIGHT);

    /**
     * Gets the major release number (N1).
     *
     * @return    The major release number (N1).
     */
    public static int getReleaseN1() {
        return RELEASE_N1;
    }

    /**
     * Gets the minor release number (N2).
     *
     * @return    The minor release number (N2).
     */
    public static int getReleaseN2() {
        return RELEASE_N2;
    }

    /**
     * Gets the fix pack number (N3).
     *
     * @return    The fix pack number (N3).
     */
    public static int getReleaseN3() {
        return RELEASE_N3;
    }

    /**
     * Gets the build number (N4).
     *
     * @return    The build number (N4).
     */
    public static int getReleaseN4() {
        return RELEASE_N4;
    }

    /**
     * Gets the release comment.
     *
     * @return    The release comment.
     */
    public static String getReleaseComment() {
        return RELEASE_COMMENT;
    }

    /**
     * Gets the target name.
     *
     * @return    The build target name.
     */
    public static String getTargetName() {
        return TARGET_NAME;
    }

    /**
     * Gets the date and time this build was created, 
     * the version of Java used, and the system where
     * the build was created.
     *
     * @return    The release data.
     */
    public static String getReleaseData() {
        return RELEASE_DATA;
    }

    /**
     * Gets the copyright notice.
     *
     * @return    The copyright.
     */
    public static String getCopyright() {
        return COPYRIGHT;
    }

    /**
     * Returns the build information as ReleaseInfo object.
     *
     * @return ReleaseInfo.
     */
    public static ReleaseInfo getReleaseInfo() {
        return releaseInfo;
    }

    /**
     * Private so the class cannot be instantiated. All its data is reached through the static
     * getters.
     */
    private Release(){}
}
