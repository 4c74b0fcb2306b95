package stub.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.hadb.adminapi.AttributeIsStaticException;
import com.sun.hadb.adminapi.AuthenticationFailedException;
import com.sun.hadb.adminapi.BundleAlreadyRegisteredException;
import com.sun.hadb.adminapi.BundleLocation;
import com.sun.hadb.adminapi.BundleNotRegisteredAtHostException;
import com.sun.hadb.adminapi.DataDevice;
import com.sun.hadb.adminapi.Database;
import com.sun.hadb.adminapi.DatabaseConfig;
import com.sun.hadb.adminapi.DatabaseDeletedException;
import com.sun.hadb.adminapi.DatabaseNameInUseException;
import com.sun.hadb.adminapi.DomainExistsException;
import com.sun.hadb.adminapi.DomainMember;
import com.sun.hadb.adminapi.HostInterfaceNotRegisteredException;
import com.sun.hadb.adminapi.InternalExecutionException;
import com.sun.hadb.adminapi.InvalidConfigurationAttributeKeyException;
import com.sun.hadb.adminapi.InvalidConfigurationAttributeTypeException;
import com.sun.hadb.adminapi.InvalidConfigurationAttributeValueException;
import com.sun.hadb.adminapi.InvalidDatabaseStateException;
import com.sun.hadb.adminapi.InvalidDeviceNumberException;
import com.sun.hadb.adminapi.InvalidNodeStateException;
import com.sun.hadb.adminapi.InvalidNumberOfNodesException;
import com.sun.hadb.adminapi.InvalidUrlException;
import com.sun.hadb.adminapi.LostConnectionException;
import com.sun.hadb.adminapi.MAConnection;
import com.sun.hadb.adminapi.MAConnectionFactory;
import com.sun.hadb.adminapi.MAIsRunningException;
import com.sun.hadb.adminapi.MAUnreachableException;
import com.sun.hadb.adminapi.ManagementDomain;
import com.sun.hadb.adminapi.MemberAlreadyDisabledException;
import com.sun.hadb.adminapi.MemberHasDatabaseException;
import com.sun.hadb.adminapi.MemberNotInThisDomainException;
import com.sun.hadb.adminapi.NoAgentsReachedException;
import com.sun.hadb.adminapi.Node;
import com.sun.hadb.adminapi.NodeConfig;
import com.sun.hadb.adminapi.NotSupportedException;
import com.sun.hadb.adminapi.OperationMonitor;
import com.sun.hadb.adminapi.OperationState;
import com.sun.hadb.adminapi.SoftwareBundle;
import com.sun.hadb.dbstate.DbState;
import com.sun.hadb.mgt.DatabaseState;
import com.sun.hadb.mgt.MgtException;
import com.sun.hadb.mgt.NodeRole;
import com.sun.hadb.mgt.NodeState;
import com.sun.hadb.mgt.Release;

/** The jobs of com.sun.hadb.adminapi against the agent stand-in, each on a domain of its own */
class AdminApiTest {
    static final InetAddress LO = InetAddress.getLoopbackAddress();
    Agent agent;
    String url;
    MAConnection c;
    ManagementDomain domain;

    @BeforeEach
    void start() throws Exception {
        agent = new Agent(0, null);
        url = "127.0.0.1:" + agent.getPort();
        c = MAConnectionFactory.connect(url, "admin", "pw");
        domain = c.createDomain("pw", LO);
    }

