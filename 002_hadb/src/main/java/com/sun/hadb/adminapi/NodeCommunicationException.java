package com.sun.hadb.adminapi;

/**
 * Encapsulates an exception which indicates that an administration operation
 * failed because communication between the Management Agent reporting this
 * exception and a Server Node failed.
 * 
 * @see Node
 */
public class NodeCommunicationException extends InternalExecutionException {
    /**
     * The message is always the fixed text. messageDescription is not added to it and is only
     * available through getMessageDescription(). hostName is passed to InternalExecutionException
     * with error code 34.
     */
    public NodeCommunicationException(int physicalNode,
            String messageDescription, String hostName) {
        super(NODE_COMMUNICATION,
                "Failed to communicate with node", hostName);
        this.physicalNode = physicalNode;
        this.messageDescription = messageDescription;
    }

    public NodeCommunicationException(int physicalNode,
            String messageDescription, String hostName, Throwable cause) {
        super(NODE_COMMUNICATION,
                "Failed to communicate with node", hostName, cause);
        this.physicalNode = physicalNode;
        this.messageDescription = messageDescription;
    }

    public int getPhysicalNodeNumber() {
        return physicalNode;
    }

    public String getMessageDescription() {
        return messageDescription;
    }

    private final int physicalNode;
    private final String messageDescription;
    
    static final long serialVersionUID = 7656982060308921913L;
}
