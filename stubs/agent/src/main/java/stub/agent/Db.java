/*
 * Stand-in for the management agent: a database, its nodes and the operation monitors of their
 * operations. Nodes run in memory only: an operation changes their states at once, its monitor
 * reports it done (or refused, in LastError), and the database state follows from the nodes. Each
 * node keeps a history of what happened to it, which gatherHistoryFiles and rotateHistoryFiles hand
 * out.
 */
package stub.agent;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import com.sun.hadb.mgt.BufferInformation;
import com.sun.hadb.mgt.DatabaseState;
import com.sun.hadb.mgt.HistFileChunk;
import com.sun.hadb.mgt.LocalizableMessage;
import com.sun.hadb.mgt.LockInformation;
import com.sun.hadb.mgt.MgtException;
import com.sun.hadb.mgt.NodeRole;
import com.sun.hadb.mgt.NodeState;
import com.sun.hadb.mgt.StatusNodesResult;
import com.sun.hadb.mgt.TupleLogInformation;
import com.sun.hadb.mgt.api.DatabaseConfig;

class Db extends Bean {
    static final int CHUNK = 4096;
    DbConfig cfg;
    final List<Node> nodes = new ArrayList<>();
    /** The configuration version, raised by reConfigure */
    int version;
    /** The version of the history files gathered last */
    int history;

    /** A database of the configuration's nodes, running if the configuration says so */
    Db(DbConfig cfg) throws Exception {
        super(cfg.d, "HADB:type=Database,dbname=" + cfg.a.get("Name"));
        this.cfg = cfg;
        a.put("OperationMonitor", null);
        d.dbs.put((String) cfg.a.get("Name"), this);
        for (DbConfig.NodeCfg n : cfg.nodes)
            nodes.add(new Node(this, n));
        op("createDatabase", () -> {
            if ((Boolean) cfg.a.get("Running"))
                for (Node n : nodes)
                    n.to(true, "createDatabase");
        });
    }

    DatabaseState state() {
        boolean any = false, all = true, spare = false, actives = true, pairs = true;
        for (Node n : nodes) {
            any |= n.up;
            all &= n.up;
            spare |= n.spare();
            if (!n.spare() && !n.up) {
                actives = false;
                Node m = n.mirror();
                pairs &= m != null && m.up;
            }
        }
        return !any ? DatabaseState.stopped : !pairs ? DatabaseState.nonOperational
            : !actives ? DatabaseState.operational
            : all && spare ? DatabaseState.haFaultTolerant : DatabaseState.faultTolerant;
    }

    List<Node> actives(int dru) {
        return nodes.stream().filter(n -> !n.spare() && n.nc.dru == dru).toList();
    }

    Object get(String n) throws Exception {
        switch (n) {
        case "ManagableFromThisAgent":
            return true;
        case "State":
            return state();
        case "StatusNodes":
            StatusNodesResult[] r = new StatusNodesResult[nodes.size()];
            for (int i = 0; i < r.length; i++)
                r[i] = nodes.get(i).status();
            return r;
        case "NumberOfActiveNodes":
            return (int) nodes.stream().filter(x -> !x.spare()).count();
        case "NumberOfSpareNodes":
            return (int) nodes.stream().filter(Node::spare).count();
        case "SqlServerList":
            List<String> l = new ArrayList<>();
            for (Node x : nodes)
                l.add(x.status().getHostName() + ":" + ((Integer) x.nc.get("Portbase")
                    + (Integer) d.bean(x.nc.get("SQLServerConfig")).a.get("PortOffset")));
            return String.join(",", l);
        case "JdbcUrlPrefix":
            // The URL that mgt.api's DatabaseConfigImpl builds of this configuration, less the server list
            Constructor<?> c = Class.forName("com.sun.hadb.mgt.api.DatabaseConfigImpl")
                .getConstructor(ObjectName.class, MBeanServerConnection.class, String.class);
            c.setAccessible(true);
            String url = ((DatabaseConfig) c.newInstance(cfg.name, d.mbs, null)).getJdbcUrl();
            return url.substring(0, url.length() - ((String) get("SqlServerList")).length());
        case "SoftwareBundle":
            return cfg.bundle.name;
        case "Nodes":
            return names(nodes);
        }
        return a.containsKey(n) ? super.get(n) : cfg.get(n);
    }

