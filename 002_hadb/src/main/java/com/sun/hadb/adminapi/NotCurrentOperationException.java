/*
 * Signals an operation that is not the current one, under code NOT_CURRENT_OPERATION, with a fixed
 * message and an optional cause.
 */
package com.sun.hadb.adminapi;

public class NotCurrentOperationException extends AdminApiException
{
    static final long serialVersionUID = 4024979871671401541L;

    public NotCurrentOperationException()
    {
 	super(NOT_CURRENT_OPERATION, "Not current operation");
    }

    public NotCurrentOperationException(Throwable cause)
    {
 	super(NOT_CURRENT_OPERATION, "Not current operation", cause);
    }
}
