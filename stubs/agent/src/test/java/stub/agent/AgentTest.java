package stub.agent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import com.sun.hadb.dbstate.DbState;
import com.sun.hadb.mgt.AdminUser;
import com.sun.hadb.mgt.DatabaseState;
import com.sun.hadb.mgt.MgtException;
import com.sun.hadb.mgt.api.Database;
import com.sun.hadb.mgt.api.DatabaseConfig;
import com.sun.hadb.mgt.api.Device;
import com.sun.hadb.mgt.api.Host;
import com.sun.hadb.mgt.api.MAConnection;
import com.sun.hadb.mgt.api.ManagementDomain;
import com.sun.hadb.mgt.api.Node;
import com.sun.hadb.mgt.api.SoftwareBundle;

/** The jobs of com.sun.hadb.mgt.api, DbState, VerifyDomain and MAStopper against the agent stand-in */
class AgentTest {
    static Agent agent;
    static String url;

    @BeforeAll
    static void start() throws Exception {
        agent = new Agent(0, "Secret");
        url = "127.0.0.1:" + agent.getPort();
    }

    @AfterAll
    static void stop() {
        agent.stop();
    }

    static AdminUser user(String password) {
        AdminUser u = new AdminUser("admin");
        u.setPassword(password);
        u.useAdminPassword(password != null);
        return u;
    }

    static int code(Executable e) {
        return assertThrows(MgtException.class, e).getErrorCode();
    }

