/*
 * Writes a row of values through the column classes into a ParameterTuple, then reads the bytes
 * back as a Tuple and checks each value through the same column objects. att builds each column
 * descriptor from a buffer of 16-bit words that RPCAttrDescr.read parses. readBack puts the
 * written bytes into a fresh MessageBuffer under nested ExtData windows. The cases cover nulls,
 * signs, decimals, dates, times, range errors, hex binary padding and stream fields with padding
 * and charsets.
 */
package com.sun.hadb.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.hadb.comm.ExtData;
import com.sun.hadb.comm.MessageBuffer;
import com.sun.hadb.comm.MessageChunkByteArray;
import com.sun.hadb.comm.RPCAttrDescr;
import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.sql.DataTruncation;
import java.sql.Types;
import org.junit.jupiter.api.Test;

/** Parameter rows written by the column classes, read back as TupleStore reads a fetched row. */
class TupleTest {

    /** A nullable column descriptor, as the server describes one. */
    static RPCAttrDescr att(int main, int specs) {
        // The nine words are the main type, a zero, the specs and the ADD_NULLS flag, followed by
        // zeros, so every column built here accepts null.
        MessageBuffer b = new MessageBuffer();
        for (int v : new int[] {main, 0, specs, RPCAttrDescr.ADD_NULLS, 0, 0, 0, 0, 0})
            b.appendUInt16(v);
        RPCAttrDescr a = new RPCAttrDescr();
        a.read(b);
        return a;
    }

    static Tuple readBack(ParameterTuple p) {
        MessageBuffer buf = new MessageBuffer();
        // The bytes from the parameter row are wrapped in a new buffer, so reading does not go
        // through the ParameterTuple.
        buf.append(new MessageChunkByteArray(p.asMessageBuffer().getBuffer()));
        return new Tuple(null, new ExtData(new ExtData(buf, 0), 2));
    }

    @Test
    void rowWithNullsNegativesDecimalDateTimeAndTimestamp() throws Exception {
        RPCAttrDescr time = att(RPCAttrDescr.T_DATETIME, RPCAttrDescr.SPC_DT_TIME);
        // The second constructor argument is the field index, and some columns get no descriptor
        // at all. The time column at index 7 has an extra 0x4000 bit in its specs, and the asserts
        // below show a 10-byte field for it.
        Column[] c = {new SmallintColumn(att(RPCAttrDescr.T_SMALLINT, 0), 0),
                new IntegerColumn(null, 1), new BigintColumn(null, 2),
                new DecimalColumn(att(RPCAttrDescr.T_DECIMAL, 8 | 2 << 6), 3, true),
                new DateColumn(null, 4), new TimeColumn(time, 5),
                new TimestampColumn(att(RPCAttrDescr.T_DATETIME, RPCAttrDescr.SPC_DT_STAMP), 6),
                new TimeColumn(att(RPCAttrDescr.T_DATETIME, RPCAttrDescr.SPC_DT_TIME
                        | 0x4000), 7), new FloatColumn(att(RPCAttrDescr.T_LONGREAL, 0), 8),
                new TinyintColumn(null, 9)};
        ParameterTuple p = new ParameterTuple(c.length, 0);
        c[0].setNull(p, Types.SMALLINT);
        c[1].setInt(p, -123456);
        c[2].setLong(p, -1234567890123L);
        c[3].setString(p, "-123.45");
        c[4].setString(p, "0987-06-05");
        c[5].setString(p, "23:59:60.000001");
        c[6].setString(p, "9999-12-31 01:02:03");
        c[7].setString(p, "12:34:56.5");
        c[8].setDouble(p, -0.25);
        c[9].setInt(p, -100);
        // 300 is out of range for the tinyint column, so the set throws. The field is then set
        // again so the value read back does not depend on what the failed call left behind.
        assertThrows(DbException.class, () -> c[9].setInt(p, 300));
        c[9].setInt(p, -100);

        Tuple r = readBack(p);
        assertEquals(c.length, r.getFieldCount());
        // The row read back must span exactly the bytes that were written.
        assertEquals(p.size(), r.size());
        assertNull(c[0].getObject(r));
        assertEquals(-123456, c[1].getInt(r));
        assertEquals(-1234567890123L, c[2].getLong(r));
        assertEquals("-123.45", c[3].getString(r));
        assertEquals("0987-06-05", c[4].getString(r));
        // A leap second of 60 and microsecond digits both survive the round trip.
        assertEquals("23:59:60.000001", c[5].getString(r));
        assertEquals("9999-12-31 01:02:03", c[6].getString(r));
        assertEquals("9999-12-31", c[6].getDate(r).toString());
        assertEquals("01:02:03", c[6].getTime(r).toString());
        // Column 7 stores 10 bytes and prints six fraction digits, so ".5" comes back as
        // ".500000".
        assertEquals(10, r.getFieldSize(7));
        assertEquals("12:34:56.500000", c[7].getString(r));
        assertEquals(-0.25, c[8].getDouble(r));
        assertEquals(-100, c[9].getInt(r));
    }

