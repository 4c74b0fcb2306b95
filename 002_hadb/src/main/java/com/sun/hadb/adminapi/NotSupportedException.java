/*
 * Reports an unsupported operation under NOT_SUPPORTED. The operation name appears in the message
 * and is returned by getOperation.
 */
package com.sun.hadb.adminapi;

public class NotSupportedException extends AdminApiException
{
    static final long serialVersionUID = -8293005251725297296L;

    public NotSupportedException(String operation)
    {
 	super(NOT_SUPPORTED, "Not supported:"+operation);
 	this.operation = operation;
    }

    public String getOperation()
    {
 	return operation;
    }

    private final String operation;
}
