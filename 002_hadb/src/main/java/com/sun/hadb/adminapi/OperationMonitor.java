package com.sun.hadb.adminapi;

/**
 *
 * The OperationMonitor interface, which provides information about operations
 * being executed.
 * 
 */
public interface OperationMonitor {

    /**
     * @return The state of this operation.
     * @exception LostConnectionException If connection is lost to MA.
     * @exception MAException If failed to get information about this operation.
     * The getCause() method of this exception returns underlying system exception.
     */
    public OperationState getOperationState() 
           throws LostConnectionException, MAException;

    /**
     * @return The progress message of this operation.
     * @exception LostConnectionException If connection is lost to MA.
     * @exception MAException If failed to get information about this operation.
     * The getCause() method of this exception returns underlying system exception.
     * @exception NotCurrentOperationException If this operation is no longer 
     *  running at MA.
     */
    public String getProgressMessage() 
           throws LostConnectionException, MAException, NotCurrentOperationException;

    /**
     * @return The OperationMonitor instance that tracks cancellation of this
     * operation.
     * @exception LostConnectionException If connection is lost to MA.
     * @exception MAException If failed to get information about this operation.
     * The getCause() method of this exception returns underlying system exception.
     * @exception NotSupportedException If the operation cannot be cancelled.
     * @exception MANotRunningException If Management Agent is not runnning when this
     *  method was called.
     * @exception NotCurrentOperationException If this operation is no longer 
     *  running at MA.
     * @exception RepositoryNotWritableException If unable to write to management
     * repository ManagementAgentConfig.REPOSITORY_DIR.
     */
    public OperationMonitor cancel()
           throws LostConnectionException, MAException, NotSupportedException, 
                  MANotRunningException, NotCurrentOperationException, 
                  RepositoryNotWritableException;

    /** 
     * Waits until a timeout period for this operation to start executing
     * a next step. This method is useful to track the progress.
     *
     * <p><b>Warning:</b> <i>This method cause the client thread to block until</i>
     * <i>either the operation changes to a new step, or its timeout expires,</i>
     * <i>or the operation finishes.</i>
     * 
     * @param timeout - A timeout in milliseconds for waiting before 
     *        going to a next operation.
     * @return true if operation went to a new status during the timeout, 
     * otherwise false.
     * @exception LostConnectionException If connection is lost to MA.
     * @exception MAException If failed to get information about this operation.
     * The getCause() method of this exception returns underlying system exception.
     * @exception NodeStartFailedException If a node start failed during the operation.
     * @exception UtilityFailedException If a utility failed to run successfully on a remote host.
     * @exception InternalExecutionException If an internal error occured.
     * @exception NotCurrentOperationException If this operation is no longer 
     *  running at MA.
     */
    public boolean waitNewStatus(long timeout)
           throws LostConnectionException, MAException,  NodeStartFailedException, 
                  UtilityFailedException, InternalExecutionException, NotCurrentOperationException;

    /** 
     * Sleeps in the timeout period for this operation to complete.
     *
     * <p><b>Warning:</b> <i>This method cause the client thread to block</i>
     * <i>until the operation finishes.</i>
     * @param progressTimeout - timeout in milliseconds that defines how often
     *                          to check for a new progress after which time a check
     *                          is made if the operation has completed.
     * @return true if the operation completed, false if no new progress was
     * seen within the timeout.
     * @exception LostConnectionException If connection is lost to MA.
     * @exception MAException If failed to get information about this operation.
     * The getCause() method of this exception returns underlying system exception.
     * @exception NodeStartFailedException If a node start failed during the operation.
     * @exception UtilityFailedException If a utility failed to run successfully on a remote host.
     * @exception InternalExecutionException If an internal error occured.
     * @exception NotCurrentOperationException If this operation is no longer 
     *  running at MA.
     */
    public boolean waitUntilCompleted(long progressTimeout)
           throws LostConnectionException, MAException, NodeStartFailedException, 
                  UtilityFailedException, InternalExecutionException, NotCurrentOperationException;

    /**
     * @return The progress estimate of this operation. The progress estimate is
     * a percentage of completion that ranges from 0 to 100.
     * @exception LostConnectionException If connection is lost to MA.
     * @exception MAException If failed to get information about this operation.
     * The getCause() method of this exception returns underlying system exception.
     * @exception NotCurrentOperationException If this operation is no longer 
     *  running at MA.
     */
    public int getProgressEstimate()
           throws LostConnectionException, MAException, NotCurrentOperationException;

    /**
     * @return InternalExecutionException - If exception occured during execution, 
     *  otherwise returns null.
     * @exception NotCurrentOperationException If this operation is no longer 
     *  running at MA.
     * @exception LostConnectionException If connection is lost to MA. 
     * @exception MAException If failed to get information about this operation.
     * The getCause() method of this exception returns underlying system exception.
     */
    public InternalExecutionException getException()
           throws LostConnectionException, MAException, NotCurrentOperationException;
}
