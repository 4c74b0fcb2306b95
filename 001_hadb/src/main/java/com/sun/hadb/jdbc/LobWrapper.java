package com.sun.hadb.jdbc;

import java.io.InputStream;

/**
 * Represents a lob column value.
 */
public interface LobWrapper {

    /**
     * Returns the lob content as a stream.
     */
    InputStream getStream();

    /**
     * Returns the lob length.
     */
    long getLength();
}
