/*
 * Stand-in for the management agent: serves the MBeans of a management domain kept in memory over a
 * JMXMP connector server on 127.0.0.1 only. It starts no processes.
 *
 *   java -cp 'stubs/agent/target/*:stubs/agent/target/lib/*' stub.agent.Agent <port> [admin password]
 */
package stub.agent;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

public class Agent {
    private final JMXConnectorServer server;
    final CountDownLatch stopped = new CountDownLatch(1);

    /** Starts the agent on the port (0: a free one), with the admin password or none */
    public Agent(int port, String password) throws Exception {
        server = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL("jmxmp", Domain.HOST, port),
            Map.of("jmx.remote.server.address.wildcard", "false"), new Domain(password, this::stop).mbs);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        try {
            server.stop();
        } catch (IOException e) {
        }
        stopped.countDown();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: Agent <port> [admin password]");
            System.exit(1);
        }
        Agent agent = new Agent(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("Management agent stand-in listening on " + Domain.HOST + ":" + agent.getPort());
        agent.stopped.await();
        System.out.println("Management agent stand-in stopped");
    }
}
