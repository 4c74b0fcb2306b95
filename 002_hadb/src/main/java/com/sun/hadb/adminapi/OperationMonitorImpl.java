package com.sun.hadb.adminapi;

import com.sun.hadb.mgt.LocalizableMessage;
import com.sun.hadb.mgt.MgtException;

import java.util.ResourceBundle;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * OperationMonitor implementation.
 */
class  OperationMonitorImpl implements OperationMonitor
{
    /** 
     * Gets current status of this operation.
     */
    public OperationState getOperationState()
           throws LostConnectionException, MAException
    {
        // Starts as active and stays so only while the agent reports Active and no error is
        // recorded. An operation that is no longer active is failed if it holds an error, else
        // completed.
        OperationState state = OperationState.active;
        try {
            boolean isActive = ((Boolean) AdminApiServer.getAttribute(
                                    serverConnection, 
                                    operationmonitorObjectName,
                                    "Active")).booleanValue();
            if (isActive) {
                // getException can throw NotCurrentOperationException when the monitor has
                // vanished. The last catch turns that into obsolete.
                if (this.getException() != null) {
                    state = OperationState.failed;
                }
            }
            else {
                state = (this.getException() != null) ? OperationState.failed
                                                      : OperationState.completed;
            }
        } catch (MgtException mgte) {
            // Set before mapping, so failed is what is returned if the mapper does not throw.
            state = OperationState.failed;
            HADBExceptionMapper.mapException(mgte);
        } catch (MAException e) {
            // A missing monitor MBean means the agent no longer knows the operation, so it is
            // reported as obsolete instead of as an error.
            if (e.getCause() instanceof InstanceNotFoundException) {
                state = OperationState.obsolete;
            }
            else {
                throw e;
            }
        } catch (NotCurrentOperationException e) {
            return OperationState.obsolete;
        }
        return state;
    }

    /** 
     * Gets current status info of this operation (e.g. Creating management
     * domain, Setting up hosts,...
     *
     * @exception NotCurrentOperationException If this operation is no longer 
     *  running at MA.
     */
    public String getCurrentAction() 
    throws LostConnectionException, MAException, NotCurrentOperationException {
        // A missing monitor becomes NotCurrentOperationException. Any other MAException passes
        // through unchanged.
        try {
            String progress = (String)AdminApiServer.getAttribute(serverConnection, 
                                operationmonitorObjectName, "CurrentAction");
            return progress;
        } catch (MgtException e) {
            HADBExceptionMapper.mapException(e);
            // Every catch path here ends in a throw, even if the mapper returns normally.
            throw new MAException(e);
        } catch (MAException e) {
            if (e.getCause() instanceof InstanceNotFoundException) {
                throw new NotCurrentOperationException(e);
            }
            else {
                throw e;
            }
        }
    }

    /** 
     * Gets the localized progress message of this operation.
     *
     * @exception NotCurrentOperationException If this operation is no longer 
     *  running at MA.
     */
    public String getProgressMessage()
    throws LostConnectionException, MAException, NotCurrentOperationException {
        LocalizableMessage message = null;
        try {
            message = (LocalizableMessage)AdminApiServer.getAttribute(serverConnection, 
                                operationmonitorObjectName, "ProgressMessage");
            // The message is resolved against the OperationAction bundle loaded when this object
            // was built.
            return message.getLocalizedMessage(resourceBundle);
        } catch (MgtException e) {
            HADBExceptionMapper.mapException(e);
            throw new MAException(e);
        } catch (MAException e) {
            if (e.getCause() instanceof InstanceNotFoundException) {
                throw new NotCurrentOperationException(e);
            }
            else {
                throw e;
            }
        }
    }

    /** 
     * Cancelling is not supported; this method always throws
     * NotSupportedException.
     *
     * @exception NotSupportedException Always.
     */
    public OperationMonitor cancel() 
    throws LostConnectionException, MAException, NotSupportedException, 
           MANotRunningException, NotCurrentOperationException, RepositoryNotWritableException {
        throw new NotSupportedException("OperationMonitor.cancel()");
    }

