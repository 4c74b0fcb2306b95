package com.sun.hadb.adminapi;

/**
 * The exception that is thrown when a database that is part of
 * a management domain has been deleted.
 */
public class DatabaseDeletedException extends AdminApiException {
    /**
     * Keeps serialized instances of this exception compatible.
     */
    static final long serialVersionUID = -180816891349646061L;

    // The database name
    private final String dbname;


    /**
     * Constructor.
     * @param dbname the database name.
     */
    public DatabaseDeletedException(String dbname) {
        // Both constructors use the same code 8 and the same message form; they differ only in
        // whether a cause is attached.
        super(DATABASE_DELETED, "Database deleted: " + dbname);
	this.dbname = dbname;
    }

    /**
     * Constructor.
     * @param dbname the database name.
     * @param cause the cause
     */
    public DatabaseDeletedException(String dbname, Throwable cause) {
        super(DATABASE_DELETED, "Database deleted: " + dbname, cause);
	this.dbname = dbname;
    }

    /**
     * Get the database name.
     * @return the database name.
     */
    public String getDatabaseName() {
	return dbname;
    }
}
