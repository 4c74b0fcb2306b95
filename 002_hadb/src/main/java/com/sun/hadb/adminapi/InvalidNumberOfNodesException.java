package com.sun.hadb.adminapi;

/**
 * A requested operation cannot be carried out because the number of nodes specified is invalid.
 */

public class InvalidNumberOfNodesException
    extends AdminApiException {

    static final long serialVersionUID = 4651038294970299795L;

    private final int totalNumberOfNodes;
    private final int numberOfSpareNodes;

    /**
     * Status code 21. Both counts are kept so the caller can see which pair was rejected. For 5
     * and 1 the message reads "Invalid number of nodes: 5, spare nodes : 1".
     */
    public InvalidNumberOfNodesException(int totalNumberOfNodes, int numberOfSpareNodes) {
        super(INVALID_NUMBER_OF_NODES, "Invalid number of nodes: " +
               totalNumberOfNodes + ", spare nodes : " + numberOfSpareNodes);
        this.totalNumberOfNodes = totalNumberOfNodes;
        this.numberOfSpareNodes = numberOfSpareNodes;
    }

    /**
     * Gets the number of database nodes that caused thie exception.
     * @return an <code>int</code> representing the number of database nodes
     */
    public int getNumberOfNodes() {
        return totalNumberOfNodes;
    }

    /**
     * Gets the number of spare nodes that caused this exception.
     *
     * @return an <code>int</code> representing the number of spare database nodes
     */
    public int getNumberOfSpareNodes() {
        return numberOfSpareNodes;
    }

}