    /** 
     * Waits until the given amount of time for the current action of this
     * operation to change (e.g. Creating management domain,
     * Setting up hosts,...).
     *
     * <p><b>Warning:</b> <i>This method cause the client thread to block until</i>
     * <i>either the state changes, or the timeout expires, or the operation finishes.</i>
     *
     * @param timeout - Timeout in milliseconds.
     * @return true if state changed, otherwise false.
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
           throws LostConnectionException, MAException, NodeStartFailedException, 
                  UtilityFailedException, InternalExecutionException, NotCurrentOperationException {
        // Taken before the first remote reads, so their latency counts against the timeout.
        long startTime = System.currentTimeMillis();
        try {
            OperationState state = OperationState.active;
            getProgressEstimate();
            // Baseline for this wait. Any later difference from it counts as a new status.
            String actionString = getCurrentAction();
            while (state == OperationState.active) {
                state = this.getOperationState();
                switch (state) {
                case failed:
                    // State is failed here only after getException returned non-null, so this
                    // throws the subclass built in queryException, such as UtilityFailedException.
                    throw this.getException();
                case completed:
                    return true;
                case obsolete:
                    throw new NotCurrentOperationException();
                default:
                    try {
                        // Polls once a second, and the timeout is checked only after a sleep. With
                        // timeout 2500 and no change, the wait returns false after the third poll,
                        // about 3000 ms in, plus remote call time. A timeout of 0 still waits one
                        // second.
                        Thread.sleep(1000L);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        return false;
                    }
                    if (!actionString.equals(getCurrentAction())) {
                        return true;
                    }
                    else {
                        long currTime = System.currentTimeMillis();
                        // Strictly greater, so an elapsed time equal to the timeout keeps waiting.
                        if (currTime - startTime > timeout) {
                            return false;
                        }
                    }
                }
            }
        } catch (MAException e) {
            // A monitor that disappears mid-wait is reported as no longer current.
            if (e.getCause() instanceof InstanceNotFoundException) {
                throw new NotCurrentOperationException(e);
            }
            else {
                throw e;
            }
        }

        return true;
    }

    /**
     * Sleeps in the timeout period for this operation to complete. 
     * @param progressTimeout - progressTimeout in milliseconds.
     * @return true if the operation completed, false if no new status was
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
                  UtilityFailedException, InternalExecutionException, NotCurrentOperationException {
        // The loop ends when the operation is inactive, or when one whole progressTimeout passes
        // with no change of action.
        boolean isActive = true;
        boolean progress = true;
        while(isActive && progress) {
            try {
                // Completion also returns true here. The following Active read of false then ends
                // the loop.
                progress = waitNewStatus(progressTimeout);
                isActive = ((Boolean) AdminApiServer.getAttribute(serverConnection, 
                                operationmonitorObjectName, "Active")).booleanValue();
            } catch (MgtException e) {
                HADBExceptionMapper.mapException(e);
            } catch (MAException e) {
                if (e.getCause() instanceof InstanceNotFoundException) {
                    throw new NotCurrentOperationException(e);
                }
                else {
                    throw e;
                }
            }
        }
        // False means the operation was still active but stalled for a full progressTimeout.
        return progress;
    }

    /** 
     * Gets the progress estimate of this operation. A return value ranges
     * from 0 to 100 where 100 indicates that operation completion is 100%,
     * or -1 if it could not be read.
     *
     * @exception NotCurrentOperationException If this operation is no longer 
     *  running at MA.
     */
    public int getProgressEstimate() 
    throws LostConnectionException, MAException, NotCurrentOperationException {
        // Stays -1 if the read fails with a MgtException and the mapper does not throw.
        int progress = -1;
        try {
            progress = ((Integer)AdminApiServer.getAttribute(
                                     serverConnection, 
                                     operationmonitorObjectName,
                                     "Progress")).intValue();
        } catch (MgtException e) {
            HADBExceptionMapper.mapException(e);
        } catch (MAException e) {
            if (e.getCause() instanceof InstanceNotFoundException) {
                throw new NotCurrentOperationException(e);
            }
            else {
                throw e;
            }
        }
        return progress;
    }

