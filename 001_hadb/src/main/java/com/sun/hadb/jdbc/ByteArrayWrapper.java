/*
 * Serves a byte array as a LOB value, giving a new stream over the whole array on each call and
 * the array length as its size.
 */
package com.sun.hadb.jdbc;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteArrayWrapper implements LobWrapper {
    private byte[] byteStore;

    public ByteArrayWrapper(byte[] barr) {
        byteStore = barr;
    }

    public InputStream getStream() {
        return new ByteArrayInputStream(byteStore);
    }

    public long getLength() {
        return byteStore.length;
    }
}