    @Test
    void hexStringMakesOneBytePerTwoDigits() throws Exception {
        // Specs 4 gives a 4-byte binary column.
        BinaryColumn c = new BinaryColumn(att(RPCAttrDescr.T_BYTE, 4), 0);
        ParameterTuple p = new ParameterTuple(1, 0);
        c.setString(p, "0A1f2B3c");
        assertEquals("0A1F2B3C", c.getString(readBack(p)));
        c.setString(p, "7f");
        // A hex string shorter than the column is padded with zero bytes, so "7f" becomes
        // 7F000000.
        assertEquals("7F000000", c.getString(readBack(p)));
        // Ten hex digits make 5 bytes, one more than the 4-byte column holds, so the set throws
        // DataTruncation.
        assertThrows(DataTruncation.class, () -> c.setString(p, "0A1f2B3c4D"));
    }

    @Test
    void streamFields() throws Exception {
        // The row has three fields, one for each stream case.
        ParameterTuple p = new ParameterTuple(3, 0);
        // A stream that delivers in pieces fills the whole field.
        p.setStream(0, 4, new SequenceInputStream(new ByteArrayInputStream("ab".getBytes()),
                new ByteArrayInputStream("cd".getBytes())), 4, ParameterTuple.PAD_NONE, 1,
                "ISO-8859-1");
        // The field is padded after the writer into it is closed.
        p.setStream(1, 3, new ByteArrayInputStream("x".getBytes()), 1, ParameterTuple.PAD_SPACE,
                1, RPCAttrDescr.UTF_16BE);
        // The reader writes the chars é and € into a 2-char UTF-16BE field.
        p.setReader(2, 2, new StringReader("\u00e9\u20ac"), 2, ParameterTuple.PAD_NONE,
                RPCAttrDescr.UTF_16BE);
        Tuple r = readBack(p);
        assertEquals("abcd", r.getFieldAsString(0, "ISO-8859-1"));
        // The single "x" is padded with spaces to the field's 3 chars.
        assertEquals("x  ", r.getFieldAsString(1, RPCAttrDescr.UTF_16BE));
        assertEquals("x  ", new String(r.getFieldAsAsciiStream(1, RPCAttrDescr.UTF_16BE)
                .readAllBytes(), "ISO-8859-1"));
        // The ASCII stream gives é as its ISO-8859-1 byte and turns €, which has no such byte,
        // into '?'.
        assertEquals("\u00e9?", new String(r.getFieldAsAsciiStream(2, RPCAttrDescr.UTF_16BE)
                .readAllBytes(), "ISO-8859-1"));
        // A UTF-8 column gets 2 bytes for the one char its field holds.
        assertThrows(DbException.class, () -> p.setStream(0, 1,
                new ByteArrayInputStream(new byte[] {0, (byte) 0xe9}), 2, ParameterTuple.PAD_NONE,
                2, RPCAttrDescr.UTF_8));
    }
}
