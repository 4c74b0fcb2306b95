package com.sun.hadb.jdbc;

import java.io.InputStream;

/**
 * This class is used to pass in the length, and the stream.
 */

public class StreamWrapper implements LobWrapper {
    private InputStream stream;
    private long length;

    /**
     * Keeps the stream and its declared length together; the length is stored as given and not
     * checked against the stream.
     */
    public StreamWrapper(InputStream in_stream, long len) {
        stream = in_stream;
        length = len;
    }

    public InputStream getStream() {
        return stream;
    }

    public long getLength() {
        return length;
    }

}