    /** Runs a program's main in a JVM of its own; gives its exit status and output */
    static String run(String main, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), main));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        if (!p.waitFor(30, TimeUnit.SECONDS))
            p.destroyForcibly();
        return p.waitFor() + " " + new String(p.getInputStream().readAllBytes());
    }

    @Test
    void connectsWithTheAdminPasswordOnly() throws Exception {
        assertEquals(21079, code(() -> MAConnection.connect(url, user("secret"))));
        assertEquals(21081, code(() -> MAConnection.connect(url, user(null))));
        MAConnection c = MAConnection.connect(url, user("Secret"));
        c.setConsoleHandlerLevel("FINE");
        c.setFileHandlerLevel("WARNING");
        assertEquals("FINE WARNING", c.getConsoleHandlerLevel() + " " + c.getFileHandlerLevel());
        c.logMessage("a line for the agent's log");
        assertTrue(c.verifyDomain().isConsistent());
        c.updateUser(user("Other"));
        assertEquals(21079, code(() -> MAConnection.connect(url, user("Secret"))));
        MAConnection.connect(url, user("Other")).updateUser(user("Secret"));
    }

    @Test
    void keepsHostsAndBundles() throws Exception {
        ManagementDomain domain = MAConnection.connect(url, user("Secret")).getDomain();
        Host[] hosts = domain.getHosts();
        assertEquals("127.0.0.1 [127.0.0.1] true", hosts[0].getHostname() + " "
            + Arrays.toString(hosts[0].getInterfaces()) + " " + hosts[0].isEnabled());
        SoftwareBundle b = domain.registerSoftwareBundle("/opt/b2", "b2", null);
        assertEquals("b2 /opt/b2 [127.0.0.1]", b.getName() + " " + b.getLocation() + " " + Arrays.toString(b.getHostNames()));
        assertTrue(List.of(domain.listSoftwareBundleNames()).contains("b2"));
        assertEquals(21058, code(() -> domain.registerSoftwareBundle("/opt/b2", "b2", null)));
        domain.unregisterSoftwareBundle("b2", null);
        assertFalse(List.of(MAConnection.connect(url, user("Secret")).getDomain().listSoftwareBundleNames()).contains("b2"));
    }

    @Test
    void runsADatabase(@TempDir File dir) throws Exception {
        Database db = Example.createDatabase(MAConnection.connect(url, user("Secret")).getDomain(), "life");
        Node[] n = db.getNodes();
        StringBuilder s = new StringBuilder();
        for (Node x : n)
            s.append(x.getRole() + " " + x.getState() + " " + x.getMirrorNumber() + ", ");
        assertEquals("active running 1, active running 0, active running 3, active running 2, spare running -1, ", s.toString());
        n[0].stop();
        // a stopped node's mirror comes from the database's node status
        assertEquals("stopped 1", n[0].getState() + " " + n[0].getMirrorNumber());
        db.shutdown();
        db.startDatabase();
        assertEquals(21047, code(db::startDatabase));
        assertEquals(DatabaseState.haFaultTolerant, db.getState());

        DatabaseConfig cfg = db.cloneConfiguration();
        cfg.setTakeoverTime(20);
        cfg.setDataDeviceSize(4096);
        assertEquals(4096, cfg.getNodeConfig()[1].getDataDevices()[0].getSize());
        db.reConfigure(cfg);
        Device d = n[1].getDataDevice(0);
        assertEquals("20 1 data0 4096", db.getTakeoverTime() + " " + n[1].getConfigVersion() + " " + d.getName() + " " + d.getSize());
        assertEquals(4, n[1].getAllDevices().size());

        db.gatherHistoryFiles("life", dir.getPath());
        assertTrue(Files.readString(dir.toPath().resolve("life.out.0")).contains("stop\n"));
        assertEquals(5, dir.list().length);
        assertEquals(21028, code(() -> db.gatherHistoryFiles("life", dir + "/missing")));
    }

    @Test
    void nodesTakeBackupServiceAndConfigVariables() throws Exception {
        ManagementDomain domain = MAConnection.connect(url, user("Secret")).getDomain();
        Node n = Example.createDatabase(domain, "vars").getNodes()[1];
        n.addBackupService("/backup/vars");
        n.setConfigVariables(Map.of("Trace", 3, "Mode", "x"));
        n.setConfigVariables(Map.of("Trace", 4));
        assertEquals("{Mode=x, Trace=4}", new TreeMap<>(n.getConfigVariables()).toString());
        n.removeBackupService();
        // the host-aware createNodeConfig gives a new node the configuration's data devices
        DatabaseConfig cfg = domain.getSoftwareBundle("b1").createDatabaseConfig();
        cfg.setNumberOfDataDevices(3);
        assertEquals(3, cfg.createNodeConfig("127.0.0.1").getDataDevices().length);
    }

    @Test
    void dbStateFollowsTheDatabase() throws Exception {
        Node[] n = Example.createDatabase(MAConnection.connect(url, user("Secret")).getDomain(), "polled").getNodes();
        DbState state = new DbState(url, "polled", "Secret");
        assertEquals(50, state.getState());
        n[4].stop();
        assertEquals(40, state.getState());
        n[0].stop();
        assertEquals(30, state.getState());
        n[1].stop();
        assertEquals(20, state.getState());
        MAConnection.connect(url, user("Secret")).getDomain().getDatabase("polled").shutdown();
        assertEquals(10, state.getState());
        assertEquals(-40, new DbState(url, "missing", "Secret").getState());
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        assertEquals(-20, new DbState("127.0.0.1:" + port, "polled", "Secret").getState());
    }

    @Test
    void verifyDomainChecksTheRepository(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("password");
        Files.writeString(file, "HADBM_AdminPassword=Secret\n");
        String out = run("com.sun.hadb.mgt.api.VerifyDomain", "-v", "-W", file.toString(), url);
        assertTrue(out.matches("0 127\\.0\\.0\\.1:\\w+\nRepository consistent\n"), out);
        out = run("com.sun.hadb.mgt.api.VerifyDomain", "-w", "secret", url);
        assertTrue(out.startsWith("1 HADB-E-21079"), out);
        Files.writeString(file, "HADBM_RepositoryPassword=other\nHADBM_AdminPassword=Secret\n");
        out = run("com.sun.hadb.mgt.api.VerifyDomain", "-W", file.toString(), url);
        assertTrue(out.startsWith("0 ") && out.endsWith("Repository consistent\n"), out);
    }

    @Test
    void maStopperStopsTheAgent() throws Exception {
        Agent other = new Agent(0, "pw");
        assertTrue(run("com.sun.hadb.mgt.api.MAStopper", "-w").startsWith("0 Usage:"));
        assertEquals("0 ", run("com.sun.hadb.mgt.api.MAStopper", "-w", "pw", "127.0.0.1:" + other.getPort()));
        assertTrue(other.stopped.await(10, TimeUnit.SECONDS));
    }
}
