package com.sun.hadb.adminapi;

/**
 * This exception indicates a failure to write into a repository.
 * 
 */
public class RepositoryNotWritableException extends AdminApiException  {
    static final long serialVersionUID = -3058541302766196537L;

    public RepositoryNotWritableException(Throwable cause) {
        // Code 43. The message is fixed; details come only from the cause.
        super(REPOSITORY_NOT_WRITABLE, "Repository not writable", cause);
    }
}
