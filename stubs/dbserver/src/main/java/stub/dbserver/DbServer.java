/*
 * Stand-in for the database server. It answers the JDBC driver's UDP protocol on a loopback port:
 * the message layer (channel reset, acknowledgement, retransmission, fragments), dialogs and the
 * session establishment (connect, pings, close). Each session's RPC procedures go to a Session,
 * which runs the SQL in H2.
 *
 *     java -cp ... stub.dbserver.DbServer <udp port> <user> <password> [h2 database file]
 */
package stub.dbserver;

import com.sun.hadb.comm.MessageBuffer;
import com.sun.hadb.comm.MessageChunkByteArray;
import com.sun.hadb.comm.MsgHeader;
import com.sun.hadb.comm.TimeVal;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DbServer implements Runnable {

    /** Largest datagram either side takes; the client learns it from the reset answer. */
    static final int MAX = 32768;

    final String password, url;
    final String[] catalog; // the catalog views and server information items; [0] is run per session
    private final DatagramSocket socket;
    private final Connection keeper;
    private final Map<SocketAddress, Peer> peers = new ConcurrentHashMap<>();
    final Map<Long, Session> sessions = new ConcurrentHashMap<>();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "timer"));
    private long nextKey = 100;

    /** Message-layer state of one client channel, that is of one client address. */
    static final class Peer {
        final SocketAddress addr;
        long cid;                 // the client's connection id, sent back in every header
        int in, out, uout;        // last reliable number received in order; last reliable, unreliable sent
        boolean ack;              // an acknowledgement is due
        byte[] req, resetAck;     // time stamp of the client's last reset request, and our answer
        byte[] frag;              // a long message being put together
        int got;
        final List<Out> unacked = new ArrayList<>();

        Peer(SocketAddress addr) {
            this.addr = addr;
        }
    }

    /** A reliable message sent and not yet acknowledged: its datagrams and when to send them again. */
    static final class Out {
        final int seq;
        final List<byte[]> grams = new ArrayList<>();
        long due;
        int wait = 200, tries;

        Out(int seq) {
            this.seq = seq;
        }
    }

    public DbServer(int port, String user, String password, String file) throws Exception {
        this.password = password;
        // unquoted identifiers are kept in lower case, as the driver and its programs name them
        url = "jdbc:h2:" + (file == null ? "mem:db" + System.identityHashCode(this)
                : "file:" + new File(file).getAbsolutePath()) + ";DATABASE_TO_UPPER=FALSE;DATABASE_TO_LOWER=TRUE";
        // creates the database with this user as its owner, and keeps an in-memory one alive
        keeper = DriverManager.getConnection(url, user, password);
        catalog = new String(DbServer.class.getResourceAsStream("catalog.sql").readAllBytes(), "UTF-8").split(";\n");
        for (String sql : catalog)
            keeper.createStatement().execute(sql);
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        timer.scheduleWithFixedDelay(this::tick, 50, 50, TimeUnit.MILLISECONDS);
    }

    public static void main(String[] a) throws Exception {
        DbServer s = new DbServer(Integer.parseInt(a[0]), a[1], a[2], a.length > 3 ? a[3] : null);
        System.out.println("database server stand-in on 127.0.0.1:" + s.getPort() + ", " + s.url);
        s.run();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void close() throws Exception {
        socket.close();
        timer.shutdown();
        sessions.values().forEach(Session::close);
        keeper.close();
    }

    static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    public void run() {
        byte[] b = new byte[65536];
        while (!socket.isClosed()) {
            DatagramPacket d = new DatagramPacket(b, b.length);
            try {
                socket.receive(d);
                receive(peers.computeIfAbsent(d.getSocketAddress(), Peer::new), Arrays.copyOf(b, d.getLength()));
            } catch (Exception e) {
                if (!socket.isClosed())
                    e.printStackTrace();
            }
        }
    }

    private void receive(Peer p, byte[] d) {
        if (d.length < 27 || d[0] != 5)
            return; // the client sends each packet also with a version 4 header: only version 5 is answered
        ByteBuffer h = ByteBuffer.wrap(d);
        int size = h.getInt(1), flags = d[9] & 0xff, seq = h.getInt(11), part = d[15] & 0xff;
        byte[] body = Arrays.copyOfRange(d, 27, d.length);
        synchronized (p) {
            if ((flags & 0x80) != 0) {
                reset(p, body);
                return;
            }
            if ((flags & 0x08) != 0)
                release(p, h.getInt(18));
            if ((flags & 0x20) != 0) { // resend from
                release(p, h.getInt(18) - 1);
                p.unacked.forEach(o -> o.grams.forEach(g -> udp(p, g)));
                return;
            }
            if ((flags & 0x40) == 0) { // reliable: only the next number is taken, the client resends the rest
                if (seq != p.in + 1) {
                    p.ack |= seq - p.in <= 0;
                    return;
                }
                if (part != 0xff) { // part of a long message: part 0 holds bytes, the others an offset first
                    if (part == 0 || p.frag == null) {
                        p.frag = new byte[size - 27];
                        p.got = 0;
                    }
                    int off = part == 0 ? 0 : h.getInt(27);
                    byte[] data = part == 0 ? body : Arrays.copyOfRange(d, 31, d.length);
                    System.arraycopy(data, 0, p.frag, off, data.length);
                    if ((p.got += data.length) < p.frag.length)
                        return;
                    body = p.frag;
                    p.frag = null;
                }
                p.in = seq;
                p.ack = true;
            }
        }
        if ((flags & 0x06) == 4 && body.length >= 8)
            dialog(p, h.getInt(5) & 0xffffffffL, body);
    }

    /**
     * A reset-sequence request opens a client channel. A repeated one means our answer was lost:
     * it is answered again, followed by all that is not acknowledged yet.
     */
    private void reset(Peer p, byte[] b) {
        if (b[0] != 1)
            return;
        byte[] ts = Arrays.copyOfRange(b, 1, 9);
        if (!Arrays.equals(ts, p.req)) {
            for (Session s : sessions.values()) // those of the client's former channel
                if (s.peer == p)
                    s.close();
            sessions.values().removeIf(s -> s.peer == p);
            p.req = ts;
            p.cid = ByteBuffer.wrap(b).getInt(21) & 0xffffffffL;
            p.in = p.out = 1;
            p.uout = 0;
            p.unacked.clear();
            MessageBuffer m = new MessageBuffer();
            m.appendUInt8(2);
            TimeVal now = new TimeVal();
            now.fetch();
            now.append(m);
            m.append(new MessageChunkByteArray(ts));
            m.appendUInt32(MAX);
            m.appendUInt32(System.identityHashCode(this) | 1);
            p.resetAck = gram(new MsgHeader(p.cid, 1, 2903, 0x80, true, m), m.getBuffer(), 0, m.size());
        }
        udp(p, p.resetAck);
        p.unacked.forEach(o -> o.grams.forEach(g -> udp(p, g)));
    }

    private static void release(Peer p, int ack) {
        p.unacked.removeIf(o -> o.seq - ack <= 0);
    }

    /** Resends what is not acknowledged, a few times at doubling intervals, and sends due acks. */
    private void tick() {
        long now = System.currentTimeMillis();
        for (Peer p : peers.values()) {
            synchronized (p) {
                for (Iterator<Out> i = p.unacked.iterator(); i.hasNext();) {
                    Out o = i.next();
                    if (o.due > now)
                        continue;
                    // an idle client never acknowledges our last message: give up after a few tries
                    if (o.tries++ == 5) {
                        i.remove();
                        continue;
                    }
                    o.due = now + (o.wait *= 2);
                    o.grams.forEach(g -> udp(p, g));
                }
                if (p.ack) {
                    MsgHeader h = new MsgHeader(p.cid, 0, 16, 0, false, new MessageBuffer());
                    h.setAckSeqNo(p.in & 0xffffffffL);
                    udp(p, gram(h, new byte[0], 0, 0));
                    p.ack = false;
                }
            }
        }
    }

    /**
     * Sends a dialog message, acknowledging what came in. A message too long for one datagram goes
     * in parts, each after a header whose size field is 23 plus the whole body, as the client
     * counts it.
     */
    void send(Peer p, long key, boolean reliable, byte[] body) {
        synchronized (p) {
            MessageBuffer all = new MessageBuffer();
            all.append(new MessageChunkByteArray(body));
            Out o = new Out(reliable ? ++p.out : ++p.uout);
            MsgHeader h = new MsgHeader(p.cid, o.seq & 0xffffffffL, key, 4, reliable, all);
            h.setAckSeqNo(p.in & 0xffffffffL);
            p.ack = false;
            int chunk = body.length + 27 <= MAX ? body.length : MAX - 31;
            for (int off = 0, part = 0; off < body.length; off += chunk, part++) {
                if (chunk < body.length)
                    h.setPartNo(part, off);
                byte[] g = gram(h, body, off, Math.min(chunk, body.length - off));
                if (chunk < body.length)
                    ByteBuffer.wrap(g).putInt(1, 23 + body.length);
                o.grams.add(g);
                udp(p, g);
            }
            if (reliable) {
                o.due = System.currentTimeMillis() + o.wait;
                p.unacked.add(o);
            }
        }
    }

    private static byte[] gram(MsgHeader h, byte[] body, int off, int n) {
        byte[] head = h.getHeader(5).getChunk(), g = Arrays.copyOf(head, head.length + n);
        System.arraycopy(body, off, g, head.length, n);
        return g;
    }

    private void udp(Peer p, byte[] g) {
        try {
            socket.send(new DatagramPacket(g, g.length, p.addr));
        } catch (IOException e) {
            // lost like any datagram; retransmission covers it
        }
    }

    /**
     * A request of the client's side of a dialog (its replies to our pings need only the ack).
     * After the dialog header comes the session frame: command, type and options.
     */
    private void dialog(Peer p, long key, byte[] b) {
        int flags = b[3] & 0xff;
        if ((flags & 0x01) == 0)
            return;
        byte[] head = {b[0], b[1], b[2], (byte) (flags & ~0x03)}; // same dialog and round, no master or open bit
        boolean reliable = (flags & 0x08) != 0;
        Session s = sessions.get(key);
        switch (b[4] & 0xff) {
        case 0xA0: // connect: "I want you" is answered "I am free", "I love you" with "take me"
            long k;
            synchronized (this) {
                k = nextKey++;
            }
            if (b[5] == 3)
                sessions.put(k, new Session(this, p, k));
            reply(p, k, reliable, head, 0xA1, b[5] == 3 ? 5 : 2, new byte[0]);
            break;
        case 0xA2: // data: an RPC call
            if (s != null)
                s.call(head, reliable, Arrays.copyOfRange(b, 8, b.length));
            break;
        case 0xA3: // close
            if (s != null)
                s.end(head, reliable);
            break;
        }
    }

    void reply(Peer p, long key, boolean reliable, byte[] head, int command, int type, byte[] data) {
        byte[] m = Arrays.copyOf(head, 8 + data.length);
        m[4] = (byte) command;
        m[5] = (byte) type;
        System.arraycopy(data, 0, m, 8, data.length);
        send(p, key, reliable, m);
    }

    /**
     * Pings keep a client waiting for a slow reply. All pings of a session go on one dialog of
     * ours; the first one opens it.
     */
    void ping(Session s) {
        int n;
        synchronized (s) {
            n = s.pings++;
        }
        byte[] m = {(byte) (s.key >> 8), (byte) s.key, (byte) (n + 1), (byte) (n == 0 ? 0x0B : 0x09),
                (byte) 0xA5, 0, 0, 0};
        send(s.peer, s.key, true, m);
    }
}
