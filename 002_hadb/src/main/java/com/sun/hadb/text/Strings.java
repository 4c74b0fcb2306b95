package com.sun.hadb.text;

/**
 * String utilities.
 */
public final class Strings {

    /**
     * The reverse of String.split: joins parts with separator between them, so
     * unsplit(",", {"h1", "h2"}) gives "h1,h2".
     */
    public static String unsplit(String separator, String[] parts) {
        return String.join(separator, parts);
    }
}