    Object call(String op, Object[] p) throws Exception {
        switch (op) {
        case "getNodePhysical":
        case "getNodeLogical":
            int i = (Integer) p[0];
            Node x = i >= 0 && i < nodes.size() ? nodes.get(i) : null;
            return x == null || op.equals("getNodeLogical") && x.logical() != i ? null : x.name;
        case "createDatabaseConfigClone":
            return new DbConfig(cfg.bundle, cfg).name;
        case "gatherHistoryFiles":
        case "rotateHistoryFiles":
            Bean m = op(op, () -> {
                history++;
                for (Node n : nodes) {
                    // rotateHistoryFiles(null) clears the history instead
                    n.gathered = p[0] == null && op.startsWith("rotate") ? null : n.hist.toString().getBytes();
                    n.hist.setLength(0);
                }
            });
            m.a.put("DesiredConfiguration", history);
            return m.name;
        case "getHistFileChunk":
            byte[] h = nodes.get((Integer) p[0]).gathered;
            if (h == null || (Integer) p[1] != history)
                throw new MgtException(21028, "history " + p[0] + "." + p[1]);
            return chunk(h, (Long) p[2]);
        case "deleteOldHistoryFile":
            nodes.get((Integer) p[0]).gathered = null;
            return null;
        case "remove":
            return op(op, () -> {
                stopped(true);
                d.dbs.remove(cfg.a.get("Name"));
                drop();
                for (Node n : nodes)
                    n.drop();
            }).name;
        case "shutdown":
            return op(op, () -> {
                stopped(false);
                for (Node n : nodes)
                    if (n.up)
                        n.to(false, op);
            }).name;
        case "startDatabase":
            return op(op, () -> {
                stopped(true);
                for (Node n : nodes)
                    n.to(true, op);
            }).name;
        case "initialize":
            // The first k nodes become active, the others spares, and all of them run
            int k = Math.min((Integer) p[0], nodes.size());
            return op(op, () -> {
                stopped(true);
                for (Node n : nodes) {
                    n.nc.a.put("Spare", n.phys >= k);
                    n.to(true, op);
                }
            }).name;
        case "rollingRestart":
            return op(op, () -> {
                stopped(false);
                for (Node n : nodes)
                    if (n.up)
                        n.to(true, op);
            }).name;
        case "reConfigure":
            DbConfig c = d.bean(p[0]);
            return op(op, () -> {
                if (c.nodes.size() != nodes.size())
                    throw new MgtException(21014, c.nodes.size() + " nodes");
                cfg = c;
                for (int j = 0; j < nodes.size(); j++)
                    nodes.get(j).nc = c.nodes.get(j);
                version++;
            }).name;
        }
        return super.call(op, p);
    }

    static HistFileChunk chunk(byte[] b, long offset) {
        int off = (int) offset, len = Math.min(CHUNK, b.length - off);
        return new HistFileChunk(CHUNK, Arrays.copyOfRange(b, off, off + len), len);
    }

    private void stopped(boolean want) throws MgtException {
        if ((state() == DatabaseState.stopped) != want)
            throw new MgtException(21047, state().name());
    }

    private Bean op(String op, Action act) throws Exception {
        return op("Database." + op, (String) cfg.a.get("Name"), act);
    }

    interface Action {
        void run() throws Exception;
    }

    /** Runs the operation and returns its monitor, which reports it done, or refused in LastError */
    Bean op(String key, Serializable arg, Action act) throws Exception {
        MgtException err = null;
        try {
            act.run();
        } catch (MgtException e) {
            err = e;
        }
        Bean m = new Bean(d, "OperationMonitor");
        m.a.put("Active", false);
        m.a.put("Progress", 100);
        m.a.put("CurrentAction", key);
        m.a.put("ProgressMessage", new LocalizableMessage(key, arg));
        m.a.put("LastError", err);
        a.put("OperationMonitor", m.name);
        return m;
    }

