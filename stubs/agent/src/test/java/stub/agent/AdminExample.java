/*
 * An example of the admin API (com.sun.hadb.adminapi) against the management agent stand-in started
 * without a password: creates a domain of 127.0.0.1 with the password given, registers a software
 * bundle, creates and starts a database of four nodes there, and prints its state and nodes.
 *
 *   java -cp 'stubs/agent/target/test-classes:stubs/agent/target/lib/*' stub.agent.AdminExample 127.0.0.1:<port> <password> <dbname>
 */
package stub.agent;

import java.net.InetAddress;

import com.sun.hadb.adminapi.Database;
import com.sun.hadb.adminapi.DatabaseConfig;
import com.sun.hadb.adminapi.HADBException;
import com.sun.hadb.adminapi.MAConnection;
import com.sun.hadb.adminapi.MAConnectionFactory;
import com.sun.hadb.adminapi.ManagementDomain;
import com.sun.hadb.adminapi.Node;
import com.sun.hadb.adminapi.SoftwareBundle;

public class AdminExample {
    public static void main(String[] args) throws Exception {
        MAConnection c = MAConnectionFactory.connect(args[0], "admin", args[1]);
        ManagementDomain domain = c.getDomain();
        if (domain == null)
            domain = c.createDomain(args[1], InetAddress.getLoopbackAddress());
        Database db = createDatabase(domain, args[2]);
        System.out.println("database " + db.getDatabaseName() + ": " + db.getDatabaseState() + ", " + db.getJdbcUrl());
        for (Node n : db.getNodes())
            System.out.println("node " + n.getPhysicalNumber() + " on " + n.getDomainMember().getHostName() + ": "
                + n.getNodeRole() + ", " + n.getNodeState() + ", mirror " + n.getMirrorNode().getPhysicalNumber());
        c.close();
    }

    static Database createDatabase(ManagementDomain domain, String name) throws HADBException {
        domain.createDatabase(model(domain, name)).waitUntilCompleted(10000);
        return domain.getDatabase(name);
    }

    /** A model of four nodes on 127.0.0.1, of the bundle b1 */
    static DatabaseConfig model(ManagementDomain domain, String name) throws HADBException {
        SoftwareBundle bundle = domain.getSoftwareBundle("b1");
        if (bundle == null)
            bundle = domain.registerSoftwareBundle("b1", "/opt/b1");
        DatabaseConfig cfg = bundle.createDatabaseModel(name);
        for (int i = 0; i < 4; i++)
            cfg.addNode(InetAddress.getLoopbackAddress());
        return cfg;
    }
}
