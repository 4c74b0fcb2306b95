/*
 * Stand-in for the database server: one client session. It runs the RPC procedures the driver
 * calls, dispatched by procedure number, against its own H2 connection: rows, counts and errors
 * come from H2.
 */
package stub.dbserver;

import com.sun.hadb.comm.MessageBuffer;
import com.sun.hadb.comm.MessageChunkByteArray;
import com.sun.hadb.comm.Password;
import com.sun.hadb.comm.RPCChar;
import com.sun.hadb.comm.RPCVarByte;
import com.sun.hadb.comm.RPCVarChar;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import org.h2.api.ErrorCode;

final class Session {

    final DbServer srv;
    final DbServer.Peer peer;
    final long key;
    int pings;
    private final ExecutorService worker;
    private final byte[] pwKey = new byte[20];
    private final Map<Long, Stmt> stmts = new HashMap<>();
    private Connection con;
    private boolean work;      // a statement ran since the last commit or rollback
    private long rmt, mode;    // of the RPC 11 call being run, for its answer to an error
    private long nextRmt = 1;
    private boolean readOnly;  // H2 takes setReadOnly as a hint only: the session refuses writes itself

    Session(DbServer srv, DbServer.Peer peer, long key) {
        this.srv = srv;
        this.peer = peer;
        this.key = key;
        worker = Executors.newSingleThreadExecutor(r -> DbServer.daemon(r, "session " + key));
    }

    /** Runs a call on the session's own thread, pinging the client every second until it is answered. */
    void call(byte[] head, boolean reliable, byte[] req) {
        worker.execute(() -> {
            ScheduledFuture<?> pinger = srv.timer.scheduleAtFixedRate(() -> srv.ping(this), 1, 1, TimeUnit.SECONDS);
            byte[] r;
            try {
                r = rpc(req);
            } finally {
                pinger.cancel(false);
            }
            srv.reply(peer, key, reliable, head, 0xA2, 0, r);
            // the first ping opens the ping dialog; sent after the first call, the client binds it
            // to this session, its newest one
            if (pings == 0)
                srv.ping(this);
        });
    }

    void end(byte[] head, boolean reliable) {
        worker.execute(() -> {
            close();
            srv.sessions.remove(key);
            srv.reply(peer, key, reliable, head, 0xA3, 0, new byte[0]);
        });
        worker.shutdown();
    }

    /** Closing the H2 connection closes its statements and cursors. */
    void close() {
        try {
            if (con != null)
                con.close();
        } catch (SQLException e) {
            // nothing left to answer
        }
        con = null;
        stmts.clear();
    }

    private byte[] rpc(byte[] req) {
        MessageBuffer in = new MessageBuffer(), out = new MessageBuffer(), r = new MessageBuffer();
        in.append(new MessageChunkByteArray(req));
        long trans = in.getUInt32();
        in.getUInt32(); // call, program
        in.getUInt16(); // version: 6, the only one offered
        int proc = in.getUInt16();
        in.getUInt16();
        boolean known = true;
        Exception err = null;
        try {
            switch (proc) {
            case 0: // connect: version range and the key of the password digest
                out.appendUInt32(6);
                out.appendUInt32(6);
                new SecureRandom().nextBytes(pwKey);
                out.append(new MessageChunkByteArray(pwKey.clone()));
                break;
            case 2:
                login(in, out);
                break;
            case 3: // close the database
                close();
                break;
            case 4: // end the transaction: 1 commit, 2 rollback
                if (in.getUInt32() == 2)
                    con.rollback();
                else
                    con.commit();
                work = false;
                break;
            case 9: // the name of a schema by the number a SET SCHEMA answered
                long id = in.getUInt32();
                String name = "";
                for (ResultSet rs = con.getMetaData().getSchemas(); rs.next();)
                    if (schema(rs.getString(1)) == id)
                        name = rs.getString(1);
                vchar(out, name);
                break;
            case 11:
                qpxsql(in, out);
                break;
            case 12: // close a cursor
                Stmt s = stmts.get(in.getUInt32());
                if (s != null)
                    s.closeCursor();
                break;
            case 21:
                getTuples(in, out);
                break;
            case 42: // the rest of the LOB parameters of an execution
                s = stmts.get(rmt = in.getUInt32());
                s.in = ByteBuffer.wrap(in.getBytes(0, in.size()));
                out.appendUInt32(rmt);
                exes(out, s.more());
                break;
            case 31:
                in.getUInt32();
                setMode((int) in.getUInt32(), in.getUInt32());
                break;
            case 40: // server information: the items of the catalog's view
                MessageBuffer items = new MessageBuffer();
                ResultSet q = con.prepareStatement("SELECT item, info FROM sys.serverinfo").executeQuery();
                int n = 0;
                for (; q.next(); n++) {
                    items.appendUInt32(q.getInt(1));
                    vchar(items, q.getString(2));
                }
                out.appendUInt32(n);
                out.append(items);
                break;
            case 33: // remove a statement
                s = stmts.remove(in.getUInt32());
                if (s != null)
                    s.close();
                break;
            default:
                known = false;
            }
        } catch (Exception e) {
            err = e;
            out = new MessageBuffer();
            failed(proc, out);
        }
        r.appendUInt32(trans);
        r.appendUInt16(1);
        r.appendUInt32(known ? 1 : 2);
        if (known) {
            if (proc != 0) {
                if (proc != 40) // no transaction status
                    r.appendUInt32(inside() ? 1 : 0);
                status(r, err);
            }
            r.append(out);
        }
        return r.getBuffer();
    }

