package com.sun.hadb.adminapi;

/**
 * This exception indicates that a management repository was not recovered within defined timeout period.
 * 
 */
public class RepositoryRecoveryTimeoutException extends AdminApiException  {
    static final long serialVersionUID = 4482448585884008883L;

    public RepositoryRecoveryTimeoutException(Throwable cause) {
        // Code 44. The message is fixed; details come only from the cause.
        super(REPOSITORY_RECOVERY_TIMEOUT, "Repository recovery timed out", cause);
    }
}
