package com.sun.hadb.mgt.agent;

/**
 * Based on the On-The-Wire Server Agent protocol numbering (versions start
 * counting from 0)
 */
public final class AgentProtocolVersion {

    /**
     * The protocol number this agent speaks itself. It is separate from the admin protocol numbers
     * accepted below.
     */
    private static final int CLIENT_AGENT_PROTOCOL_VERSION = 3;

    /**
     * The admin protocol numbers accepted from clients. Any number other than 0, 1 or 2 makes
     * supportAdminProtocol return false.
     */
    private static final int[] SUPPORTEDADMINPROTOCOLVERSIONS = {0, 1, 2};

    /**
     * Returns the Server Agent protocol supported by the Server Agent
     */
    public static final int getVersion() {

        return CLIENT_AGENT_PROTOCOL_VERSION;
    }

    /**
     * Checks whether the Server Agent supports an admin protocol number
     *
     * @param adminProtocol
     * @return true if the Server Agent supports the protocol
     */
    public static boolean supportAdminProtocol(int adminProtocol) {

        for (int ver : SUPPORTEDADMINPROTOCOLVERSIONS) {
            if (adminProtocol == ver) {
                return true;
            }
        }
        return false;
    }

    private AgentProtocolVersion() {
    }

}
