package com.sun.hadb.adminapi;

/**
 * Database is in a invalid state for the operation to execute.
 */

public class InvalidDatabaseStateException
    extends AdminApiException {

    static final long serialVersionUID = 3910767702765410354L;

    /**
     * Status code 18.
     */
    public InvalidDatabaseStateException() {
        super(INVALID_DATABASE_STATE, "Database is in invalid state for the operation");
    }

    public InvalidDatabaseStateException(Throwable t) {
        super(INVALID_DATABASE_STATE, "Database is in invalid state for the operation", t);
    }

}
