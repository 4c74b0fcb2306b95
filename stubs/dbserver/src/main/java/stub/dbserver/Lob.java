/*
 * Stand-in for the database server: the values of BLOB and CLOB columns and parameters, which
 * travel after their record in LOB frames, CLOBs as UTF-8. A frame is its size less 4, twice, then
 * fragments: type (1 data, 0xF1 the last of a LOB), LOB number, size and the bytes. Also the SQL
 * on the side tables (T#0) of the driver's chunked LOBs, rewritten into what H2 takes.
 */
package stub.dbserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

final class Lob {

    private static final Pattern SIDE = Pattern.compile("(?<![\\w\"])([A-Za-z_]\\w*)#0\\b");

    // by LOB number less 1: the values of a row, each null once sent; or the parameter bytes received
    private final byte[][] data;
    private final int[] sent;
    private int ended;

    private Lob(byte[][] data) {
        this.data = data;
        sent = new int[data.length];
    }

    /**
     * T#0 quoted, as H2 names an unquoted T; no PARTITIONKEYS clause; the primary key unnamed, as
     * every side table would call it pk.
     */
    static String side(String sql) {
        return !sql.contains("#0") ? sql
                : SIDE.matcher(sql).replaceAll(m -> "\"" + m.group(1).toLowerCase(Locale.ROOT) + "#0\"")
                        .replaceAll("(?i)\\s+PARTITIONKEYS\\s+\\d+", "").replaceAll("(?i)CONSTRAINT pk PRIMARY", "PRIMARY");
    }

    /** The bytes of a BLOB or CLOB value, null for NULL. */
    static byte[] bytes(ResultSet rs, int i, int main) throws SQLException {
        if (main == 13)
            return rs.getBytes(i);
        String s = rs.getString(i);
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }

    /** The LOB values of the current row, or null when none has bytes to send. */
    static Lob of(ResultSet rs, Col[] cols) throws SQLException {
        List<byte[]> d = new ArrayList<>();
        for (int i = 0; i < cols.length; i++)
            if (cols[i].lob())
                d.add(bytes(rs, i + 1, cols[i].main));
        d.replaceAll(v -> v == null || v.length == 0 ? null : v); // no frame tells of NULL or empty
        return d.stream().allMatch(Objects::isNull) ? null : new Lob(d.toArray(new byte[0][]));
    }

    /**
     * One frame with the next bytes of the LOBs, about room bytes and a few thousand at least; true
     * once all are sent. The LOBs go one after the other: fragments the driver queued for a later
     * one are lost once it fetches more for an earlier one.
     */
    boolean frame(int room, ByteArrayOutputStream o) {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        room = Math.max(room, 4000);
        for (int i = 0; i < data.length && room > 0; i++)
            if (data[i] != null) {
                int n = Math.min(room, data[i].length - sent[i]);
                boolean end = (sent[i] += n) == data[i].length;
                f.writeBytes(ints(end ? 0xF1 : 1, i + 1, n));
                f.write(data[i], sent[i] - n, n);
                room -= 12 + n;
                if (end)
                    data[i] = null;
            }
        o.writeBytes(ints(f.size() + 4, f.size() + 4));
        o.writeBytes(f.toByteArray());
        o.write(new byte[1], 0, f.size() & 1);
        return Arrays.stream(data).allMatch(Objects::isNull);
    }

    private static byte[] ints(int... v) {
        ByteBuffer b = ByteBuffer.allocate(4 * v.length);
        for (int x : v)
            b.putInt(x);
        return b.array();
    }

    /** The LOB parameters of a row to receive, or null when there are none. */
    static Lob params(List<Col> params) {
        byte[][] d = new byte[(int) params.stream().filter(Col::lob).count()][0];
        return d.length == 0 ? null : new Lob(d);
    }

    /**
     * Takes the frames at the head of b until every LOB has ended or b is used up (the rest comes
     * with RPC 42). Once all have ended, it puts their values into the row's LOB parameters that
     * are not NULL and returns true.
     */
    boolean take(ByteBuffer b, Object[] row, List<Col> params) {
        while (ended < data.length && b.remaining() >= 8) {
            int at = b.position(), end = at + 4 + b.getInt(at + 4);
            for (int p = at + 8, n; p < end; p += 12 + n) {
                int no = b.getInt(p + 4) - 1, had = data[no].length;
                n = b.getInt(p + 8);
                data[no] = Arrays.copyOf(data[no], had + n);
                System.arraycopy(b.array(), p + 12, data[no], had, n);
                ended += (b.getInt(p) & 0xF0) != 0 ? 1 : 0;
            }
            b.position(Math.min(b.limit(), end + (end - at & 1))); // a pad byte after an odd frame
        }
        for (int i = 0, k = 0; ended == data.length && i < row.length; i++)
            if (params.get(i).lob()) {
                byte[] d = data[k++];
                if (row[i] != null)
                    row[i] = params.get(i).main == 13 ? d : new String(d, StandardCharsets.UTF_8);
            }
        return ended == data.length;
    }
}
