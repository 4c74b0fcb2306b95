package com.sun.hadb.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ExtDataTest {

    /** TupleStore closes its fetch buffer at the end and then asks its size again. */
    @Test
    void closedWindowsAreEmpty() {
        ExtData buf = new ExtData(new MessageBuffer(6));
        ExtData row = new ExtData(new ExtData(buf, 2), 2);
        assertEquals(2, row.size());
        row.close();
        assertEquals(0, buf.size());
        assertEquals(0, row.size());
        buf.close();
    }
}
