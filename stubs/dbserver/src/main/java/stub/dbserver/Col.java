/*
 * Stand-in for the database server: a result column or a parameter as the driver's descriptors
 * describe it, mapped from its H2 type, and the encoding of its values in row and parameter
 * records (integers big-endian, dates and times in the layout of the driver's ExtData).
 */
package stub.dbserver;

import com.sun.hadb.comm.MessageBuffer;
import com.sun.hadb.jdbc.NumberParser;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.h2.api.Interval;

final class Col {

    private static final int NULLS = 0x0008, VARSIZE = 0x1000, DATE = 0x3D00, TIME = 0x2200, TZ = 0x4000;
    private static final List<String> FIELDS = List.of("SECOND", "MINUTE", "HOUR", "DAY", "MONTH", "YEAR");

    final String name;
    int main, specs, addn = NULLS, charset, size; // size: bytes of an integer or interval field

    /**
     * Parameters take characters as UTF-16BE and are at most 16000 long, so that a record stays
     * below 32 KiB; result characters go as UTF-8.
     */
    Col(String name, int type, String typeName, int prec, int scale, boolean param) {
        this.name = name;
        switch (type) {
        case Types.TINYINT: // the driver writes SMALLINT parameters with 2 bytes
            main = 1;
            size = param ? 2 : 1;
            break;
        case Types.SMALLINT:
            main = 1;
            size = 2;
            break;
        case Types.INTEGER:
            main = 2;
            size = 4;
            break;
        case Types.BIGINT:
            main = 3;
            size = 8;
            break;
        case Types.BOOLEAN:
        case Types.BIT:
            main = 10;
            size = 1;
            break;
        case Types.REAL:
            main = 5;
            break;
        case Types.FLOAT:
        case Types.DOUBLE:
            main = 6;
            break;
        case Types.DECIMAL:
        case Types.NUMERIC: // beyond 6 bits of precision, as text
            if (prec <= 63 && scale >= 0 && scale <= prec) {
                main = type == Types.DECIMAL ? 4 : 7;
                specs = prec | scale << 6;
            }
            break;
        case Types.BINARY:
        case Types.VARBINARY:
            main = 9;
            break;
        case Types.DATE:
            main = 11;
            specs = DATE;
            break;
        case Types.TIME:
        case Types.TIME_WITH_TIMEZONE:
            main = 11;
            specs = type == Types.TIME ? TIME : TIME | TZ;
            break;
        case Types.TIMESTAMP:
        case Types.TIMESTAMP_WITH_TIMEZONE:
            main = 11;
            specs = type == Types.TIMESTAMP ? 0x3A00 : 0x3A00 | TZ;
            break;
        case Types.OTHER: // INTERVAL <field> [TO <field>]: start and end field, leading precision
            if (typeName.startsWith("INTERVAL ")) {
                String[] f = typeName.substring(9).replaceAll("\\(.*?\\)", "").split(" TO ");
                int start = FIELDS.indexOf(f[0].trim()) + 2;
                main = 12;
                specs = start << 11 | (FIELDS.indexOf(f[f.length - 1].trim()) + 2) << 8 | Math.min(prec, 15) << 4;
                size = start >= 6 ? 4 : 8; // months or microseconds
            }
            break;
        }
        if (main == 0) // any other type as text
            main = 8;
        if (main == 8)
            charset = param ? 1013 : 106;
        if (main == 8 || main == 9) {
            specs = prec <= 0 || prec > (param ? 16000 : 65535) ? (param ? 16000 : 65535) : prec;
            if (type != Types.CHAR && type != Types.BINARY)
                addn |= VARSIZE;
        }
    }

    static Col[] columns(ResultSetMetaData md) throws SQLException {
        Col[] c = new Col[md.getColumnCount()];
        for (int i = 1; i <= c.length; i++) {
            c[i - 1] = new Col(md.getColumnLabel(i).toLowerCase(Locale.ROOT), md.getColumnType(i),
                    md.getColumnTypeName(i), md.getPrecision(i), md.getScale(i), false);
            if (md.isNullable(i) == ResultSetMetaData.columnNoNulls)
                c[i - 1].addn &= ~NULLS;
        }
        return c;
    }

    /** A table type descriptor: its header, then one attribute descriptor per column. */
    static void ttd(MessageBuffer m, Col[] cols) {
        m.appendUInt32(0);
        for (int i = 0; i < 6; i++)
            m.appendUInt16(0);
        m.appendUInt16(0xFFFF); // no LOB column
        m.appendUInt16(0);
        m.appendUInt16(cols.length);
        m.appendUInt16(cols.length);
        for (Col c : cols) {
            for (int v : new int[] {c.main, 0, c.specs, c.addn, 0, 0, c.charset, 0, c.name.length()})
                m.appendUInt16(v);
            Session.chars(m, c.name, c.name.length());
        }
    }

    /**
     * A row record: its length L, a zero word, the offsets of the fields and of their end (top bit
     * set for NULL), the fields, and a pad byte if L is odd.
     */
    static void row(ResultSet rs, Col[] cols, ByteArrayOutputStream o) throws SQLException {
        byte[][] f = new byte[cols.length][];
        int end = 4 + 2 * cols.length;
        for (int i = 0; i < f.length; i++)
            end += (f[i] = cols[i].get(rs, i + 1)) == null ? 0 : f[i].length;
        ByteBuffer b = ByteBuffer.allocate(3 + end).putShort((short) end).putShort((short) 0);
        int at = 4 + 2 * cols.length;
        for (byte[] x : f) {
            b.putShort((short) (x == null ? at | 0x8000 : at));
            at += x == null ? 0 : x.length;
        }
        b.putShort((short) at);
        for (byte[] x : f)
            if (x != null)
                b.put(x);
        o.write(b.array(), 0, 2 + end + (end & 1));
    }

