/*
 * Stand-in for the management agent: the management domain it keeps in memory (hosts, software
 * bundles, databases and the admin password) and its MBeans HADB:type=auth, readiness,
 * HADBManagement and Logging. Given an admin password, the agent starts in a domain of its own
 * host, 127.0.0.1; without one, in no domain until a client defines one. Only the agent's own host
 * runs an agent. Its log holds the messages clients log.
 */
package stub.agent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import com.sun.hadb.mgt.DomainInfo;
import com.sun.hadb.mgt.MgtException;
import com.sun.hadb.mgt.MgtPassword;
import com.sun.hadb.mgt.Release;

class Domain {
    static final String HOST = "127.0.0.1";
    final MBeanServer mbs = MBeanServerFactory.newMBeanServer();
    final Map<ObjectName, Bean> beans = new HashMap<>();
    int ids;
    final Map<String, Bean> hosts = new LinkedHashMap<>();
    final Map<String, Bundle> bundles = new LinkedHashMap<>();
    final Map<String, Db> dbs = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] seed = new byte[20];
    /** SHA-1 of the seed and the admin password, as MgtPassword makes it; null while none is set */
    private byte[] pwd;
    private final Bean self;
    private final StringBuilder log = new StringBuilder();

    Domain(String password, Runnable stop) throws MgtException {
        random.nextBytes(seed);
        self = host(HOST);
        if (password != null) {
            pwd = new MgtPassword().encryptPassword(seed, password.getBytes());
            hosts.put(HOST, self);
        }
        new Bean(this, "HADB:type=Logging") {
            {
                a.put("ConsoleHandlerLevel", "INFO");
                a.put("FileHandlerLevel", "INFO");
            }

            /** Hands out the log in chunks, or once as a raw stream on a port of 127.0.0.1 */
            Object call(String op, Object[] p) throws Exception {
                byte[] b = log.toString().getBytes();
                switch (op) {
                case "transferMALogFileChunk":
                    return Db.chunk(b, (Long) p[0]);
                case "initMALogFileTransfer":
                    ServerSocket s = new ServerSocket((Integer) p[0], 1, InetAddress.getByName(HOST));
                    s.setSoTimeout(10000); // the client connects at once; no thread waits for ever
                    new Thread(() -> {
                        try (s; Socket c = s.accept()) {
                            c.getOutputStream().write(b);
                        } catch (IOException e) {
                        }
                    }).start();
                    return (long) b.length;
                }
                return super.call(op, p);
            }
        };
        new Bean(this, "HADB:type=readiness") {
            Object get(String n) throws Exception {
                return n.equals("Ready") || n.equals("InDomain") ? hosts.containsKey(HOST) : super.get(n);
            }
        };
        new Bean(this, "HADB:type=auth") {
            Object call(String op, Object[] p) throws Exception {
                switch (op) {
                case "getChallengeMode":
                    return pwd == null ? 0 : 2;
                case "getChallengeSeed":
                    return seed;
                case "getChallenge":
                    byte[] c = new byte[20];
                    random.nextBytes(c);
                    return c;
                case "requestNoAuthentication":
                    return pwd == null;
                case "sendChallengeResponse":
                    // Without a password (mode 0) the client sends SHA-1(seed, password), which
                    // becomes the admin password; with one (mode 2), SHA-1 of that and the challenge.
                    if (pwd == null)
                        pwd = (byte[]) p[2];
                    else if (!Arrays.equals((byte[]) p[2], new MgtPassword().encryptPassword(pwd, (byte[]) p[1])))
                        throw new MgtException(21079);
                    return true;
                case "exchangeProtocolVersions":
                    return null;
                case "exchangeReleaseInfo":
                    return Release.getReleaseInfo();
                }
                return super.call(op, p);
            }
        };
        new Bean(this, "HADB:type=HADBManagement") {
            Object get(String n) throws Exception {
                switch (n) {
                case "Hostname":
                    return HOST;
                case "Host":
                    return self.name;
                case "Hosts":
                    return names(hosts.values());
                case "SoftwareBundles":
                    return names(bundles.values());
                case "Databases":
                    return names(dbs.values());
                }
                return super.get(n);
            }

            Object call(String op, Object[] p) throws Exception {
                switch (op) {
                case "shutdown":
                    long wait = (Long) p[0];
                    new Thread(() -> {
                        try {
                            Thread.sleep(wait + 100); // lets the reply go out first
                        } catch (InterruptedException e) {
                        }
                        stop.run();
                    }).start();
                    return null;
                case "logMessage":
                    Logger.getLogger("stub.agent").info((String) p[0]);
                    log.append(new Date()).append(' ').append(p[0]).append('\n');
                    return null;
                case "updateUser":
                    pwd = (Boolean) p[2] ? (byte[]) p[1] : null;
                    return true;
                case "verifyDomain":
                    // One repository serves every host, so every host has its checksum
                    DomainInfo i = new DomainInfo();
                    String sum = Integer.toHexString((hosts.keySet() + " " + bundles.keySet() + " " + dbs.keySet()).hashCode());
                    for (String h : hosts.keySet())
                        i.setCheckSum(h, sum);
                    return i;
                case "defineDomain":
                    for (String h : p[0] == null ? new String[0] : (String[]) p[0])
                        if (!hosts.containsKey(h))
                            hosts.put(h, h.equals(HOST) ? self : host(h));
                    // A host that holds a node of a database stays; one that leaves is no bundle's location
                    List<String> gone = p[1] == null ? List.of() : List.of((String[]) p[1]);
                    for (Db x : dbs.values())
                        for (Db.Node n : x.nodes)
                            if (gone.contains(n.status().getHostName()))
                                throw new MgtException(21071, n.status().getHostName());
                    for (String h : gone) {
                        Bean x = hosts.remove(h);
                        if (x == null)
                            throw new MgtException(21057, h);
                        for (Bundle b : bundles.values())
                            b.paths.remove(x);
                    }
                    // An agent outside any domain has no admin password
                    pwd = hosts.containsKey(HOST) ? pwd : null;
                    return null;
                case "disableHost":
                    for (Bean h : hosts((String[]) p[0]))
                        h.a.put("Enabled", false);
                    return null;
                case "getHost":
                    Bean h = hosts.get(p[0]);
                    return h == null ? null : h.name;
                case "registerSoftwareBundle":
                    // A bundle may be registered again on other hosts, at another path there
                    Bundle b = bundles.get(p[1]);
                    List<Bean> on = hosts((String[]) p[2]);
                    if (b == null)
                        bundles.put((String) p[1], b = new Bundle(Domain.this, (String) p[0], (String) p[1]));
                    else if (!Collections.disjoint(b.paths.keySet(), on))
                        throw new MgtException(21058, (String) p[1]);
                    for (Bean x : on)
                        b.paths.put(x, (String) p[0]);
                    return b.name;
                case "unregisterSoftwareBundle":
                    b = bundles.get(p[0]);
                    on = hosts((String[]) p[1]);
                    for (Bean x : on) {
                        if (b == null || !b.paths.containsKey(x))
                            throw new MgtException(21046, (String) x.a.get("Hostname"));
                        for (Db db : dbs.values())
                            if (db.cfg.bundle == b)
                                throw new MgtException(21071, (String) x.a.get("Hostname"));
                    }
                    b.paths.keySet().removeAll(on);
                    if (b.paths.isEmpty()) {
                        bundles.remove(p[0]);
                        b.drop();
                    }
                    return null;
                case "validateDatabaseConfig":
                case "createDatabase":
                    DbConfig cfg = bean(p[0]);
                    String db = (String) cfg.a.get("Name");
                    if (db == null)
                        throw new MgtException(21002, "Name");
                    if (dbs.containsKey(db))
                        throw new MgtException(21008, db);
                    return op.equals("createDatabase") ? new Db(cfg).name : true;
                case "getDatabase":
                    Db x = dbs.get(p[0]);
                    return x == null ? null : x.name;
                }
                return super.call(op, p);
            }
        };
    }

    @SuppressWarnings("unchecked")
    <T extends Bean> T bean(Object name) {
        return (T) beans.get(name);
    }

    /** Hosts of the domain by name; none means all of them */
    private List<Bean> hosts(String[] names) throws MgtException {
        if (names == null || names.length == 0)
            return new ArrayList<>(hosts.values());
        List<Bean> l = new ArrayList<>();
        for (String n : names) {
            if (!hosts.containsKey(n))
                throw new MgtException(21057, n);
            l.add(hosts.get(n));
        }
        return l;
    }

    /** A software bundle registered on some hosts of the domain; Path is where it was registered first */
    static class Bundle extends Bean {
        final Map<Bean, String> paths = new LinkedHashMap<>();

        Bundle(Domain d, String path, String name) throws MgtException {
            super(d, "SoftwareBundle");
            a.put("Name", name);
            a.put("Path", path);
        }

        Object get(String n) throws Exception {
            return n.equals("Hosts") ? names(paths.keySet()) : super.get(n);
        }

        /** The path on a host; a new database configuration, or one for the database given */
        Object call(String op, Object[] p) throws Exception {
            if (op.equals("getPath"))
                return paths.get(d.hosts.get(p[0]));
            if (!op.equals("createDatabaseConfig"))
                return super.call(op, p);
            return new DbConfig(this, p.length == 1 ? null : d.<Db>bean(p[0]).cfg).name;
        }
    }

    /** A host with one interface, whose address is the host's name */
    private Bean host(String n) throws MgtException {
        Bean h = new Bean(this, "Host"), i = new Bean(this, "HostInterface");
        i.a.put("Address", n);
        i.a.put("Host", h.name);
        h.a.put("Hostname", n);
        h.a.put("HostInterfaces", new ObjectName[] {i.name});
        h.a.put("Enabled", true);
        h.a.put("Running", n.equals(HOST));
        h.a.put("Ready", n.equals(HOST));
        h.a.put("ReleaseInfo", n.equals(HOST) ? Release.getReleaseInfo() : null);
        return h;
    }
}
