package com.sun.hadb.adminapi;

import com.sun.hadb.mgt.NodeState;

/**
 * A requested operation cannot be carried out in the node's current state.
 */

public class InvalidNodeStateException
    extends AdminApiException {

    /**
     * The state of the node when the exception occured.
     */
    private final NodeState nodeState;

    static final long serialVersionUID = 1700382368028824710L;

    /**
     * Status code 20. A null state prints as "null" in the message.
     */
    public InvalidNodeStateException(NodeState nodeState) {
        super(INVALID_NODE_STATE, "Invalid nodestate: " + nodeState);
        this.nodeState = nodeState;
    }

    public InvalidNodeStateException(NodeState nodeState, Throwable cause) {
        super(INVALID_NODE_STATE, "Invalid nodestate: " + nodeState, cause);
        this.nodeState = nodeState;
    }

    /**
     * Gets the node state that caused the exception.
     *
     * @return a <code>NodeState</code> object of the current node state.
     */
    public NodeState getNodeState() {
        return nodeState;
    }

}
