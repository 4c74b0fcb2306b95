/*
 * Wraps an agent-side failure; the cause must be non-null since its message is copied.
 */
package com.sun.hadb.adminapi;

public class MAException extends HADBException
{
    static final long serialVersionUID = -5584186002686906339L;

    public MAException( Throwable cause )
    {
        super(MA, "Exception from MA:" +
            cause.getMessage(), cause );
    }
}
