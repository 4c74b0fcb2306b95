/*
 * An example of the management API (com.sun.hadb.mgt.api) against the management agent stand-in:
 * registers a software bundle, creates and starts a database of four active nodes and a spare on
 * 127.0.0.1, and lists its nodes.
 *
 *   java -cp 'stubs/agent/target/test-classes:stubs/agent/target/lib/*' stub.agent.Example 127.0.0.1:<port> <password> <dbname>
 */
package stub.agent;

import com.sun.hadb.mgt.AdminUser;
import com.sun.hadb.mgt.MgtException;
import com.sun.hadb.mgt.api.Database;
import com.sun.hadb.mgt.api.DatabaseConfig;
import com.sun.hadb.mgt.api.MAConnection;
import com.sun.hadb.mgt.api.ManagementDomain;
import com.sun.hadb.mgt.api.Node;
import com.sun.hadb.mgt.api.NodeConfig;
import com.sun.hadb.mgt.api.SoftwareBundle;

public class Example {
    public static void main(String[] args) throws MgtException {
        AdminUser user = new AdminUser("admin");
        user.setPassword(args[1]);
        Database db = createDatabase(MAConnection.connect(args[0], user).getDomain(), args[2]);
        for (Node n : db.getNodes())
            System.out.println("node " + n.getPhysicalNumber() + " on " + n.getHostName() + ": " + n.getRole() + ", "
                + n.getState() + ", mirror " + n.getMirrorNumber());
        System.out.println("database " + args[2] + ": " + db.getState());
    }

    static Database createDatabase(ManagementDomain domain, String name) throws MgtException {
        SoftwareBundle bundle = domain.getSoftwareBundle("b1");
        if (bundle == null)
            bundle = domain.registerSoftwareBundle("/opt/b1", "b1", null);
        DatabaseConfig cfg = bundle.createDatabaseConfig();
        cfg.setDatabaseName(name);
        for (int i = 0; i < 5; i++) {
            NodeConfig node = cfg.createNodeConfig("127.0.0.1");
            node.setSpare(i == 4);
            cfg.addNode(node);
        }
        return domain.createAndInitializeDatabase(cfg);
    }
}
