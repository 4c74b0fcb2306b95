package com.sun.hadb.adminapi;

/**
 * The configuration object has been removed from the agent. Error code 7.
 */
public class ConfigDeletedException extends AdminApiException {
    static final long serialVersionUID = 2390853185478226706L;

    public ConfigDeletedException(Throwable cause) {
        super(CONFIG_DELETED, "Configuration deleted", cause);
    }
}
