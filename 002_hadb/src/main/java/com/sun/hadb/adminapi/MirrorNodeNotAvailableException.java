/*
 * Exception reporting that a node's mirror is stopped; the node number is appended to the message
 * under the MIRROR_NODE_NOT_AVAILABLE code and kept for getNodeNumber.
 */
package com.sun.hadb.adminapi;

/**
 * Thrown when a node's mirror is not running.
 * 
 * @see Node
 */
public class MirrorNodeNotAvailableException extends AdminApiException {
    public MirrorNodeNotAvailableException(int nodeNumber) {
        super(MIRROR_NODE_NOT_AVAILABLE, 
                "Mirror node is stopped for node : " + nodeNumber);
            this.nodeNumber = nodeNumber;
    }
    
    public int getNodeNumber() {
        return nodeNumber;
    }
    
    private final int nodeNumber;
    
    static final long serialVersionUID = 8919479154349098547L;
}