    @AfterEach
    void stop() {
        c.close();
        agent.stop();
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, LO)) {
            return s.getLocalPort();
        }
    }

    /** Adds a host without an agent, which adminapi cannot probe, through mgt.api */
    void addOtherHost() throws Exception {
        com.sun.hadb.mgt.api.MAConnection m = com.sun.hadb.mgt.api.MAConnection.connect(url, AgentTest.user("pw"));
        m.getDomain().defineDomain(new String[] {"127.0.0.3"}, null);
        m.close();
    }

    DomainMember member(String host) throws Exception {
        return domain.getDomainMembers().stream().filter(m -> m.getHostName().equals(host)).findFirst().get();
    }

    static String locations(SoftwareBundle b) {
        return b.getLocations().stream().map(l -> l.getDomainMember().getHostName() + ":" + l.getPath())
            .collect(Collectors.joining(" "));
    }

    static void done(OperationMonitor m) throws Exception {
        assertTrue(m.waitUntilCompleted(1000));
    }

    @Test
    void connects() throws Exception {
        // a host list: the host without an agent is passed over
        MAConnection other = MAConnectionFactory.connect("127.0.0.2,127.0.0.1:" + agent.getPort(), "admin", "pw");
        assertEquals("127.0.0.1 " + Release.getReleaseInfo(), other.getHostName() + " " + other.getReleaseInfo());
        other.close();
        assertThrows(LostConnectionException.class, other::getDomain);
        assertThrows(AuthenticationFailedException.class, () -> MAConnectionFactory.connect(url, "admin", "PW"));
        assertThrows(InvalidUrlException.class, () -> MAConnectionFactory.connect("127.0.0.1", "admin", "pw"));
        assertThrows(NoAgentsReachedException.class, () -> MAConnectionFactory.connect("127.0.0.1:" + freePort(), "admin", "pw"));
    }

    @Test
    void keepsTheDomain() throws Exception {
        assertThrows(DomainExistsException.class, () -> c.createDomain("pw", LO));
        addOtherHost();
        DomainMember other = member("127.0.0.3");
        assertEquals("true false", member("127.0.0.1").isRunning() + " " + other.isRunning());
        assertEquals("true false false true", domain.isReady() + " " + domain.isReady("127.0.0.3") + " "
            + domain.hasMajority() + " " + domain.verifyRepository());
        c.disableMembers(InetAddress.getByName("127.0.0.3"));
        assertFalse(member("127.0.0.3").isEnabled());
        assertThrows(MemberAlreadyDisabledException.class, () -> c.disableMembers(InetAddress.getByName("127.0.0.3")));
        assertThrows(MAIsRunningException.class, () -> c.disableMembers(LO));
        // named, so that the exception's host name needs no lookup
        InetAddress none = InetAddress.getByAddress("none", new byte[] {127, 0, 0, 2});
        assertThrows(MAUnreachableException.class, () -> domain.addMembers(none));
        other.remove();
        assertThrows(MemberNotInThisDomainException.class, other::remove);
        assertThrows(MemberNotInThisDomainException.class, () -> domain.recoverMembers(new String[] {"127.0.0.3"}));
        domain.recoverMembers(new String[] {"127.0.0.1"});
        assertTrue(domain.hasMajority());

        domain.setPassword("new");
        assertThrows(AuthenticationFailedException.class, () -> MAConnectionFactory.connect(url, "admin", "pw"));
        MAConnectionFactory.connect(url, "admin", "new").close();
        domain.delete();
        assertNull(c.getDomain());
        // an agent in no domain passes the probe
        domain.addMembers(LO);
        assertEquals("127.0.0.1", member("127.0.0.1").getHostName());
    }

    @Test
    void keepsMembersWithDatabases() throws Exception {
        AdminExample.createDatabase(domain, "db");
        assertThrows(MemberHasDatabaseException.class, () -> member("127.0.0.1").remove());
        assertThrows(MemberHasDatabaseException.class, domain::delete);
        assertEquals("127.0.0.1", member("127.0.0.1").getHostName());
    }

    @Test
    void fetchesTheAgentLog(@TempDir Path dir) throws Exception {
        c.logMessage("first");
        c.logMessage("x".repeat(5000)); // the log takes two chunks
        c.getMALogFile(dir.toString());
        Path file = dir.resolve("127.0.0.1_ma.log");
        String log = Files.readString(file);
        assertTrue(log.matches("(?s).* first\n.* x{5000}\n"), log);
        Files.delete(file);
        c.getMALogFile(dir.toString(), freePort());
        assertEquals(log, Files.readString(file));
    }

    @Test
    void registersBundles() throws Exception {
        addOtherHost();
        DomainMember me = member("127.0.0.1"), other = member("127.0.0.3");
        domain.registerSoftwareBundle("b1", "/opt/b1");
        SoftwareBundle b2 = domain.registerSoftwareBundle("b2", new TreeSet<>(Set.of(
            BundleLocation.createLocation(me, "/opt/b2"), BundleLocation.createLocation(other, "/usr/b2"))));
        assertEquals("127.0.0.1:/opt/b2 127.0.0.3:/usr/b2", locations(domain.getSoftwareBundle("b2")));
        assertEquals("[b1, b2] b1", domain.getSoftwareBundles().stream().map(SoftwareBundle::getName).toList()
            + " " + domain.getDefaultSoftwareBundle().getName());
        assertThrows(BundleAlreadyRegisteredException.class, () -> domain.registerSoftwareBundle("b1", "/opt/b1"));
        b2.unregisterSoftwareBundle(other);
        assertEquals("127.0.0.1:/opt/b2", locations(domain.getSoftwareBundle("b2")));
        assertThrows(BundleNotRegisteredAtHostException.class, () -> b2.unregisterSoftwareBundle(other));
        domain.getSoftwareBundle("b1").unregisterSoftwareBundle();
        assertNull(domain.getSoftwareBundle("b1"));
        assertEquals("m", b2.createDatabaseModel("m").getDatabaseName());
    }

    @Test
    void dropsTheBundleLocationsOfAMemberThatLeaves() throws Exception {
        addOtherHost();
        domain.registerSoftwareBundle("b2", new TreeSet<>(Set.of(BundleLocation.createLocation(member("127.0.0.1"), "/opt/b2"),
            BundleLocation.createLocation(member("127.0.0.3"), "/usr/b2"))));
        member("127.0.0.3").remove();
        assertEquals("127.0.0.1:/opt/b2", locations(domain.getSoftwareBundles().iterator().next()));
    }

    @Test
    void buildsAModel() throws Exception {
        DatabaseConfig m = AdminExample.model(domain, "db");
        assertEquals(4, m.getNodeConfigs().size());
        assertThrows(HostInterfaceNotRegisteredException.class, () -> m.addNode(InetAddress.getByName("10.9.9.9")));
        m.setAttributeValue("TakeoverTime", 30);
        assertEquals(30, m.getAttributeValue("takeovertime"));
        m.validate();
        m.addNode(LO);
        assertThrows(InvalidNumberOfNodesException.class, m::validate);
    }

    @Test
    void checksAttributes() throws Exception {
        DatabaseConfig m = AdminExample.model(domain, "db");
        assertEquals("Portbase", m.getMetadata("portbase").getName());
        assertThrows(InvalidConfigurationAttributeKeyException.class, () -> m.setAttributeValue("NoSuchKey", 1));
        // type
        assertThrows(InvalidConfigurationAttributeTypeException.class, () -> m.setAttributeValue("NumberOfLocks", "many"));
        assertThrows(InvalidConfigurationAttributeTypeException.class, () -> m.setAttributeValue("CoreFile", 1));
        assertThrows(InvalidConfigurationAttributeValueException.class, () -> m.setAttributeValue("CoreFile", "yes"));
        m.setAttributeValue("CoreFile", "TRUE");
        // range
        assertThrows(InvalidConfigurationAttributeValueException.class, () -> m.setAttributeValue("Portbase", 9999));
        m.setAttributeValue("Portbase", "10000");
        // legal values, in any case
        assertThrows(InvalidConfigurationAttributeValueException.class, () -> m.setAttributeValue("SyslogLevel", "loud"));
        m.setAttributeValue("SyslogLevel", "Info");
        // bytes, with K or M
        assertEquals(209715200L, m.getAttributeValue("DataBufferPoolSize"));
        m.setAttributeValue("DataBufferPoolSize", "65536K");
        assertEquals(67108864L, m.getAttributeValue("DataBufferPoolSize"));
        m.setAttributeValue("LogbufferSize", "64M");
        assertThrows(InvalidConfigurationAttributeTypeException.class, () -> m.setAttributeValue("LogbufferSize", "64m"));
        assertThrows(InvalidConfigurationAttributeValueException.class, () -> m.setAttributeValue("LogbufferSize", "1M"));
        assertEquals("true 10000 info", m.getAttributeValue("CoreFile") + " " + m.getAttributeValue("Portbase")
            + " " + m.getAttributeValue("SyslogLevel"));
        // special attributes
        for (Object[] bad : new Object[][] {{"NumberOfSpares", 1}, {"NumberOfSpares", -2}, {"NumberOfDataDevices", 0}, {"NumberOfDataDevices", 9}})
            assertThrows(InvalidConfigurationAttributeValueException.class, () -> m.setAttributeValue((String) bad[0], bad[1]));
        m.setAttributeValue("NumberOfSpares", 2);
        m.setAttributeValue("NumberOfDataDevices", "8");
        m.setAttributeValue("DevicePath", "/data");
        NodeConfig n0 = m.getNodeConfigs().get(0);
        assertEquals("/data", n0.getAttributeValue("DataDevice7Path"));
        n0.setAttributeValue("DataDevice7Path", "/disk7");
        done(domain.createDatabase(m));

        Database db = domain.getDatabase("db");
        List<Node> nodes = db.getNodes();
        assertEquals("active spare", nodes.get(1).getNodeRole() + " " + nodes.get(3).getNodeRole());
        List<DataDevice> d = nodes.get(0).getDataDevices();
        assertEquals("8 /data /disk7 /data", d.size() + " " + d.get(0).getDevicePath() + " " + d.get(7).getDevicePath() + " "
            + nodes.get(0).getRelAlgDevice().getDevicePath());
        DatabaseConfig cfg = db.getDatabaseConfig();
        assertEquals("67108864 true 10000 info 2", cfg.getAttributeValue("DataBufferPoolSize") + " " + cfg.getAttributeValue("CoreFile")
            + " " + cfg.getAttributeValue("Portbase") + " " + cfg.getAttributeValue("SyslogLevel") + " " + cfg.getAttributeValue("NumberOfSpares"));
    }

    @Test
    void givesTheDatabasesPaths() throws Exception {
        DatabaseConfig m = AdminExample.model(domain, "db");
        m.setAttributeValue("DevicePath", "/srv/ledger/dev");
        m.setAttributeValue("HistoryPath", "/srv/ledger/hist");
        done(domain.createDatabase(m));
        DatabaseConfig cfg = domain.getDatabase("db").getDatabaseConfig();
        assertEquals("/srv/ledger/dev /srv/ledger/hist", cfg.getAttributeValue("DevicePath") + " " + cfg.getAttributeValue("HistoryPath"));
    }

    @Test
    void putsTheNodesOnTheModelsPortBase() throws Exception {
        DatabaseConfig m = AdminExample.model(domain, "db");
        m.setAttributeValue("Portbase", 12000);
        done(domain.createDatabase(m));
        String url = domain.getDatabase("db").getJdbcUrl();
        assertTrue(url.matches("jdbc:sun:hadb:(127\\.0\\.0\\.1:12003,){3}127\\.0\\.0\\.1:12003"), url);
    }

    @Test
    void initializesWithSpares() throws Exception {
        DatabaseConfig m = AdminExample.model(domain, "db");
        m.addNode(LO);
        m.addNode(LO);
        done(domain.createDatabase(m));
        Database db = domain.getDatabase("db");
        done(db.stop());
        done(db.initialize(false, 2));
        StringBuilder s = new StringBuilder();
        for (Node n : db.getNodes())
            s.append(n.getNodeRole() + " ");
        assertEquals("active active active active spare spare HAFaultTolerant", s + "" + db.getDatabaseState());
    }

    @Test
    void createsDatabases() throws Exception {
        OperationMonitor m = domain.createDatabase(AdminExample.model(domain, "one"));
        done(m);
        assertEquals(OperationState.completed, m.getOperationState());
        done(domain.createDatabase(AdminExample.model(domain, "two")));
        assertEquals("[one, two]", domain.getDatabases().stream().map(Database::getDatabaseName).toList().toString());
        assertEquals(DatabaseState.faultTolerant, domain.getDatabase("one").getDatabaseState());
        assertNull(domain.getDatabase("three"));
        assertEquals(40, new DbState(url, "two", "pw").getState());
        assertThrows(DatabaseNameInUseException.class, () -> domain.createDatabase(AdminExample.model(domain, "one")));
    }

    @Test
    void runsADatabase(@TempDir Path dir) throws Exception {
        Database db = AdminExample.createDatabase(domain, "db");
        assertTrue(db.getJdbcUrl().matches("jdbc:sun:hadb:(127\\.0\\.0\\.1:15203,){3}127\\.0\\.0\\.1:15203"), db.getJdbcUrl());
        assertThrows(InvalidDatabaseStateException.class, () -> db.initialize(false));
        done(db.stop());
        assertEquals(DatabaseState.stopped, db.getDatabaseState());
        done(db.start());
        done(db.stop());
        done(db.initialize(false));
        done(db.restart());
        assertEquals(DatabaseState.faultTolerant, db.getDatabaseState());

        DatabaseConfig cfg = db.getDatabaseConfig();
        cfg.setAttributeValue("TakeoverTime", 20);
        done(db.reconfigureDatabase(cfg));
        assertEquals(20, db.getDatabaseConfig().getAttributeValue("TakeoverTime"));
        DatabaseConfig fixed = db.getDatabaseConfig();
        fixed.setAttributeValue("Portbase", 20000);
        assertThrows(AttributeIsStaticException.class, () -> db.reconfigureDatabase(fixed));
        done(db.upgradeDatabase(domain.registerSoftwareBundle("b2", "/opt/b2")));
        assertEquals("b2", db.getSoftwareBundle().getName());

        done(db.rotateHistoryFiles());
        assertEquals("Rotating the history files of database db", db.getCurrentOperationMonitor().getProgressMessage());
        db.getHistoryFiles(dir.toString());
        assertEquals(4, dir.toFile().list().length);
        assertTrue(Files.readString(dir.resolve("db.out.3")).contains("rollingRestart"));
        done(db.clearHistoryFiles());
        done(db.stop());
        done(db.delete());
        assertThrows(DatabaseDeletedException.class, db::getDatabaseState);
        assertNull(domain.getDatabase("db"));
    }

    @Test
    void runsNodes() throws Exception {
        List<Node> nodes = AdminExample.createDatabase(domain, "db").getNodes();
        StringBuilder s = new StringBuilder();
        for (Node n : nodes)
            s.append(n.getPhysicalNumber() + " " + n.getLogicalNumber() + " " + n.getMirrorNode().getPhysicalNumber() + " "
                + n.getDruNumber() + " " + n.getNodeRole() + " " + n.getNodeState() + " " + n.getInterfaces() + ", ");
        assertEquals("0 0 1 0 active running [/127.0.0.1], 1 1 0 1 active running [/127.0.0.1], "
            + "2 2 3 0 active running [/127.0.0.1], 3 3 2 1 active running [/127.0.0.1], ", s.toString());
        Node n = nodes.get(1);
        assertEquals("25600 50331648 50000", n.getDataBufferInfo().getNumberOfBuffers() + " "
            + n.getTupleLogInfo().getLogSize() + " " + n.getLockInformation().getNumberOfLocks());
        assertEquals(1536, n.getInternalLogBufferInfo().getNumberOfBuffers());
        DataDevice d = n.getDataDevice(0);
        assertEquals("data0 1024 65536 0 relalg 128 nilog 768 noman", d.getDeviceName() + " " + d.getSize() + " "
            + d.getFreeBlocks() + " " + d.getDeviceNumber() + " " + n.getRelAlgDevice().getDeviceName() + " "
            + n.getRelAlgDevice().getSize() + " " + n.getNodeInternalLogDevice().getDeviceName() + " "
            + n.getNodeInternalLogDevice().getTotalBlocks() + " " + n.getNomanDevice().getDeviceName());
        assertThrows(InvalidDeviceNumberException.class, () -> n.getDataDevice(1));

        done(n.stop(true));
        assertEquals("stopped 1 0", n.getNodeState() + " " + n.getLogicalNumber() + " " + n.getMirrorNode().getPhysicalNumber());
        assertThrows(InvalidNodeStateException.class, n::getDataBufferInfo);
        done(n.start());
        done(n.restart());
        done(n.stop(false));
        done(n.initialize());
        assertEquals(NodeState.running, n.getNodeState());
        assertEquals(NodeRole.active, n.getNodeRole());
    }

    @Test
    void monitorsOperations() throws Exception {
        Node n = AdminExample.createDatabase(domain, "db").getNodes().get(0);
        OperationMonitor m = n.stop(true);
        assertTrue(m.waitNewStatus(1000));
        assertEquals("completed 100 Stopping node 0 null", m.getOperationState() + " " + m.getProgressEstimate() + " "
            + m.getProgressMessage() + " " + m.getException());
        assertTrue(m.waitUntilCompleted(1000));
        assertThrows(NotSupportedException.class, m::cancel);
        OperationMonitor refused = n.restart(); // a stopped node does not restart
        assertEquals(OperationState.failed, refused.getOperationState());
        assertEquals(21037, ((MgtException) refused.getException().getCause()).getErrorCode());
        assertThrows(InternalExecutionException.class, () -> refused.waitUntilCompleted(1000));
    }
}
