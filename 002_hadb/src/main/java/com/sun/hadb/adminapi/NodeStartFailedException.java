package com.sun.hadb.adminapi;

/**
 * Raised with error code 35. The message is the diagnostics appended to a fixed prefix, e.g.
 * "Failure starting node: disk full".
 */
public class NodeStartFailedException extends InternalExecutionException
{
    static final long serialVersionUID = -1719059777563723845L;
    
    public NodeStartFailedException(int physicalNode, 
				    String diagnosticsData, 
				    String hostName)
    {
 	// A null diagnostics string still builds a message, ending in "null".
 	super(NODE_START_FAILED, 
	      "Failure starting node: "+diagnosticsData, hostName);
 	this.physicalNode = physicalNode;
 	this.diagnosticsData = diagnosticsData;
    }
    
    public NodeStartFailedException(int physicalNode, 
				    String diagnosticsData, 
				    String hostName,
				    Throwable cause)
    {
 	super(NODE_START_FAILED, 
	      "Failure starting node: "+diagnosticsData, hostName, cause);
 	this.physicalNode = physicalNode;
 	this.diagnosticsData = diagnosticsData;
    }

    /**
     * Retrieves the physical node number of the node that
     * failed to start
     * @return the physical node number
     */
    public int getPhysicalNodeNumber() 
    {
	return physicalNode;
    }

    
    /**
     * Retrieves the extra diagnostics data about the
     * node that failed to start.
     * @return the diagnostics data
     */
    public String getDiagnosticsData() 
    {
	return diagnosticsData;
    }

    private final int physicalNode;
    private final String diagnosticsData;
}