    private byte[] get(ResultSet rs, int i) throws SQLException {
        if (rs.getObject(i) == null)
            return null;
        switch (main) {
        case 1: case 2: case 3:
            return be(rs.getLong(i), size);
        case 10:
            return be(rs.getBoolean(i) ? 1 : 0, 1);
        case 5:
            return be(Float.floatToIntBits(rs.getFloat(i)), 4);
        case 6:
            return be(Double.doubleToLongBits(rs.getDouble(i)), 8);
        case 4: case 7: // packed decimal, as the driver writes it
            char[] c = NumberParser.parse(rs.getBigDecimal(i).toPlainString(), specs & 63, specs >> 6 & 63);
            byte[] d = new byte[c.length / 2];
            for (int k = 0; k < d.length; k++)
                d[k] = (byte) ((c[2 * k] - '0') << 4 | c[2 * k + 1] - '0');
            return d;
        case 9:
            return rs.getBytes(i);
        case 11:
            long v;
            ZoneOffset z = null;
            if (specs == DATE)
                return be(date(rs.getObject(i, LocalDate.class)), 4);
            else if (specs == TIME)
                v = time(rs.getObject(i, LocalTime.class));
            else if (specs == (TIME | TZ)) {
                OffsetTime t = rs.getObject(i, OffsetTime.class);
                v = time(t.toLocalTime());
                z = t.getOffset();
            } else if ((specs & TZ) != 0) {
                OffsetDateTime t = rs.getObject(i, OffsetDateTime.class);
                v = date(t.toLocalDate()) << 37 | time(t.toLocalTime());
                z = t.getOffset();
            } else {
                LocalDateTime t = rs.getObject(i, LocalDateTime.class);
                v = date(t.toLocalDate()) << 37 | time(t.toLocalTime());
            }
            byte[] r = Arrays.copyOf(be(v, 8), z == null ? 8 : 10);
            if (z != null) {
                r[8] = (byte) (z.getTotalSeconds() / 3600);
                r[9] = (byte) (z.getTotalSeconds() / 60 % 60);
            }
            return r;
        case 12:
            Interval t = (Interval) rs.getObject(i); // getObject(i, Interval.class) drops the sign
            return be(size == 4 ? t.getYears() * 12 + t.getMonths()
                    : (((t.getDays() * 24 + t.getHours()) * 60 + t.getMinutes()) * 60 + t.getSeconds()) * 1000000
                            + t.getNanosOfSecond() / 1000, size);
        default:
            return rs.getString(i).getBytes(StandardCharsets.UTF_8);
        }
    }

    /** A parameter field, as the driver wrote it for this descriptor. */
    Object value(byte[] b, int off, int len) {
        long v = 0;
        for (int k = 0; k < Math.min(len, 8); k++)
            v = v << 8 | b[off + k] & 0xff;
        if (len < 8)
            v = v << 64 - 8 * len >> 64 - 8 * len; // sign-extended
        switch (main) {
        case 1: case 2: case 3:
            return v;
        case 10:
            return v != 0;
        case 5:
            return Float.intBitsToFloat((int) v);
        case 6:
            return Double.longBitsToDouble(v);
        case 4: case 7: // digits, then the sign in the last half byte
            StringBuilder s = new StringBuilder();
            for (int k = 0; k < 2 * len - 1; k++)
                s.append((char) ('0' + (b[off + k / 2] >> (k % 2 == 0 ? 4 : 0) & 15)));
            BigDecimal d = new BigDecimal(new BigInteger(s.toString()), specs >> 6 & 63);
            int sign = b[off + len - 1] & 15;
            return sign == 0xB || sign == 0xD ? d.negate() : d;
        case 9:
            return Arrays.copyOfRange(b, off, off + len);
        case 11:
            if (specs == DATE)
                return day(v);
            LocalTime t = LocalTime.of((int) (v >> 32 & 31), (int) (v >> 26 & 63), (int) (v >> 20 & 63),
                    (int) (v & 0xfffff) * 1000);
            ZoneOffset z = len < 10 ? null : ZoneOffset.ofHoursMinutes(b[off + 8], b[off + 9]);
            if ((specs & 0x3F00) == TIME)
                return z == null ? t : OffsetTime.of(t, z);
            return z == null ? LocalDateTime.of(day(v >>> 37), t) : OffsetDateTime.of(day(v >>> 37), t, z);
        case 12:
            return size == 4 ? Interval.ofMonths(v) : Interval.ofNanos(v * 1000);
        default:
            return new String(b, off, len, StandardCharsets.UTF_16BE);
        }
    }

    private static byte[] be(long v, int n) {
        byte[] r = new byte[n];
        for (int k = n - 1; k >= 0; k--, v >>= 8)
            r[k] = (byte) v;
        return r;
    }

    private static long date(LocalDate d) {
        return d.getYear() << 9 | d.getMonthValue() << 5 | d.getDayOfMonth();
    }

    private static LocalDate day(long v) {
        return LocalDate.of((int) (v >> 9), (int) (v >> 5 & 15), (int) (v & 31));
    }

    private static long time(LocalTime t) {
        return (long) t.getHour() << 32 | (long) t.getMinute() << 26 | (long) t.getSecond() << 20 | t.getNano() / 1000;
    }
}