    static class Node extends Bean {
        final Db db;
        final int phys;
        DbConfig.NodeCfg nc;
        boolean up;
        final StringBuilder hist = new StringBuilder();
        byte[] gathered;
        /** The configuration variables set on it */
        final Map<Object, Object> vars = new HashMap<>();

        Node(Db db, DbConfig.NodeCfg nc) throws MgtException {
            super(db.d, "Node");
            this.db = db;
            this.nc = nc;
            phys = db.nodes.size();
            a.put("CfgVariables", vars);
            ops = new String[] {"addBackupService java.lang.String", "removeBackupService", "setCfgVariables java.util.Map"};
        }

        boolean spare() {
            return nc.spare();
        }

        int logical() {
            return spare() ? -1 : phys;
        }

        /** The active node at the same place in the other DRU */
        Node mirror() {
            if (spare())
                return null;
            List<Node> mine = db.actives(nc.dru), other = db.actives(1 - nc.dru);
            int k = mine.indexOf(this);
            return k < other.size() ? other.get(k) : null;
        }

        int mirrorNumber() {
            Node m = mirror();
            return m == null ? -1 : m.phys;
        }

        NodeState state() {
            return up ? NodeState.running : NodeState.stopped;
        }

        NodeRole role() {
            return spare() ? NodeRole.spare : NodeRole.active;
        }

        void to(boolean run, String event) {
            up = run;
            hist.append(new Date()).append(' ').append(event).append('\n');
        }

        StatusNodesResult status() throws Exception {
            return new StatusNodesResult((String) d.bean(nc.get("Host")).a.get("Hostname"),
                (Integer) nc.get("Portbase"), phys, logical(), mirrorNumber(), role(), state(), db.version);
        }

        Object get(String n) throws Exception {
            switch (n) {
            case "PhysicalNumber":
                return phys;
            // A stopped node has no process to tell its numbers; StatusNodes has them
            case "LogicalNumber":
                return up ? logical() : -1;
            case "MirrorNumber":
                return up ? mirrorNumber() : -1;
            case "Mirror":
                Node m = mirror();
                return up && m != null ? m.name : null;
            case "DruNo":
                return nc.dru;
            case "ConfigVersion":
                return db.version;
            case "Role":
                return role();
            case "State":
                return state();
            // Buffers, log and locks as configured, all free: the node holds no data
            case "DataBufferPoolInfo":
            case "InternalLogBufferInfo":
                int buffers = (Integer) nc.get(n.startsWith("Data") ? "DataBufferPoolSize" : "InternalLogbufferSize") * 128;
                return new BufferInformation(8192, buffers, buffers, 0, 0, 0);
            case "TupleLogInfo":
                long size = (Integer) nc.get("LogbufferSize") * 1048576L;
                return new TupleLogInformation(size, size, 0, (int) (size / 16384), 16384, 0);
            case "LockInformation":
                int locks = (Integer) nc.get("NumberOfLocks");
                return new LockInformation(locks, 0, locks, 0, 0);
            case "SQLServer":
            case "NiLogDevice":
            case "RelalgDevice":
            case "NomanDevice":
            case "DataDevices":
                return nc.get(n.replaceFirst("(s?)$", "Config$1"));
            }
            return a.containsKey(n) ? super.get(n) : nc.get(n);
        }

        Object call(String op, Object[] p) throws Exception {
            if (op.equals("createNodeConfigClone"))
                return new DbConfig.NodeCfg(nc.cfg, nc).name;
            // They change the node's configuration, and its history tells of them
            if (op.matches("addBackupService|removeBackupService|setCfgVariables"))
                return db.op("Node." + op, phys, () -> {
                    if (op.startsWith("set"))
                        vars.putAll((Map<?, ?>) p[0]);
                    to(up, op + (p.length > 0 ? " " + p[0] : ""));
                }).name;
            boolean start = op.matches("start|initialize");
            if (!start && !op.matches("stop|stopNoRepair|restart"))
                return super.call(op, p);
            return db.op("Node." + op, phys, () -> {
                if (up == start)
                    throw new MgtException(21037, state().name());
                to(!op.startsWith("stop"), op);
            }).name;
        }
    }
}