    /** 
     * Gets an exception for the operation that occured during
     * the execution.
     *
     * @exception NotCurrentOperationException If this operation is no longer 
     *  running at MA.
     */
    public InternalExecutionException getException() 
    throws LostConnectionException, MAException, NotCurrentOperationException {
        // Only a non-null result is cached. While no error exists the agent is asked again on
        // every call, but once an error is cached it is never refreshed.
        if (executionException == null) {
            executionException = queryException();
        }
        return executionException;
    }

    private InternalExecutionException queryException() 
    throws LostConnectionException, MAException, NotCurrentOperationException {
        try {
            MgtException exception = (MgtException)AdminApiServer.getAttribute(serverConnection, 
                                         operationmonitorObjectName, "LastError");
            InternalExecutionException e;
            if (exception == null) {
                return null;
            }
            // The agent error code selects the exception subclass. Unlisted codes become a generic
            // InternalExecutionException with code 16.
            switch(exception.getErrorCode()) {
            case MgtException.CLUMA_TIMED_OUT:
                e = new NodeCommunicationException(-1, exception.getMessage(), 
                                                   null, exception);
                break;
            case MgtException.STARTNODE_FAILED:
                e = new NodeStartFailedException(-1, exception.getArgs(), 
                                                 null, exception);
                break;
            case MgtException.ERROR_INVOKING_UTILITY:
            case MgtException.UTILITY_HANGS:
                {
                    // args are "host|command|output"
                    String hostName = "";
                    String cmd = "";
                    String output = "util hangs";
                    // The split pattern is a regex, so the pipe is escaped. Trailing empty fields
                    // are dropped and missing fields keep their defaults: "h1|mkdir|" gives host
                    // "h1", cmd "mkdir" and output "util hangs". Output stops at the next pipe:
                    // "h|c|a|b" gives output "a".
                    String[] args = (exception.getArgs()).split("\\|");
                    if ( args.length > 0 ) {
                        hostName = args[0];
                    }
                    if ( args.length > 1 ) {
                        cmd = args[1];
                    }
                    if ( args.length > 2 ) {
                        output = args[2];
                    }
					e = new UtilityFailedException(cmd, output, hostName, exception);
                }
                break;
            default: 
                e = new InternalExecutionException(HADBException.INTERNAL_EXECUTION, 
                    exception.getMessage(), null, exception);
            }
            return e;
        } catch (MgtException e) {
            HADBExceptionMapper.mapException(e);
            // Failure to read LastError itself is always thrown, never returned as null.
            throw new MAException(e);
        } catch (MAException e) {
            if (e.getCause() instanceof InstanceNotFoundException) {
                throw new NotCurrentOperationException(e);
            }
            else {
                throw e;
            }
        }
    }

    public OperationMonitorImpl(
        final ObjectName opmonObjectName,
        final MBeanServerConnection connection
    ) {
        operationmonitorObjectName = opmonObjectName;
        serverConnection = connection;
    }
	
    /**
     * Filled lazily by getException and kept for this monitor's lifetime.
     */
    private InternalExecutionException executionException = null;
    private final ObjectName operationmonitorObjectName;
    private final MBeanServerConnection serverConnection;
    /**
     * Loaded with the default locale when the object is built. A missing bundle throws
     * MissingResourceException from the constructor.
     */
    private final ResourceBundle resourceBundle = 
                      ResourceBundle.getBundle("com.sun.hadb.mgt.OperationAction");
}