    /** The client reads a procedure's whole output also after an error. */
    private void failed(int proc, MessageBuffer out) {
        switch (proc) {
        case 2:
            loginInfo(out);
            break;
        case 9:
            vchar(out, "");
            break;
        case 11:
        case 42:
            out.appendUInt32(rmt);
            out.appendUInt32(mode);
            for (int i = 0; i < 4; i++)
                out.appendUInt32(0);
            break;
        case 40:
            out.appendUInt32(0);
            break;
        case 21:
            for (int i = 0; i < 4; i++)
                out.appendUInt32(i == 2 ? 1 : 0); // no rows, end of data
            break;
        }
    }

    private boolean inside() {
        try {
            return work && con != null && !con.getAutoCommit();
        } catch (SQLException e) {
            return false;
        }
    }

    private static void status(MessageBuffer r, Exception e) {
        if (e == null) {
            r.appendUInt32(0);
            return;
        }
        SQLException q = e instanceof SQLException ? (SQLException) e : new SQLException(e.toString(), "HY000", 1);
        String msg = String.valueOf(q.getMessage());
        r.appendUInt32(q.getErrorCode() == 0 ? 1 : q.getErrorCode());
        r.appendUInt32(3); // severity: error
        r.appendUInt32(0);
        chars(r, q.getSQLState() == null ? "HY000" : q.getSQLState(), 5);
        r.appendUInt32(msg.length());
        chars(r, msg, msg.length());
        r.appendUInt32(0);
    }

    static void chars(MessageBuffer m, String s, int n) {
        RPCChar c = new RPCChar(n);
        c.setValue(s);
        c.write(m);
    }

    private static void vchar(MessageBuffer m, String s) {
        RPCVarChar c = new RPCVarChar();
        c.setValue(s);
        c.write(m);
    }

    /** The password arrives as a digest; H2 checks the user, and refuses a wrong password itself. */
    private void login(MessageBuffer in, MessageBuffer out) throws SQLException {
        RPCVarChar user = new RPCVarChar();
        user.read(in);
        RPCVarByte digest = new RPCVarByte();
        digest.read(in);
        boolean ok = Arrays.equals(digest.getValue(), new Password(srv.password).encryptPassword(pwKey));
        con = DriverManager.getConnection(srv.url, user.getValue(), ok ? srv.password : srv.password + " ");
        con.createStatement().execute(srv.catalog[0]);
        loginInfo(out);
    }

    private static void loginInfo(MessageBuffer out) {
        vchar(out, "0"); // process id, then cpu, machine type, logins, user id, privileges, pid, sid
        for (int i = 0; i < 7; i++)
            out.appendUInt32(0);
        out.appendUInt16(0); // time zone
        out.appendUInt16(106); // message charset
        vchar(out, "en");
    }

    /** 1 autocommit, 2 read-only (1) or read-write (2), 3 isolation (1, 2, 3 for repeatable read). */
    private void setMode(int m, long v) throws SQLException {
        if (m == 1)
            con.setAutoCommit(v == 1);
        else if (m == 2)
            readOnly = v == 1;
        else if (m == 3)
            con.setTransactionIsolation(v == 3 ? Connection.TRANSACTION_REPEATABLE_READ : (int) v);
    }

