package com.sun.hadb.adminapi;

public class DatabaseNameInUseException
    extends AdminApiException {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible across builds.
     */
    static final long serialVersionUID = 7205509360668139865L;

    private final String dbname;

    /**
     * Constructs a DatabaseNameInUseException with given database name.
     *
     * @param dbname the name of the database
     */
    public DatabaseNameInUseException(String dbname) {
        // Both constructors pass the same code, 9, so callers can identify this exception type by
        // its code alone.
        super(DATABASE_NAME_IN_USE, 
              "Database name is use: " + dbname);
        this.dbname = dbname;
    }

    /**
     * Constructs a DatabaseNameInUseException with the specified
     * database name and cause.
     *
     * @param dbname the name of the database
     * @param cause the <code>Throwable</code> that caused this exception
     */
    public DatabaseNameInUseException(String dbname, Throwable cause) {
        super(DATABASE_NAME_IN_USE, 
              "Database name is use: " + dbname, cause);
        this.dbname = dbname;
    }

    /**
     * Read the name of the database causing the exception
     * @return the database name
     */
    public String getDatabaseName() {
        return dbname;
    }
}
