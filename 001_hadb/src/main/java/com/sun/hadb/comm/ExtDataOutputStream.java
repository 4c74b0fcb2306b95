package com.sun.hadb.comm;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bytes one after another into an ExtData field of len bytes from its start. Writing past
 * the field throws IOException; close leaves the field open.
 */
public class ExtDataOutputStream extends OutputStream {

    private ExtData data;
    private int len;
    private int pos = 0;

    public ExtDataOutputStream(ExtData data, int len) {
        this.data = data;
        this.len = len;
    }

    public void write(int b) throws IOException {
        if (pos >= len)
            throw new IOException("Field of " + len + " bytes is full");
        data.putUInt8(b, pos++);
    }
}