    /**
     * RPC 11: prepare and/or execute. A prepare, on a new or an existing statement number, splits
     * the text into its statements; an execute runs them once per parameter row.
     */
    private void qpxsql(MessageBuffer in, MessageBuffer out) throws SQLException {
        long id = in.getUInt32();
        RPCChar text = new RPCChar((int) in.getUInt32());
        text.read(in);
        int actions = (int) in.getUInt32();
        mode = in.getUInt32();
        in.getUInt32(); // split
        int count = (int) in.getUInt32(), fetch = (int) in.getUInt32(), max = (int) in.getUInt32();
        boolean parms = in.getUInt32() > 0, prepare = (actions & 1) != 0;
        rmt = id == 0xffffffffL ? nextRmt++ : id;
        Stmt s = stmts.get(rmt);
        if (prepare) {
            if (s != null)
                s.close();
            stmts.put(rmt, s = new Stmt(text.getValue(), (actions & 2) == 0));
        }
        List<long[]> exes = (actions & 2) == 0 ? List.of() : s.run(count, parms ? in.getBytes(0, in.size()) : null);
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        if (s.query != null) {
            s.query[2] = s.rows(fetch, max, false, rows);
            s.query[3] = s.rs == null ? 1 : 0;
        }
        work = true;
        out.appendUInt32(rmt);
        out.appendUInt32(mode);
        out.appendUInt32(prepare && !s.params.isEmpty() ? 1 : 0);
        if (prepare && !s.params.isEmpty())
            Col.ttd(out, s.params.toArray(new Col[0]));
        out.appendUInt32(0); // messages
        out.appendUInt32(prepare ? s.sql.size() : 0);
        for (int i = 0; prepare && i < s.sql.size(); i++) {
            out.appendUInt32(0);
            out.appendUInt32(s.kind[i]);
            out.appendUInt32(0);
            out.appendUInt32(s.cols[i] == null ? 0 : 1);
            if (s.cols[i] != null)
                Col.ttd(out, s.cols[i]);
        }
        exes(out, exes);
        out.append(new MessageChunkByteArray(rows.toByteArray()));
    }

    private static void exes(MessageBuffer out, List<long[]> exes) {
        out.appendUInt32(exes.size());
        for (long[] e : exes) { // return value, count (biased 64 bits), rows fetched, end of data
            out.appendUInt32(e[0]);
            out.appendUInt32(e[1] >>> 32 ^ 0x80000000L);
            out.appendUInt32(e[1]);
            out.appendUInt32(e[2]);
            out.appendUInt32(e[3]);
            out.appendUInt32(0); // error number and level
            out.appendUInt32(0);
        }
    }

    /** RPC 21: the next rows of a cursor. */
    private void getTuples(MessageBuffer in, MessageBuffer out) throws SQLException {
        Stmt s = stmts.get(in.getUInt32());
        in.getUInt32(); // direction
        int max = (int) in.getUInt32(), len = (int) in.getUInt32();
        boolean next = (in.getUInt32() & 0x800000) != 0; // else the rest of the current row's LOBs
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        out.appendUInt32(s == null ? 0 : s.rows(max, len, next, rows));
        out.appendUInt32(0);
        out.appendUInt32(s == null || s.rs == null ? 1 : 0);
        out.appendUInt32(0);
        out.append(new MessageChunkByteArray(rows.toByteArray()));
        work = true;
    }

    /** A schema's number, from its name: the same in every session and every server. */
    private static long schema(String name) {
        return name.hashCode() & 0x7fffffff | 1;
    }

    /** The statement kinds the driver tells apart; 1 is any statement with a result. */
    static int kind(String sql, boolean query) {
        String s = sql.trim().toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
        String[] k = {"INSERT", "DELETE", "UPDATE", "SET AUTOCOMMIT", "SET SCHEMA", "CREATE SCHEMA"};
        int[] v = {2, 3, 4, 16, 20, 41};
        if (query)
            return 1;
        for (int i = 0; i < k.length; i++)
            if (s.startsWith(k[i]))
                return v[i];
        return 0;
    }

    /** Whether a statement changes data or schema, which a read-only session refuses. */
    static boolean writes(String sql) {
        return sql.trim().toUpperCase(Locale.ROOT)
                .matches("(?s)(INSERT|UPDATE|DELETE|MERGE|CREATE|DROP|ALTER|TRUNCATE|GRANT|REVOKE|COMMENT)\\b.*");
    }

    /** Splits a text at the semicolons outside quotes. */
    static List<String> split(String text) {
        List<String> r = new ArrayList<>();
        StringBuilder b = new StringBuilder();
        char quote = 0;
        for (char c : (text + ";").toCharArray()) {
            if (quote == 0 && c == ';') {
                if (!b.toString().isBlank())
                    r.add(b.toString());
                b.setLength(0);
                continue;
            }
            if (c == quote)
                quote = 0;
            else if (quote == 0 && (c == '\'' || c == '"'))
                quote = c;
            b.append(c);
        }
        if (r.isEmpty())
            r.add(text);
        return r;
    }

