/*
 * Exception naming the host whose agent is not running; the host name is kept for callers and
 * added to the message.
 */
package com.sun.hadb.adminapi;

public class MANotRunningException extends AdminApiException
{
    static final long serialVersionUID = 9158566594073294613L;
    private final String hostName;

    public MANotRunningException( String hostName ) {
        super(MA_NOT_RUNNING,
            "MA not running:" + hostName );
        this.hostName = hostName;
    }
    
    public String getHostName() {
        return hostName;
    }
}
