package com.sun.hadb.comm;

import java.io.ByteArrayInputStream;

/**
 * Streams the first len bytes of an ExtData field. They are copied at construction, since the
 * buffer under the field may be closed or reused once the cursor moves on; close leaves the field
 * open.
 */
public class ExtDataInputStream extends ByteArrayInputStream {

    public ExtDataInputStream(ExtData data, int len) {
        super(data.asByteArray(len));
    }
}