    /** A statement number: the statements of its text, their parameters, and its open cursor. */
    private final class Stmt {
        final List<String> sql;
        final PreparedStatement[] ps;
        final Col[][] cols;
        final int[] kind, nparams;
        final List<Col> params = new ArrayList<>();
        ResultSet rs;       // positioned on the next row to send
        Col[] rsCols;
        long[] query;       // the execute answer of the statement whose rows go out
        ByteBuffer in;      // parameter records and LOB frames not taken yet
        int left;           // executions still to run
        Object[] row;       // parameters of the next one
        Lob lob;            // LOB values of that row being received, or of the row sent last

        Stmt(String text, boolean prepareAll) throws SQLException {
            sql = split(Lob.side(text));
            int n = sql.size();
            ps = new PreparedStatement[n];
            cols = new Col[n][];
            kind = new int[n];
            nparams = new int[n];
            for (int i = 0; prepareAll && i < n; i++)
                prepare(i);
        }

        void prepare(int i) throws SQLException {
            if (ps[i] != null)
                return;
            ps[i] = con.prepareStatement(sql.get(i));
            ResultSetMetaData md = ps[i].getMetaData();
            cols[i] = md == null ? null : Col.columns(md);
            kind[i] = kind(sql.get(i), md != null);
            ParameterMetaData pm = ps[i].getParameterMetaData();
            nparams[i] = pm.getParameterCount();
            for (int j = 1; j <= nparams[i]; j++)
                params.add(new Col("", pm.getParameterType(j), pm.getParameterTypeName(j), pm.getPrecision(j),
                        pm.getScale(j), true));
        }

        /** Runs the statements count times, with the next parameter record each time. */
        List<long[]> run(int count, byte[] data) throws SQLException {
            in = data == null ? null : ByteBuffer.wrap(data);
            left = count;
            query = null;
            row = null;
            lob = null;
            return more();
        }

        /** Runs those executions whose parameters are here, LOB values included. */
        List<long[]> more() throws SQLException {
            List<long[]> exes = new ArrayList<>();
            for (; left > 0; left--, row = null, lob = null) {
                if (row == null && in != null) {
                    row = record(in);
                    lob = Lob.params(params);
                }
                if (lob != null && !lob.take(in, row, params))
                    break;
                for (int i = 0, k = 0; i < sql.size(); i++) {
                    prepare(i);
                    if (readOnly && writes(sql.get(i)))
                        throw new SQLException("The session is read only", "25006", ErrorCode.DATABASE_IS_READ_ONLY);
                    for (int j = 1; j <= nparams[i]; j++)
                        ps[i].setObject(j, row[k++]);
                    long[] e = {0, 0, 0, 1};
                    if (ps[i].execute()) {
                        if (query == null) {
                            closeCursor();
                            rs = ps[i].getResultSet();
                            rsCols = cols[i];
                            query = e;
                            if (!rs.next())
                                closeCursor();
                        }
                    } else {
                        e[1] = Math.max(0, ps[i].getUpdateCount());
                        e[0] = kind[i] == 16 ? (con.getAutoCommit() ? 1 : 0)
                                : kind[i] == 20 || kind[i] == 41 ? schema(con.getSchema()) : 0;
                    }
                    exes.add(e);
                }
            }
            return exes;
        }

        /** A parameter record: length, a zero word, offsets (top bit for NULL), the fields. */
        Object[] record(ByteBuffer b) {
            int at = b.position(), len = b.getShort(at) & 0xffff, base = at + 2;
            Object[] row = new Object[params.size()];
            for (int i = 0; i < row.length; i++) {
                int from = b.getShort(base + 2 + 2 * i), to = b.getShort(base + 4 + 2 * i) & 0x7fff;
                if (from >= 0)
                    row[i] = params.get(i).value(b.array(), base + from, to - from);
            }
            b.position(base + len + (len & 1));
            return row;
        }

        /**
         * Up to max rows, and about len bytes, at least one row or LOB frame. The LOB values of a
         * row follow it in frames; what does not fit goes first into the next answer, unless that
         * asks for the next rows.
         */
        int rows(int max, int len, boolean next, ByteArrayOutputStream o) throws SQLException {
            for (int n = 0;; n++) {
                if (lob != null && !next && !lob.frame(len - o.size(), o))
                    return n;
                lob = null;
                if (rs == null || n >= max || o.size() >= len)
                    return n;
                Col.row(rs, rsCols, o);
                lob = Lob.of(rs, rsCols);
                if (!rs.next())
                    closeCursor();
                next = false;
            }
        }

        void closeCursor() throws SQLException {
            if (rs != null)
                rs.close();
            rs = null;
        }

        void close() throws SQLException {
            closeCursor();
            for (PreparedStatement p : ps)
                if (p != null)
                    p.close();
        }
    }
}
