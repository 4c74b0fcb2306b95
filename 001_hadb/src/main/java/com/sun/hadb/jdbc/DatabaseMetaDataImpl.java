package com.sun.hadb.jdbc;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.StringTokenizer;

/**
 * Implements JDBC DatabaseMetaData.
 */
public final class DatabaseMetaDataImpl implements DatabaseMetaData {

    /**
     * Schema holding the metadata views that every catalog query in this class reads. Changing it
     * redirects all of them at once.
     */
    private static final String jschema = "jdbc_30_42_1";
    private ConnectionImpl con;

    //
    // Constructor
    //

    /**
     * Creates a new  DatabaseMetaDataImpl
     */
    public DatabaseMetaDataImpl(ConnectionImpl c) throws SQLException {
        // Every server info read and every statement made here goes through this connection, and
        // getConnection returns the same object.
        con = c;
    }

    //
    // Implementation of DatabaseMetaData
    //

    /**
     * Can all the procedures returned by getProcedures be called
     * by the current user?
     */
    public boolean allProceduresAreCallable() throws SQLException {
	// Flags read this way are true only for exactly 1. Any other value, including 0, reads as no.
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_ACCESSIBLE_PROCEDURES);
	return (value == 1);
    }

    /**
     * Can all the tables returned by getTable(s) be selected by the
     * current user?
     */
    public boolean allTablesAreSelectable() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_ACCESSIBLE_TABLES);
	return (value == 1);
    }

    /**
     * Does a DDL statement within a transaction cause a commit?
     */
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
	// Item 77 holds one code shared by four methods: 1 manipulation statements only, 2 definition
	// and manipulation, 3 definition causes a commit, 4 definition ignored. Any other value makes
	// all four false.
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_TXN_CAPABLE);
	return (value == 3);
    }

    /**
     * Are ddl statements ignored in transactions
     */
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
	// Same item 77 as dataDefinitionCausesTransactionCommit; code 4 here.
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_TXN_CAPABLE);
	return (value == 4);
    }

    /**
     * Did getMaxRowSize() include LONGVARCHAR, LONGVARBINARY and BLOBS
     */
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_MAX_ROW_SIZE_INCLUDES_LONG);
	return (value == 1);
    }


    /**
     * Get a description of a table's optimal set of columns that
     * uniquely identifies a row.
     *      <OL>
     *      <LI> <B>SCOPE</B> short => actual scope of result
     *        <UL>
     *        <LI> * bestRowTemporary - very temporary, while using row
     *        <LI> * bestRowTransaction - valid for remainder of current transaction
     *        <LI> * bestRowSession - valid for remainder of current session
     *        </UL>
     *      <LI> <B>COLUMN_NAME</B> String => column name
     *      <LI> <B>DATA_TYPE</B> int => SQL data type from java.sql.Types
     *      <LI> <B>TYPE_NAME</B> String => Data source dependent type name
     *      <LI> <B>COLUMN_SIZE</B> int => precision
     *      <LI> <B>BUFFER_LENGTH</B> int => not used
     *      <LI> <B>DECIMAL_DIGITS</B> short  => scale
     *      <LI> <B>PSEUDO_COLUMN</B> short => is this a pseudo column
     *      like an Oracle ROWID
     *        <UL>
     *        <LI> * bestRowUnknown - may or may not be pseudo column
     *        <LI> * bestRowNotPseudo - is NOT a pseudo column
     *        <LI> * bestRowPseudo - is a pseudo column
     *        </UL>
     *      </OL>
     * @param catalog a catalog name; "" retrieves those without a
     * catalog; null means drop catalog name from the selection criteria
     * @param schema a schema name; "" retrieves those without a schema;
     * null means drop schema name from the selection criteria
     * @param table a table name
     * @param scope the scope of interest; use same values as SCOPE
     * @param nullable include columns that are nullable?
     * @return ResultSet - each row is a column description
     */
    public ResultSet getBestRowIdentifier(String catalog,
					   String schema,
					   String table,
					   int scope,
					   boolean nullable)
	                                   throws SQLException {

	/*
	 * Select only by schema and table name.
	 */
	Object[][] desc = {
	    {schema, "schemaname", "=", new Boolean(false)},
	    {table, "tablename", "=", new Boolean(false)}
	};
	// This view is filtered on schemaname and tablename, not table_schem and table_name as the
	// others are. wc ends in a space when non-empty and is empty otherwise, so "order by" joins
	// either way.
	String wc =  this.getWhereClause(desc);

	// create the Statement
        Statement stmt = con.createStatement();

        // execute the query
	String qry = "select scope, column_name, data_type, " +
	    "type_name, column_size, " +
	    "buffer_length, decimal_digits, " +
	    "pseudo_column from " + jschema + ".getbestrowidentifier " + wc +
	    "order by scope";

	return stmt.executeQuery(qry);
    }

    /**
     * Get the String used to separate catalog and table names
     *      @return nullable separator
     */
    public String getCatalogSeparator() throws SQLException {
	return con.acquireServerInfo().getString(ServerInformation.SIIA_SQL_CATALOG_NAME_SEPARATOR);
    }

    /**
     * What is the db specific term for catalog  ("database")
     */
    public String getCatalogTerm() throws SQLException {
	return con.acquireServerInfo().getString(ServerInformation.SIIA_SQL_CATALOG_TERM);
    }


    /**
     * Get the catalogs in the database.
     * <OL>
     *      <LI> <B>TABLE_CAT</B> String => catalog name
     *      </OL>
     * @returns ResultSet - each row has a single String column
     * that has the catalog name
     */
    public ResultSet getCatalogs() throws SQLException {
	String str = "select table_cat from " + jschema + ".getcatalogs";

        // create the Statement
        Statement stmt = con.createStatement();

        // execute the query
	return stmt.executeQuery(str);
    }

    /**
     * Get information about columns privileges
     * <P>Only privileges matching the column name (and possibly schema and catalog)
     * criteria are returned. They are ordered by COLUMN_NAME and PRIVILEGE
     * <OL>
     *      <LI> <B>TABLE_CAT</B> String => table catalog (may be null)
     *      <LI> <B>TABLE_SCHEM</B> String => table schema (may be null)
     *      <LI> <B>TABLE_NAME</B> String => table name
     *      <LI> <B>COLUMN_NAME</B> String => column name
     *      <LI> <B>GRANTOR</B> => grantor of access (may be null)
     *      <LI> <B>GRANTEE</B> String => grantee of access
     *      <LI> <B>PRIVILEGE</B> String => name of access
     *              (SELECT, INSERT, UPDATE, REFRENCES, ...)
     *      <LI> <B>IS_GRANTABLE</B> String => "YES" if grantee is permitted to grant
     *                                         to others; "NO" if not;
     *                                         null if unknown
     *      </OL>
     *
     * @param catalog a catalog name; "" retrieves those without a
     * catalog; null means drop catalog name from the selection criteria
     * @param schema a schema name; "" retrieves those without a schema
     * @param table a table name
     * @param columnNamePattern a column name pattern
     * @return ResultSet - each row is a column privilege description
     */
    public ResultSet getColumnPrivileges(String catalog, String schema, String table,
					  String columnNamePattern)
	                                 throws SQLException {

	// build where condition
	Object[][] desc = {
	    {schema, "table_schem", "=", new Boolean(false)},
	    {table, "table_name", "=", new Boolean(false)},
	    {columnNamePattern, "column_name", "like", new Boolean(false)}
	};

	// Schema and table are compared with =, and only the column name is a like pattern.
	String wc =  this.getWhereClause(desc);

        // create the Statement
        Statement stmt = con.createStatement();

        // execute the query
	String qry = "select table_cat, table_schem, table_name, " +
	    "column_name, grantor, grantee, privilege, is_grantable from " +
	    jschema + ".getcolumnprivileges " + wc +
	    " order by column_name, privilege";

	return stmt.executeQuery(qry);
    }

    /**
     * Get a description of table colums available in a catalog
     *      <P>Only column descriptions matching the catalog, schema, table
     * and column name criteria are returned.
     * <P>They are ordered by TABLE_SCHEM, TABLE_NAME and ORDINAL_POSITION
     * <OL>
     *      <LI> <B>TABLE_CAT</B> String => table catalog (may be null)
     *      <LI> <B>TABLE_SCHEM</B> String => table schema (may be null)
     *      <LI> <B>TABLE_NAME</B> String => table name
     *      <LI> <B>COLUMN_NAME</B> String => column name
     *      <LI> <B>DATA_TYPE</B> short => SQL type from java.sql.Types
     *      <LI> <B>TYPE_NAME</B> String => Data source dependent type name
     *      <LI> <B>COLUMN_SIZE</B> int => column size.  For char or date
     *          types this is the maximum number of characters, for numeric or
     *          decimal types this is precision.
     *      <LI> <B>BUFFER_LENGTH</B> int => length of char columns of LOB.
     * <B>CHAR_OCTET_LENGTH</B> => the maximum number of bytes
     * in a column
     *      <LI> <B>DECIMAL_DIGITS</B> int => the number of fractional digits
     *      <LI> <B>NUM_PREC_RADIX</B> int => Radix (typically 10 or 2)
     *      <LI> <B>NULLABLE</B> int => is nullable?
     *        <UL>
     *        <LI> * columnNoNulls - does not allow NULL values
     *        <LI> * columnNullable - allows NULL values
     *        <LI> * columnNullableUnknown - nullability unknown
     *        </UL>
     *      <LI> <B>REMARKS</B> String => comment describing column (may be null)
     *      <LI> <B>COLUMN_DEF</B> String => default value (may be null)
     *      <LI> <B>SQL_DATA_TYPE</B> int => num of SQL type
     * <B>SQL_DATETIME_SUB</B> int => not used
     * <B>IS_NULLABLE</B> => must be "" if nullable is indeterminate 
     * otherwise "YES|NO"
     *      <LI> <B>ORDINAL_POSITION</B> int => index of column in table (starting at 1)
     *      </OL>
     * @param catalog a catalog name; "" retrieves those without a
     * catalog; null means drop catalog name from the selection criteria
     * @param schema a schema name pattern; "" retrieves those without
     * a schema
     * @param table a table name pattern; "" retrieves those without a table
     * @param columnNamePattern a column name pattern
     * @return ResultSet - each row is a column description
     */
    public ResultSet getColumns(String catalog,
				 String schemaPattern,
				 String tableNamePattern,
				 String columnNamePattern)
	                        throws SQLException {

	// build where condition
	Object[][] desc = {
	    {schemaPattern, "table_schem", "like", new Boolean(false)},
	    {tableNamePattern, "table_name", "like", new Boolean(false)},
	    {columnNamePattern, "column_name", "like", new Boolean(false)}
	};

	// create the Statement
        Statement stmt = con.createStatement();

	// build the where clause
	String wc = this.getWhereClause(desc);

	// execute the query
	String str = "select table_cat, table_schem, table_name, " +
	    "column_name, data_type, " +
	    "type_name, column_size, " +
	    "buffer_length, decimal_digits, " +
	    "num_prec_radix, nullable, " +
	    "remarks, column_def, " +
	    "sql_data_type, sql_datetime_sub, " +
	    "char_octet_length, ordinal_position, is_nullable" +
	    " from " + jschema + ".getcolumns " + wc +
	    " order by table_schem, table_name, ordinal_position";

	return stmt.executeQuery(str);
    }

    /**
     * Get a description of the foreign key columns in the foreign key
     * table that reference the primary key columns of the primary key
     * table (describe how one table imports another's key.) This
     * should normally return one column
     *      <OL>
     *      <LI> <B>PKTABLE_CAT</B> String => primary key table catalog
     *          being imported (may be null)
     *      <LI> <B>PKTABLE_SCHEM</B> String => primary key table schema
     *          being imported (may be null)
     *      <LI> <B>PKTABLE_NAME</B> String => primary key table name
     *          being imported
     *      <LI> <B>PKCOLUMN_NAME</B> String => primary key column name
     *          being imported
     *      <LI> <B>FKTABLE_CAT</B> String => foreign key table catalog (may be null)
     *      <LI> <B>FKTABLE_SCHEM</B> String => foreign key table schema (may be null)
     *      <LI> <B>FKTABLE_NAME</B> String => foreign key table name
     *      <LI> <B>FKCOLUMN_NAME</B> String => foreign key column name
     *      <LI> <B>KEY_SEQ</B> short => sequence number within foreign key
     *      <LI> <B>UPDATE_RULE</B> short => What happens to
     *         foreign key when primary is updated:
     *        <UL>
     *        <LI> * importedNoAction - do not allow update of primary
     *        key if it has been imported
     *        <LI> * importedKeyCascade - change imported key to agree
     *        with primary key update
     *        <LI> * importedKeySetNull - change imported key to NULL if
     *        its primary key has been updated
     *        <LI> * importedKeySetDefault - change imported key to default values
     *        if its primary key has been updated
     *        <LI> * importedKeyRestrict - same as importedKeyNoAction
     *        (for ODBC 2.x compatibility)
     *        </UL>
     *      <LI> <B>DELETE_RULE</B> short => What happens to
     *          the foreign key when primary is deleted.
     *        <UL>
     *        <LI> * importedKeyNoAction - do not allow delete of primary
     *        key if it has been imported
     *        <LI> * importedKeyCascade - delete rows that import a deleted key
     *        <LI> * importedKeySetNull - change imported key to NULL if
     *        its primary key has been deleted
     *        <LI> * importedKeyRestrict - same as importedKeyNoAction
     *        (for ODBC 2.x compatibility)
     *        <LI> * importedKeySetDefault - change imported key to default if
     *        its primary key has been deleted
     *        </UL>
     *      <LI> <B>FK_NAME</B> String => foreign key name (may be null)
     *      <LI> <B>PK_NAME</B> String => primary key name (may be null)
     *      <LI> <B>DEFERRABILITY</B> short => can the evaluation of foreign key
     *          constraints be deferred until commit
     *        <UL>
     *        <LI> * importedKeyInitiallyDeferred - see SQL92 for definition
     *        <LI> * importedKeyInitiallyImmediate - see SQL92 for definition
     *        <LI> * importedKeyNotDeferrable - see SQL92 for definition
     *        </UL>
     *      </OL>
     * @param primaryCatalog a catalog name; "" retrieves those without a
     * catalog; null means drop catalog name from the selection criteria
     * @param primarySchema a schema name; "" retrieves those without a schema
     * @param primaryTable the table name that exports the key
     * @param foreignCatalog a catalog name; "" retrieves those without a
     * catalog; null means drop catalog name from the selection criteria
     * @param foreignSchema a schema name pattern; "" retrieves those without
     * a schema
     * @param foreignTable a table name to import the key
     * @return ResultSet - each row is a foreign key column description
     */
    public ResultSet getCrossReference(String primaryCatalog,
					String primarySchema,
					String primaryTable,
					String foreignCatalog,
					String foreignSchema,
					String foreignTable)
	                                      throws SQLException {

	// both tablename can't be null
	if ((primaryTable == null) && (foreignTable == null)) {
	    // Only the case where both tables are null is rejected. With one of them null,
	    // getWhereClause drops that filter, and the query lists every reference on the other side.
	    throw new DbException(DbException.INVALID_USE_OF_NULL);
	}

	// build where condition
	Object[][] desc = {
	    {primarySchema, "pktable_schem", "=", new Boolean(false)},
	    {primaryTable, "pktable_name", "=", new Boolean(false)},
	    {foreignSchema, "fktable_schem", "=", new Boolean(false)},
	    {foreignTable, "fktable_name", "=", new Boolean(false)}
	};

	// create a statement
	Statement stmt=con.createStatement();

	String qry = "select pktable_cat, pktable_schem, pktable_name, " +
	    "pkcolumn_name, " +
	    "fktable_cat, fktable_schem, fktable_name, " +
	    "fkcolumn_name, key_seq, update_rule, delete_rule, " +
	    "fk_name, pk_name, deferrability from " +
	    jschema + ".getcrossreference "  +
	    getWhereClause(desc) +
	    " order by fktable_cat, fktable_schem, fktable_name, key_seq";

	return stmt.executeQuery(qry);
    }

    /**
     * What's the name of this database product?
     */
    public String getDatabaseProductName() throws SQLException {
	return con.acquireServerInfo().getString(ServerInformation.SIIA_SQL_DBMS_NAME);
    }

    /**
     * What's the version of this database product?
     */
    public String getDatabaseProductVersion() throws SQLException {
	return con.acquireServerInfo().getString(ServerInformation.SIIA_SQL_DBMS_VER);
    }

    /**
     * What's the default isolation level?
     * @see Connection
     */
    public int getDefaultTransactionIsolation() throws SQLException {
	// Throws if item 23 holds a code siiaToJdbc does not know.
	return siiaToJdbc(con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_DEFAULT_TXN_ISOLATION));
    }

    /**
     * What's this JDBC driver's major version number?
     */
    public int getDriverMajorVersion() {
	return Driver.majorVersion;
    }

    /**
     * What's this JDBC driver's minor version number?
     */
    public int getDriverMinorVersion() {
	return Driver.minorVersion;
    }

    /**
     * What's the name of this JDBC driver?
     */
    public String getDriverName() throws SQLException {
	return "Sun Java System(tm) HADB JDBC 3.0 Type 4 Driver";
    }

    /**
     * What's this JDBC driver's version number?
     */
    public String getDriverVersion() throws SQLException {
	return Driver.driverVersion;
    }


    /**
     * Get a description of the foreign key columns that reference a
     * table's primary key columns (the foreign keys exported by a
     * table.)
     * This would be used by design tools. This is ordered by
     * FKTABLE_CAT, FKTABLE_SCHEM, FKTABLE_NAME, KEY_SEQ. See getImportedKeys
     * for details about columns returned.
     *
     * @param catalog a catalog name; "" retrieves those without a
     * catalog
     * @param schema a schema name; "" retrieves those without a schema
     * @param table a table name
     * @return ResultSet - each row is a foreign key column description
     */
    public ResultSet getExportedKeys(String catalog,
				      String schema,
				      String table)
	                             throws SQLException {

	if (table == null) {
	    // Rejected up front, because getWhereClause would otherwise drop the table filter and
	    // return keys for every table.
	    throw new DbException(DbException.INVALID_USE_OF_NULL);
	}


	// build where condition
	Object[][] desc = {
	    {schema, "pktable_schem", "=", new Boolean(false)},
	    {table, "pktable_name", "=", new Boolean(false)},
	};

	// create a statement
	Statement stmt=con.createStatement();

	String qry = "select pktable_cat, pktable_schem, pktable_name, " +
	    "pkcolumn_name, " +
	    "fktable_cat, fktable_schem, fktable_name, " +
	    "fkcolumn_name, key_seq, update_rule, delete_rule, " +
	    "fk_name, pk_name, deferrability from " +
	    jschema + ".getexportedkeys " + getWhereClause(desc) +
	    " order by fktable_cat, fktable_schem, fktable_name, key_seq";

	return stmt.executeQuery(qry);
    }

    /**
     * Get all the "extra" characters that can be used in unquoted identifier
     * names (those beyond a-z, 0-9 and _)
     */
    public String getExtraNameCharacters() throws SQLException {
	return con.acquireServerInfo().getString(ServerInformation.SIIA_EXTRA_NAME_CHARACTERS);
    }

    /**
     * What's the string used to quote SQL indentifiers?
     */
    public String getIdentifierQuoteString() throws SQLException {
	return con.acquireServerInfo().getString(ServerInformation.SIIA_SQL_IDENTIFIER_QUOTE_CHAR);
    }

    /**
     * Get a description of the primary key columns that are
     * imported by a table.  They are ordered by PKTABLE_CAT,
     * PKTABLE_SCHEM, PKTABLE_NAME, KEY_SEQ
     * <OL>
     *      <LI> <B>PKTABLE_CAT</B> String => primary key table catalog (may be null)
     *      <LI> <B>PKTABLE_SCHEM</B> String => primary key table schema (may be null)
     *      <LI> <B>PKTABLE_NAME</B> String => primary key table name
     *      <LI> <B>PKCOLUMN_NAME</B> String => primary key column name
     *      <LI> <B>FKTABLE_CAT</B> String => foreign key table catalog (may be null)
     *          being exported (may be null)
     *      <LI> <B>FKTABLE_SCHEM</B> String => foreign key table schema (may be null)
     *          being exported (may be null)
     *      <LI> <B>FKTABLE_NAME</B> String => foreign key table name
     *          being exported
     *      <LI> <B>FKCOLUMN_NAME</B> String => foreign key column name
     *          being exported
     *      <LI> <B>KEY_SEQ</B> short => sequence number within foreign key
     *      <LI> <B>UPDATE_RULE</B> short => What happens to
     *         foreign key when primary is updated:
     *        <UL>
     *        <LI> * importedNoAction - do not allow update of primary
     *        key if it has been imported
     *        <LI> * importedKeyCascade - change imported key to agree
     *        with primary key update
     *        <LI> * importedKeySetNull - change imported key to NULL if
     *        its primary key has been updated
     *        <LI> * importedKeySetDefault - change imported key to default values
     *        if its primary key has been updated
     *        <LI> * importedKeyRestrict - same as importedKeyNoAction
     *                                       (for ODBC 2.x compatibility)
     *        </UL>
     *      <LI> <B>DELETE_RULE</B> short => What happens to
     *          the foreign key when primary is deleted.
     *        <UL>
     *        <LI> * importedKeyNoAction - do not allow delete of primary
     *        key if it has been imported
     *        <LI> * importedKeyCascade - delete rows that import a deleted key
     *        <LI> * importedKeySetNull - change imported key to NULL if
     *        its primary key has been deleted
     *        <LI> * importedKeyRestrict - same as importedKeyNoAction
     *        (for ODBC 2.x compatibility)
     *        <LI> * importedKeySetDefault - change imported key to default if
     *        its primary key has been deleted
     *        </UL>
     *      <LI> <B>FK_NAME</B> String => foreign key name (may be null)
     *      <LI> <B>PK_NAME</B> String => primary key name (may be null)
     *      <LI> <B>DEFERRABILITY</B> short => can the evaluation of foreign key
     *          constraints be deferred until commit
     *        <UL>
     *        <LI> * importedKeyInitiallyDeferred - see SQL92 for definition
     *        <LI> * importedKeyInitiallyImmediate - see SQL92 for definition
     *        <LI> * importedKeyNotDeferrable - see SQL92 for definition
     *        </UL>
     *      </OL>
     * @param catalog a catalog name; "" retrieves those without a
     * catalog
     * @param schema a schema name; "" retrieves those without a schema
     * @param table a table name
     * @return ResultSet - each row is a primary key column description
     */
    public ResultSet getImportedKeys(String catalog,
				      String schema,
				      String table)
	                             throws SQLException {

	if (table == null) {
	    // Same rule as getExportedKeys: a null table is rejected instead of widening the search.
	    throw new DbException(DbException.INVALID_USE_OF_NULL);
	}


	// build where condition
	Object[][] desc = {
	    {schema, "fktable_schem", "=", new Boolean(false)},
	    {table, "fktable_name", "=", new Boolean(false)},
	};

	// create a statement
	Statement stmt=con.createStatement();

	String qry = "select pktable_cat, pktable_schem, pktable_name, " +
	    "pkcolumn_name, " +
	    "fktable_cat, fktable_schem, fktable_name, " +
	    "fkcolumn_name, key_seq, update_rule, delete_rule, " +
	    "fk_name, pk_name, deferrability from " +
	    jschema + ".getimportedkeys " + getWhereClause(desc) +
	    " order by pktable_cat, pktable_schem, pktable_name, key_seq";

	return stmt.executeQuery(qry);
    }


    /**
     * Get a description of the given table's indices and statistics. They are
     * ordered by NON_UNIQUE, TYPE, INDEX_NAME, and ORDINAL_POSITION.
     * <OL>
     *      <LI> <B>TABLE_CAT</B> String => table catalog (may be null)
     *      <LI> <B>TABLE_SCHEM</B> String => table schema (may be null)
     *      <LI> <B>TABLE_NAME</B> String => table name
     *      <LI> <B>NON_UNIQUE</B> boolean => Can index values be non-unique?
     *          false when TYPE is tableIndexStatistic
     *      <LI> <B>INDEX_QUALIFIER</B> String => index catalog (may be null);
     *         null when TYPE is tableIndexStatistic
     *      <LI> <B>INDEX_NAME</B> String => index name; null when TYPE is
     *         tableIndexStatistic
     *      <LI> <B>TYPE</B> short => index type:
     *        <UL>
     *        <LI> * tableIndexStatistic - this identifies table statistics that are
     *        returned in conjuction with a table's index descriptions
     *        <LI> * tableIndexClustered - this is a clustered index
     *        <LI> * tableIndexHashed - this is a hashed index
     *        <LI> * tableIndexOther - this is some other style of index
     *        </UL>
     *      <LI> <B>ORDINAL_POSITION</B> short => column sequence number
     *          within index; zero when TYPE is tableIndexStatistic
     *      <LI> <B>COLUMN_NAME</B> String => column name; null when TYPE is
     *         tableIndexStatistic
     *      <LI> <B>ASC_OR_DESC</B> String => column sort sequence, "A" => ascending
     *         "D" => descending, may be null if sort sequence is not supported;
     *         null when TYPE is tableIndexStatistic
     *      <LI> <B>CARDINALITY</B> int => When TYPE is tableIndexStatisic then
     *         this is the number of rows in the table; otherwise it is the
     *         number of unique values in the index.
     *      <LI> <B>PAGES</B> int => When TYPE is  tableIndexStatisic then
     *         this is the number of pages used for the table, otherwise it
     *         is the number of pages used for the current index.
     *      <LI> <B>FILTER_CONDITION</B> String => Filter condition, if any.
     *         (may be null)
     *      </OL>
     * @param catalog a catalog name; "" retrieves those without a
     * catalog
     * @param schema a schema name pattern; "" retrieves those without a
     * schema
     * @param table a table name
     * @param unique when true, return only indices for unique values;
     * when false, return indices regardless of whether unique or not
     * @param approximate when true, result is allowed to reflect approximate
     * or out of data values; when false, results are requested to be
     * accurate
     * @return ResultSet - each row is an index column description
     */
    public ResultSet getIndexInfo(String catalog,
				   String schema,
				   String table,
				   boolean unique,
				   boolean approximate)
	                       throws SQLException {

	// create Statement
	Statement stmt=con.createStatement();

	Object[][] desc = {
	    {schema, "table_schem", "=", new Boolean(false)},
	    {table, "table_name", "=", new Boolean(false)},
	};

	String wc = this.getWhereClause(desc);
	// Stays "" when unique is false, and then only the schema and table filters apply.
	String uniq = "";

	// unique is true
	if (unique) {
	    // The keyword depends on whether getWhereClause produced any condition. A null schema and
	    // table give "" there, so this condition must start the clause.
	    if (wc.length() == 0) uniq = "where ";
	    else uniq = "and ";

	    // A null non_unique counts as unique, so rows with no value in that column still appear
	    // when unique is true.
	    uniq = uniq + "(non_unique = 0 or non_unique is null) ";
	}

	String qry = "select table_cat, table_schem, table_name, " +
	    "non_unique, index_qualifier, index_name, type," +
	    " ordinal_position, column_name, asc_or_desc, " +
	    "cardinality," +
	    " pages, filter_condition" +
	    " from " + jschema +".getindexinfo " +
	    wc  + uniq +
	    " order by non_unique, type, index_name, ordinal_position";


	return stmt.executeQuery(qry);
    }

    /**
     * How many hex characters can you have in an inline binary literal
     */
    public int getMaxBinaryLiteralLength() throws SQLException {
	return con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_MAX_BINARY_LITERAL_LEN);
    }

    /**
     * What's the max length for a catalog name?
     */
    public int getMaxCatalogNameLength() throws SQLException {
	return con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_MAX_CATALOG_NAME_LEN);
    }

    /**
     * What's the max length of a single quoted char literal?
     */
    public int getMaxCharLiteralLength() throws SQLException {
	return con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_MAX_CHAR_LITERAL_LEN);
    }

    /**
     * What's the limit on column name length?
     */
    public int getMaxColumnNameLength() throws SQLException {
	return con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_MAX_COLUMN_NAME_LEN);
    }

    /**
     * What is the maximum number of columns in a "GROUP BY" clause?
     */
    public int getMaxColumnsInGroupBy() throws SQLException {
	return con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_MAX_COLUMNS_IN_GROUP_BY);
    }

    /**
     * What's the maximum number of columns allowed in an index?
     */
    public int getMaxColumnsInIndex() throws SQLException {
	return con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_MAX_COLUMNS_IN_INDEX);
    }

    /**
     * What's the maximum number of columns allowed in "ORDER BY" clause?
     */
    public int getMaxColumnsInOrderBy() throws SQLException {
	return con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_MAX_COLUMNS_IN_ORDER_BY);
    }

    /**
     * What's the maximum number of columns in a "SELECT" list?
     */
    public int getMaxColumnsInSelect() throws SQLException {
	return con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_MAX_COLUMNS_IN_SELECT);
    }

    /**
     * What's the maximum number of columns in a table?
     */
    public int getMaxColumnsInTable() throws SQLException {
	return con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_MAX_COLUMNS_IN_TABLE);
    }

    /**
     * How many active connections can we have at a time to this database?
     */
    public int getMaxConnections() throws SQLException {
	// In JDBC, 0 means no known limit.
	return 0;
    }

    /**
     * What's the maximum cursor name length?
     */
    public int getMaxCursorNameLength() throws SQLException {
	return con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_MAX_CURSOR_NAME_LEN);
    }

    /**
     * Retrieves the maximum number of bytes for an index, including all
     * of the parts of the index.
     */
    public int getMaxIndexLength() throws SQLException {
	return con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_MAX_INDEX_SIZE);
    }

    /**
     * What is the maximum length of a procedure name?
     */
    public int getMaxProcedureNameLength() throws SQLException {
	return con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_MAX_PROCEDURE_NAME_LEN);
    }

    /**
     * What's the maximum length of a single row?
     */
    public int getMaxRowSize() throws SQLException {
	return con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_MAX_ROW_SIZE);
    }

    /**
     * What's the maximum length allowed for a schema name?
     */
    public int getMaxSchemaNameLength() throws SQLException {
	return con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_MAX_SCHEMA_NAME_LEN);
    }

    /**
     * What's the maximum length of an SQL statement?
     */
    public int getMaxStatementLength() throws SQLException {
	return con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_MAX_STATEMENT_LEN);
    }

    /**
     * How many active statements can we have open at one time to this database?
     */
    public int getMaxStatements() throws SQLException {
	// As with getMaxConnections, 0 means no known limit.
	return 0;
    }

    /**
     * What's the maximum length of a table name?
     */
    public int getMaxTableNameLength() throws SQLException {
	return con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_MAX_TABLE_NAME_LEN);
    }

    /**
     * What's the maximum number of tables in a SELECT statement?
     */
    public int getMaxTablesInSelect() throws SQLException {
	return con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_MAX_TABLES_IN_SELECT);
    }

    /**
     * What's the maximum length of a user name?
     */
    public int getMaxUserNameLength() throws SQLException {
	return con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_MAX_USER_NAME_LEN);
    }

    /**
     * Builds a comma separated list of the names whose bit is set
     * in the given bitmask.
     */
    private String makeFunctionString(int functions, String[] funcNames) {
	// Bit i of functions, counting from the least significant, selects funcNames[i]. Names come
	// out in array order, joined by commas without spaces. Example: 5 (binary 101) with the system
	// function names gives "USER,IFNULL", and 0 gives "". The arrays in the callers must follow
	// the server's bit order: inserting or moving a name shifts the meaning of every later bit.
	int bitmask = functions;
	int hitCount = 0;
	String result = "";
	// At most 32 bits are read, and bits beyond the last name are ignored. Array.getLength on a
	// String[] equals funcNames.length.
	for (int i=0; ((i<32) && (i < Array.getLength(funcNames))); i++) {
	    if ((bitmask & 0x00000001) == 1) {
		if (hitCount > 0) {
		    result += ",";
		}
		result += funcNames[i];
		++hitCount;
	    }
	    // The shift is arithmetic, so a set sign bit refills from the left. The loop still ends
	    // after 32 steps or at the end of the array.
	    bitmask >>= 1;
	}
	return result;
    }

    /**
     * Get a comma separated list of math functions.
     */
    public String getNumericFunctions() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_NUMERIC_FUNCTIONS);
	// Bit i of item 59 names funcNames[i]. The 24 names use bits 0 to 23, so higher bits are
	// dropped. Example: 3 gives "ABS,ACOS".
	String[] funcNames = { "ABS",
			       "ACOS",
			       "ASIN",
			       "ATAN",
			       "ATAN2",
			       "CEILING",
			       "COS",
			       "COT",
			       "EXP",
			       "FLOOR",
			       "LOG",
			       "MOD",
			       "SIGN",
			       "SIN",
			       "SQRT",
			       "TAN",
			       "PI",
			       "RAND",
			       "DEGREES",
			       "LOG10",
			       "POWER",
			       "RADIANS",
			       "ROUND",
			       "TRUNCATE" };

	return makeFunctionString(value, funcNames);
    }

    /**
     * Get a description of a table's primary key columns.
     * They are ordered by COLUMN_NAME.
     *
     * @param catalog a catalog name; "" retrieves those without a
     * catalog
     * @param schema a schema name pattern; "" retrieves those
     * without a schema
     * @param table a table name
     * @return ResultSet each row is a primary key column description
     * <OL>
     * <LI> <B>TABLE_CAT</B> String => table catalog (may be null)
     * <LI> <B>TABLE_SCHEM</B> String => table schema (may be null)
     * <LI> <B>TABLE_NAME</B> String => table name
     * <LI> <B>COLUMN_NAME</B> String => column name
     * <LI> <B>KEY_SEQ</B> short => sequence number within primary key
     * <LI> <B>PK_NAME</B> String => primary key name (may be null)
     * </OL>
     */
    public ResultSet getPrimaryKeys(String catalog,
				     String schema,
				     String table)
	                       throws SQLException {

	// build where condition
	Object[][] desc = {
	    {schema, "table_schem", "=", new Boolean(false)},
	    {table, "table_name", "=", new Boolean(false)}
	};

	// create a statement
	Statement stmt=con.createStatement();

	String qry = "select table_cat, table_schem, table_name, " +
	    "column_name, key_seq, pk_name " +
	    "from " + jschema + ".getprimarykeys " + getWhereClause(desc) +
	    " order by column_name";

	return stmt.executeQuery(qry);
    }

    /**
     * Get a description of a catalog's stored procedure parameters
     * and result columns.
     *
     * <P>Only descriptions matching the schema, procedure and
     * parameter name criteria are returned.  They are ordered by
     * PROCEDURE_SCHEM and PROCEDURE_NAME.
     *
     * <P>Each row in the ResultSet is a parameter description or
     * column description with the following fields:
     * <OL>
     * <LI><B>PROCEDURE_CAT</B> String => procedure catalog (may be null)
     * <LI><B>PROCEDURE_SCHEM</B> String => procedure schema (may be null)
     * <LI><B>PROCEDURE_NAME</B> String => procedure name
     * <LI><B>COLUMN_NAME</B> String => column/parameter name
     * <LI><B>COLUMN_TYPE</B> Short => kind of column/parameter:
     * <UL>
     * <LI> * procedureColumnUnknown - nobody knows
     * <LI> * procedureColumnIn - IN parameter
     * <LI> * procedureColumnInOut - INOUT parameter
     * <LI> * procedureColumnOut - OUT parameter
     * <LI> * procedureColumnReturn - procedure return value
     * <LI> * procedureColumnResult - result column in ResultSet
     * </UL>
     * <LI><B>DATA_TYPE</B> short => SQL type from java.sql.Types
     * <LI><B>TYPE_NAME</B> String => SQL type name, for a UDT type
     * it's fully qualified
     * <LI><B>PRECISION</B> int => precision
     * <LI><B>LENGTH</B> int => length in bytes of data
     * <LI><B>SCALE</B> short => scale
     * <LI><B>RADIX</B> short => radix
     * <LI><B>NULLABLE</B> short => can it contain NULL?
     * <UL>
     * <LI> * procedureNoNulls - does not allow NULL values
     * <LI> * procedureNullable - allows NULL values
     * <LI> * procedureNullableUnknown - nullability unknown
     * </UL>
     * <LI><B>REMARKS</B> String => comment describing parameter/column
     * </OL>
     *
     * @param catalog a catalog name; "" retrieves those without a
     * catalog
     * @param schemaPattern a schema name pattern; "" retrieves those
     * without a schema
     * @param procedureNamePattern a procedure name pattern
     * @param columnNamePattern a column name pattern
     * @return ResultSet each row is a stored procedure parameter or
     * column description
     */
    public ResultSet getProcedureColumns(String catalog,
					  String schemaPattern,
					  String procedureNamePattern,
					  String columnNamePattern)
	                                  throws SQLException {

	// These filters use like, so '%' and '_' in the arguments act as wildcards. The methods that
	// compare with = take names literally.
	Object[][] desc = {
	    {schemaPattern, "procedure_schem", "like", new Boolean(false)},
	    {procedureNamePattern, "procedure_name", "like", new Boolean(false)},
	    {columnNamePattern, "column_name", "like", new Boolean(false)},
	};

	// builder where clause
	String wc = this.getWhereClause(desc);

	// "precision" is quoted because it is a keyword
	String str = "select procedure_cat, procedure_schem, " +
	    "procedure_name, column_name, column_type, " +
	    "data_type, type_name, " +
	    "column_size as \"precision\", buffer_length as length, " +
	    "decimal_digits as scale, num_prec_radix as radix, nullable, remarks" +
	    " from " + jschema + ".getprocedurecolumns " + wc +
	    " order by procedure_schem, procedure_name";

	Statement stmt = con.createStatement();
	return stmt.executeQuery(str);
    }

    /**
     * What's the database vendor's preferred term for "procedure"?
     */
    public String getProcedureTerm() throws SQLException {
	return con.acquireServerInfo().getString(ServerInformation.SIIA_SQL_PROCEDURE_TERM);
    }

    /**
     * Get a description of a catalog's stored procedures. The
     * descriptions of a schema's procedures are ordered by
     * PROCEDURE_SCHEM and PROCEDURE_NAME.
     * <P>Each row in the ResultSet is a procedure description with the
     * following fields:
     * <OL>
     * <LI><B>PROCEDURE_CAT</B> String => procedure catalog (may be null)
     * <LI><B>PROCEDURE_SCHEM</B> String => procedure schema (may be null)
     * <LI><B>PROCEDURE_NAME</B> String => procedure name
     * <LI><B>reserved</B> for future use
     * <LI><B>reserved</B> for future use
     * <LI><B>reserved</B> for future use
     * <LI><B>REMARKS</B> String => explanatory comment on the procedure
     * <LI><B>PROCEDURE_TYPE</B> short => kind of procedure:
     * <UL>
     * <LI> * procedureResultUnknown - May return a result
     * <LI> * procedureNoResult - Does not return a result
     * <LI> * procedureReturnsResult - Returns a result
     * </UL>
     * </OL>
     *
     * @param catalog a catalog name; "" retrieves those without a
     * catalog
     * @param schemaPattern a schema name pattern; "" retrieves those
     * without a schema
     * @param procedureNamePattern a procedure name pattern
     * @return ResultSet each row is a stored procedure description
     */
    public ResultSet getProcedures(String catalog,
				    String schemaPattern,
				    String procedureNamePattern)
	                    throws SQLException {

	Object[][] desc = {
	    {schemaPattern, "procedure_schem", "like", new Boolean(false)},
	    {procedureNamePattern, "procedure_name", "like", new Boolean(false)}
	};

	Statement stmt = con.createStatement();
	String str =
	    "select procedure_cat, procedure_schem, procedure_name," +
		" num_input_params, num_output_params, num_result_sets, " +
		"remarks, procedure_type from " +
		jschema + ".getprocedures " + getWhereClause(desc) +
		" order by procedure_schem, procedure_name";

	return stmt.executeQuery(str);
    }

    /**
     * Get a comma separated list of the database's SQL keywords.
     */
    public String getSQLKeywords() throws SQLException {
	return con.acquireServerInfo().getString(ServerInformation.SIIA_SQL92_KEYWORDS);
    }

    /**
     * What's the database vendor's preferred term for "schema"?
     */
    public String getSchemaTerm() throws SQLException {
	return con.acquireServerInfo().getString(ServerInformation.SIIA_SQL_OWNER_TERM);
    }

    /**
     * Get the schema names available in this database.  The results
     * are ordered by schema name.
     *
     * <P>The schema column is:
     * <OL>
     * <LI><B>TABLE_SCHEM</B> String => schema name
     * </OL>
     * @return ResultSet each row has a single String column that is a
     * schema name
     */
    public ResultSet getSchemas() throws SQLException {
        Statement stmt = con.createStatement();
	String str = "select table_schem from " + jschema + ".getschemas " +
	    " order by table_schem";
	return stmt.executeQuery(str);
    }

    /**
     * This is the string that can be used to escape '_' and '%' in
     * a search string pattern style catalog search parameters
     */
    public String getSearchStringEscape() throws SQLException {
	return con.acquireServerInfo().getString(ServerInformation.SIIA_SQL_SEARCH_PATTERN_ESCAPE);
    }

    /**
     * Get a comma separated list of string functions.
     */
    public String getStringFunctions() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_STRING_FUNCTIONS);
	// Bit i of item 74 names funcNames[i], in this exact order. The 24 names use bits 0 to 23.
	String[] funcNames = { "CONCAT",
			       "INSERT",
			       "LEFT",
			       "LTRIM",
			       "LENGTH",
			       "LOCATE",
			       "LCASE",
			       "REPEAT",
			       "REPLACE",
			       "RIGHT",
			       "RTRIM",
			       "SUBSTRING",
			       "UCASE",
			       "ASCII",
			       "CHAR",
			       "DIFFERENCE",
			       "LOCATE_2",
			       "SOUNDEX",
			       "SPACE",
			       "BIT_LENGTH",
			       "CHAR_LENGTH",
			       "CHARACTER_LENGTH",
			       "OCTET_LENGTH",
			       "POSITION"};

	return makeFunctionString(value, funcNames);

    }

    /**
     * Get a comma separated list of system functions.
     */
    public String getSystemFunctions() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_SYSTEM_FUNCTIONS);
	// Three names, so only bits 0 to 2 of item 76 count.
	String[] funcNames = {"USER", "DATABASE", "IFNULL"};

	return makeFunctionString(value, funcNames);
    }

    /**
     * Get a description of table permissions in a catalog.
     *
     * <P>Only privileges matching the schema and table name
     * criteria are returned.  They are ordered by SCHEM,
     * and TABLE. Within a table, the privileges are ordered by PRIVILEGE.
     *
     * <P>Each row is a table privilege description with the following columns:
     * <OL>
     * <LI><B>TABLE_CAT</B> String => table catalog (may be null)
     * <LI><B>TABLE_SCHEM</B> String => table schema (may be null)
     * <LI><B>TABLE_NAME</B> String => table name
     * <LI><B>GRANTOR</B> => grantor of access (may be null)
     * <LI><B>GRANTEE</B> String => grantee of access
     * <LI><B>PRIVILEGE</B> String => name of access (SELECT,
     * INSERT, UPDATE, REFRENCES, ...)
     * <LI><B>IS_GRANTABLE</B> String => "YES" if grantee is permitted
     * to grant to others; "NO" if not; null if unknown
     * </OL>
     *
     * @param catalog a catalog name; "" retrieves those without a
     * catalog
     * @param schemaPattern a schema name pattern; "" retrieves those
     * without a schema
     * @param tableNamePattern a table name pattern
     * @return ResultSet each row is a table privilege description
     */
    public ResultSet getTablePrivileges(String catalog,
					 String schemaPattern,
					 String tableNamePattern)
	                              throws SQLException {

	Object[][] desc = {
	    {schemaPattern, "table_schem", "like", new Boolean(false)},
	    {tableNamePattern, "table_name", "like", new Boolean(false)}
	};

	Statement stmt = con.createStatement();
	String str =
	    "select table_cat, table_schem, table_name, " +
		"grantor, grantee, privilege, is_grantable from " +
		jschema + ".gettableprivileges " +
		getWhereClause(desc) +
		" order by table_schem, table_name, privilege";

	return stmt.executeQuery(str);
    }

    /**
     * Get a description of tables available in a catalog.
     *
     * <P>Only table descriptions matching the catalog, schema, table
     * name and type criteria are returned.  They are ordered by
     * TABLE_TYPE, TABLE_SCHEM and TABLE_NAME.
     *
     * <P>Each table description has the following columns:
     * <OL>
     * <LI><B>TABLE_CAT</B> String => table catalog (may be null)
     * <LI><B>TABLE_SCHEM</B> String => table schema (may be null)
     * <LI><B>TABLE_NAME</B> String => table name
     * <LI><B>TABLE_TYPE</B> String => table type.  Typical types are "TABLE",
     * "VIEW",	"SYSTEM TABLE", "GLOBAL TEMPORARY",
     * "LOCAL TEMPORARY", "ALIAS", "SYNONYM".
     * <LI><B>REMARKS</B> String => explanatory comment on the table
     * </OL>
     *
     * @param catalog a catalog name; "" retrieves those without a
     * catalog
     * @param schemaPattern a schema name pattern; "" retrieves those
     * without a schema
     * @param tableNamePattern a table name pattern
     * @param types a list of table types to include; null returns all types
     * @return ResultSet each row is a table description
     */
    public ResultSet getTables(String catalog,
				String schemaPattern,
				String tableNamePattern,
				String types[])
	                    throws SQLException {

	Object[][] desc = {
	    {schemaPattern, "table_schem", "like", new Boolean(false)},
	    {tableNamePattern, "table_name", "like", new Boolean(false)}
	};

	String str =
	    "select table_cat, table_schem, table_name, " +
		"table_type, remarks from " +
		jschema + ".gettables ";

	// w is kept apart from str so the loop below can tell whether a where clause was already
	// written.
	String w = getWhereClause(desc);
	str += w;

	// A null types array means every type. Within the array, null entries are skipped. If every
	// entry is null or the array is empty, no type condition is added.
	if (types != null) {
	    boolean first = true;

	    for (int l = 0; l < types.length; l += 1) {
		if (types[l] != null) {
		    if (first) {
			// getWhereClause returns "" when neither pattern was given, and then this condition
			// must open the clause itself.
			str += (w.length() == 0 ? "where " : "and ");
			// Each type is quoted with its quotes doubled. Example: {"TABLE", null, "VIEW"} with a
			// table pattern adds "and table_type in('TABLE','VIEW') ".
			str += ("table_type in('" + duplicateQuote(types[l]) + "'");
			first = false;
		    } else {
			str += ",'" + duplicateQuote(types[l]) + "'";
		    }
		}
	    }

	    // The list is closed only if it was opened, and the trailing space lets "order by" follow
	    // directly.
	    if (first == false) {
		str += ") ";
	    }
	}


	// The where clause and the in list both end in a space, so order by can follow directly.
	str += "order by table_type, table_schem, table_name";

        Statement stmt = con.createStatement();
	return stmt.executeQuery(str);
    }

    /**
     * Get a comma separated list of time and date functions.
     */
    public String getTimeDateFunctions() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_TIMEDATE_FUNCTIONS);
	// Bit i of item 148 names funcNames[i]. The 21 names use bits 0 to 20.
	String[] funcNames = { "NOW",
			       "CURDATE",
			       "DAYOFMONTH",
			       "DAYOFWEEK",
			       "DAYOFYEAR",
			       "MONTH",
			       "QUARTER",
			       "WEEK",
			       "YEAR",
			       "CURTIME",
			       "HOUR",
			       "MINUTE",
			       "SECOND",
			       "TIMESTAMPADD",
			       "TIMESTAMPDIFF",
			       "DAYNAME",
			       "MONTHNAME",
			       "CURRENT_DATE",
			       "CURRENT_TIME",
			       "CURRENT_TIMESTAMP",
			       "EXTRACT"};

	return makeFunctionString(value, funcNames);
    }

    /**
     * Get a description of table types available in a catalog.
     *
     * <P>The results are ordered by table type.
     *
     * <P>The table type is:
     * <OL>
     * <LI><B>TABLE_TYPE</B> String => table type.  Typical types are "TABLE",
     * "VIEW",	"SYSTEM TABLE", "GLOBAL TEMPORARY",
     * "LOCAL TEMPORARY", "ALIAS", "SYNONYM".
     * </OL>
     * @return ResultSet each row has a single String column that is a
     * table type
     */
    public ResultSet getTableTypes() throws SQLException {
        Statement stmt = con.createStatement();
        ResultSet rs = stmt.executeQuery("select table_type from " +
		    jschema + ".gettabletypes order by table_type");
	return rs;
    }

    /**
     * Get a description of the standard SQL types supported.
     *
     * <P>The result set is ordered by DATA_TYPE.
     *
     * <P> Each type description has the following columns:
     * <OL>
     * <LI><B>TYPE_NAME</B> String => Type name
     * <LI><B>DATA_TYPE</B> short => SQL data type from java.sql.Types
     * <LI><B>PRECISION</B> int => maximum precision
     * <LI><B>LITERAL_PREFIX</B> String => prefix used to quote a literal
     * (may be null)
     * <LI><B>LITERAL_SUFFIX</B> String => suffix used to quote a literal
     * (may be null)
     * <LI><B>CREATE_PARAMS</B> String => parameters used in creating
     * the type (may be null)
     * <LI><B>NULLABLE</B> short => can you use NULL for this type?
     * <UL>
     * <LI> * typeNoNulls - does not allow NULL values
     * <LI> * typeNullable - allows NULL values
     * <LI> * typeNullableUnknown - nullability unknown
     * </UL>
     * <LI><B>CASE_SENSITIVE</B> boolean=> is it case sensitive?
     * <LI><B>SEARCHABLE</B> short => can you use "WHERE" based on this type?
     * <UL>
     * <LI> * typePredNone - No support
     * <LI> * typePredChar - Only supported with WHERE .. FROM .. LIKE only
     * <LI> * typePredBasic - Supported except for WHERE .. LIKE
     * <LI> * typeSearchable - Supported for all WHERE ..
     * </UL>
     * <LI><B>UNSIGNED_ATTRIBUTE</B> boolean => is it unsigned?
     * <LI><B>FIXED_PREC_SCALE</B> boolean => can it be a money value?
     * <LI><B>AUTO_INCREMENT</B> boolean => can it be used for an
     * auto-increment value?
     * <LI><B>LOCAL_TYPE_NAME</B> String => localized version of type name
     * (may be null)
     * <LI><B>MINIMUM_SCALE</B> short => minimum scale supported
     * <LI><B>MAXIMUM_SCALE</B> short => maximum scale supported
     * <LI><B>SQL_DATA_TYPE</B> int => not used
     * <LI><B>SQL_DATETIME_SUB</B> int => not used
     * <LI><B>NUM_PREC_RADIX</B> int => usually 2 or 10
     * </OL>
     *
     * @return ResultSet each row is an SQL type description
     */
    public ResultSet getTypeInfo() throws SQLException {
	// create a statement
	Statement stmt=con.createStatement();

	// The renames produce the JDBC column labels: column_size reads as PRECISION (quoted because
	// it is a keyword) and auto_unique_value as AUTO_INCREMENT.
	String qry = "select type_name, data_type, " +
	    "column_size as \"precision\", literal_prefix, literal_suffix, " +
	    "create_params, " +
	    "nullable, case_sensitive, searchable, unsigned_attribute, " +
	    "fixed_prec_scale, auto_unique_value as auto_increment, " +
	    "local_type_name, minimum_scale, maximum_scale, " +
	    "sql_data_type, sql_datetime_sub, num_prec_radix" +
	    " from " + jschema +".gettypeinfo order by data_type";

	return stmt.executeQuery(qry);
    }

    /**
     * Get the URL for this DBMS.
     */
    public String getURL() throws SQLException {
	return con.getURL();
    }

    /**
     * What's our user name as known to the database?
     */
    public String getUserName() throws SQLException {
	return con.getCurrentUser();
    }

    /**
     * Get a description of a table's columns that are automatically
     * updated when any value in a row is updated.
     *
     * <P>They are ordered by ORDINAL_POSITION.
     *
     * <P>Each column description has the following columns:
     * <OL>
     * <LI><B>SCOPE</B> short => is this in the current row -  this is
     * no guarantee that a row can always be uniquely identified
     * <LI><B>COLUMN_NAME</B> String => column name
     * <LI><B>DATA_TYPE</B> short => SQL data type from java.sql.Types
     * <LI><B>TYPE_NAME</B> String => Data source dependent type name
     * <LI><B>COLUMN_SIZE</B> int => precision
     * <LI><B>BUFFER_LENGTH</B> int => not used
     * <LI><B>DECIMAL_DIGITS</B> short	=> scale
     * <LI><B>PSEUDO_COLUMN</B> short => is this a pseudo column like
     * an Oracle ROWID
     * <UL>
     * <LI> * versionColumnUnknown - may or may not be pseudo column
     * <LI> * versionColumnNotPseudo - is NOT a pseudo column
     * <LI> * versionColumnPseudo - is a pseudo column
     * </UL>
     * </OL>
     *
     * @param catalog a catalog name; "" retrieves those without a
     * catalog
     * @param schema a schema name pattern; "" retrieves those without a
     * schema
     * @param table a table name
     * @return ResultSet each row is a column description
     */
    public ResultSet getVersionColumns(String catalog,
					String schema,
					String table)
	                    throws SQLException {

	Object[][] desc = {
	    {schema, "schemaname", "=", new Boolean(false)},
	    {table, "tablename", "=", new Boolean(false)},
	};

	// Filters on schemaname and tablename, like getBestRowIdentifier. The trailing space of wc, or
	// its absence, lets "order by" follow directly.
	String wc =  this.getWhereClause(desc);

        Statement stmt = con.createStatement();

	// seqno is renamed so the result carries ordinal_position and the order by can name the alias.
	String qry = "select scope, column_name, data_type, " +
	    "type_name, column_size, " +
	    "buffer_length, decimal_digits, " +
	    "pseudo_column, seqno as ordinal_position from " +
	    jschema + ".getversioncolumns " + wc +
	    "order by ordinal_position";

	return stmt.executeQuery(qry);
    }

    /**
     * Does a catalog appear at the start of a qualified table name?
     * (Otherwise it appears at the end)
     *
     */
    public boolean isCatalogAtStart() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_CATALOG_LOCATION);
	return (value == 1);
    }

    /**
     * Is the database in read-only mode?
     */
    public boolean isReadOnly() throws SQLException {
	return con.isReadOnly();
    }

    /**
     * Are concatenations between NULL and non-NULL values NULL?
     */
    public boolean nullPlusNonNullIsNull() throws SQLException {
	// The test is inverted: 0 means a concatenation with NULL yields NULL.
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_CONCAT_NULL_BEHAVIOR);
	return (value == 0);
    }

    /**
     * Are NULL values sorted at the end regardless of sort order?
     */
    public boolean nullsAreSortedAtEnd() throws SQLException {
	// Item 58 is one code read by the four null-sort methods: 0 high, 1 low, 2 at start, 4 at end.
	// For those codes exactly one method answers true, and for any other code none does.
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_NULL_COLLATION);
	return (value == 4);
    }

    /**
     * Are NULL values sorted at the start regardless of sort order?
     */
    public boolean nullsAreSortedAtStart() throws SQLException {
	// Code 2 of item 58.
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_NULL_COLLATION);
	return (value == 2);
    }

    /**
     * Are NULL values sorted high?
     */
    public boolean nullsAreSortedHigh() throws SQLException {
	// Code 0 of item 58, so a server that never sets the item reads as sorted high.
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_NULL_COLLATION);
	return (value == 0);
    }

    /**
     * Are NULL values sorted low?
     */
    public boolean nullsAreSortedLow() throws SQLException {
	// Code 1 of item 58.
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_NULL_COLLATION);
	return (value == 1);
    }

    /**
     * Are unquoted identifiers stored in lower case?
     */
    public boolean storesLowerCaseIdentifiers() throws SQLException {
	// Item 155 describes unquoted identifiers: 1 upper, 2 lower, 3 or 4 mixed.
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_IDENTIFIER_CASE);
	return (value == 2);
    }

    /**
     * Are quoted identifiers stored in lower case?
     */
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
	// Item 61 describes quoted identifiers: 1 upper, 2 lower, 4 mixed. Unlike item 155, code 3
	// makes all three false.
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_QUOTED_IDENTIFIER_CASE);
	return (value == 2);
    }

    /**
     * Are unquoted identifiers stored in mixed case?
     */
    public boolean storesMixedCaseIdentifiers() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_IDENTIFIER_CASE);
	// Both 3 and 4 count as mixed for unquoted identifiers.
	return (value == 4 || value == 3);
    }

    /**
     * Are quoted identifiers stored in mixed case?
     */
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_QUOTED_IDENTIFIER_CASE);
	return (value == 4);
    }

    /**
     * Are unquoted identifiers stored in upper case?
     */
    public boolean storesUpperCaseIdentifiers() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_IDENTIFIER_CASE);
	return (value == 1);
    }

    /**
     * Are quoted identifiers stored in upper case?
     */
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_QUOTED_IDENTIFIER_CASE);
	return (value == 1);
    }

    /**
     * Is the ANSI92 entry level SQL grammar supported?
     */
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
	int conformance = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_SQL_CONFORMANCE);
	// Item 62 is a bitmask: 1 entry level, 4 intermediate, 8 full. Each level is tested on its
	// own, so full can be true while entry is false if the server sets only bit 8.
	return ((conformance & 1) != 0);
    }

    /**
     * Is the ANSI92 full SQL grammar supported?
     */
    public boolean supportsANSI92FullSQL() throws SQLException {
	int conformance = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_SQL_CONFORMANCE);
	return ((conformance & 8) != 0);
    }

    /**
     * Is the ANSI92 intermediate SQL grammar supported?
     */
    public boolean supportsANSI92IntermediateSQL() throws SQLException {
	int conformance = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_SQL_CONFORMANCE);
	return ((conformance & 4) != 0);
    }

    /**
     * Is "ALTER TABLE" with add column supported?
     */
    public boolean supportsAlterTableWithAddColumn() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_ALTER_TABLE);
	// Bit 0x20 of item 6. Dropping a column is tested on other bits of the same item.
	return ((value & 0x20) != 0);
    }

    /**
     * Is "ALTER TABLE" with drop column supported?
     */
    public boolean supportsAlterTableWithDropColumn() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_ALTER_TABLE);
	// 0xc00 covers two bits (0x400 and 0x800), and either one set answers true.
	return ((value & 0xc00) != 0);
    }

    /**
     * Can a catalog name be used in a data manipulation statement?
     */
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_CATALOG_USAGE);
	// Item 11 is a bitmask of where a catalog name may appear: 1 manipulation, 2 procedure calls,
	// 4 table definitions, 8 index definitions, 0x10 privilege definitions. Item 120 uses the same
	// layout for schema names.
	return ((value & 1) != 0);
    }

    /**
     * Can a catalog name be used in an index definition statement?
     */
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_CATALOG_USAGE);
	return ((value & 8) != 0);
    }

    /**
     * Can a catalog name be used in a privilege definition statement?
     */
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_CATALOG_USAGE);
	return ((value & 0x10) != 0);
    }

    /**
     * Can a catalog name be used in a procedure call statement?
     */
    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_CATALOG_USAGE);
	return ((value & 2) != 0);
    }

    /**
     * Can a catalog name be used in a table definition statement?
     */
    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_CATALOG_USAGE);
	return ((value & 4) != 0);
    }

    /**
     * Is column aliasing supported?
     */
    public boolean supportsColumnAliasing() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_COLUMN_ALIAS);
	// Only bit 1 of item 92 is tested.
	return ((value & 1) != 0);
    }

    /**
     * Is the CONVERT function between SQL types supported?
     */
    public boolean supportsConvert() throws SQLException {
	int value = con.acquireServerInfo().getInt(130);
	// Only bit 1 of item 130 is tested. The two-argument form reads per-type items instead.
	return ((value & 1) != 0);
    }

    /**
     * Maps a java.sql.Types code to the server's bit for that
     * conversion target; 0 if unknown.
     */
    private int mapTypeJdbcSIIA(int jdbcType) {
	// Every value is a distinct power of two, so it can be tested with & against a conversion mask
	// read from the server. An unlisted type gives 0, which fails that test. A type added here
	// needs a matching entry in mapTypeJdbcSIIA2, or it can never be a source.
	switch (jdbcType) {
	case Types.BIGINT:
	    return 16384;
	case Types.LONGVARBINARY:
	    return 262144;
	case Types.VARBINARY:
	    return 2048;
	case Types.BINARY:
	    return 1024;
	case Types.LONGVARCHAR:
	    return 512;
	case Types.CHAR:
	    return 1;
	case Types.NUMERIC:
	    return 2;
	case Types.DECIMAL:
	    return 4;
	case Types.INTEGER:
	    return 8;
	case Types.SMALLINT:
	    return 16;
	case Types.FLOAT:
	    return 32;
	case Types.REAL:
	    return 64;
	case Types.DOUBLE:
	    return 128;
	case Types.VARCHAR:
	    return 256;
	case Types.DATE:
	    return 32768;
	case Types.TIME:
	    return 65536;
	case Types.TIMESTAMP:
	    return 131072;
	default:
	    return 0;
	}
    }

    /**
     * Maps a java.sql.Types code to the server info item holding the
     * conversions supported from that type; 0 if unknown.
     */
    private int mapTypeJdbcSIIA2(int jdbcType) {
	// Values here are server info item numbers, not bits. An unlisted type gives 0, which tells
	// supportsConvert the source is unknown, so item 0 is never read through this path.
	switch (jdbcType) {
	case Types.BIGINT:
	    return ServerInformation.SIIA_SQL_CONVERT_BIGINT;
	case Types.LONGVARBINARY:
	    return ServerInformation.SIIA_SQL_CONVERT_LONGVARBINARY;
	case Types.VARBINARY:
	    return ServerInformation.SIIA_SQL_CONVERT_VARBINARY;
	case Types.BINARY:
	    return ServerInformation.SIIA_SQL_CONVERT_BINARY;
	case Types.LONGVARCHAR:
	    return ServerInformation.SIIA_SQL_CONVERT_LONGVARCHAR;
	case Types.CHAR:
	    return ServerInformation.SIIA_SQL_CONVERT_CHAR;
	case Types.NUMERIC:
	    return ServerInformation.SIIA_SQL_CONVERT_NUMERIC;
	case Types.DECIMAL:
	    return ServerInformation.SIIA_SQL_CONVERT_DECIMAL;
	case Types.INTEGER:
	    return ServerInformation.SIIA_SQL_CONVERT_INTEGER;
	case Types.SMALLINT:
	    return ServerInformation.SIIA_SQL_CONVERT_SMALLINT;
	case Types.FLOAT:
	    return ServerInformation.SIIA_SQL_CONVERT_FLOAT;
	case Types.REAL:
	    return ServerInformation.SIIA_SQL_CONVERT_REAL;
	case Types.DOUBLE:
	    return ServerInformation.SIIA_SQL_CONVERT_DOUBLE;
	case Types.VARCHAR:
	    return ServerInformation.SIIA_SQL_CONVERT_VARCHAR;
	case Types.DATE:
	    return ServerInformation.SIIA_SQL_CONVERT_DATE;
	case Types.TIME:
	    return ServerInformation.SIIA_SQL_CONVERT_TIME;
	case Types.TIMESTAMP:
	    return ServerInformation.SIIA_SQL_CONVERT_TIMESTAMP;
	default:
	    return 0;
	}
    }

    /**
     * Is CONVERT between the given SQL types supported?
     */
    public boolean supportsConvert(int parm1, int parm2) throws SQLException {
	// parm1 is the source and parm2 the target java.sql.Types code. The source selects a server
	// info item through mapTypeJdbcSIIA2, and that item's value is a bitmask of allowed targets.
	// The target selects one bit of it through mapTypeJdbcSIIA. Example: TIMESTAMP to CHAR reads
	// item 137 and tests bit 1, so the answer is true only when that item is odd. A source missing
	// from the table leaves from_ok false, and the answer is false with no server call.
	boolean from_ok = false;
	boolean to_ok = false;
	int v = 0;

	// 0 is Types.NULL. As a source it needs no server lookup and stands for every target.
	if (parm1 == Types.NULL || mapTypeJdbcSIIA2(parm1) > 0) {
	    from_ok = true;
	    if (parm1 != Types.NULL) {
		v = con.acquireServerInfo().getInt(mapTypeJdbcSIIA2(parm1));
	    } else {
		// Integer.MAX_VALUE has bits 0 to 30 set. That covers every mask mapTypeJdbcSIIA returns
		// (the largest, 262144, is bit 18), so any known target passes.
		v = Integer.MAX_VALUE;
	    }
	}

	// A target of 0 (Types.NULL) always passes. Any other target missing from mapTypeJdbcSIIA maps
	// to mask 0 and fails. to_ok can be true while from_ok is false, so both are required.
	to_ok = (parm2 == Types.NULL) || ((v & mapTypeJdbcSIIA(parm2)) != 0);
	return from_ok && to_ok;
    }

    public boolean supportsCoreSQLGrammar() throws SQLException {
	return true;
    }

    /**
     * Are correlated subqueries supported?
     */
    public boolean supportsCorrelatedSubqueries() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_SUBQUERIES);
	// Bit 0x10 of item 75; other bits of that item are not read here.
	return ((value & 0x10) != 0);
    }

    /**
     * Are both data definition and data manipulation statements
     * within a transaction supported?
     */
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
	// Code 2 of item 77.
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_TXN_CAPABLE);
	return (value == 2);
    }

    /**
     * Are only data manipulation statements within a transaction supported?
     */
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
	// Code 1 of item 77.
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_TXN_CAPABLE);
	return (value == 1);
    }

    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
	return false;
    }

    /**
     * Are expressions in "ORDER BY" lists supported?
     */
    public boolean supportsExpressionsInOrderBy() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_EXPRESSIONS_IN_ORDERBY);
	return (value == 1);
    }

    public boolean supportsExtendedSQLGrammar() throws SQLException {
	return true;
    }

    /**
     * Are full nested outer joins supported?
     */
    public boolean supportsFullOuterJoins() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_OJ_CAPABILITIES);
	// Item 60 is read as a bitmask here but only tested for nonzero by supportsOuterJoins and
	// supportsLimitedOuterJoins, so any bit set makes both of those true.
	return ((value & 4) != 0);
    }

    /**
     * Is some form of "GROUP BY" clause supported?
     */
    public boolean supportsGroupBy() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_GROUP_BY);
	// Item 33: 0 means no GROUP BY, and any other code counts as some support. Codes 2 and 3 are
	// the two specific forms tested below.
	return (value != 0);
    }

    /**
     * Can a "GROUP BY" clause add columns not in the SELECT?
     */
    public boolean supportsGroupByBeyondSelect() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_GROUP_BY);
	return (value == 2);
    }

    /**
     * Can a "GROUP BY" clause use columns not in the SELECT?
     */
    public boolean supportsGroupByUnrelated() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_GROUP_BY);
	return (value == 3);
    }

    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
	return true;
    }

    /**
     * Is the escape character in "LIKE" clauses supported?
     */
    public boolean supportsLikeEscapeClause() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_LIKE_ESCAPE_CLAUSE);
	return (value != 0);
    }

    /**
     * Is there limited support for outer joins?
     */
    public boolean supportsLimitedOuterJoins() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_OJ_CAPABILITIES);
	return (value != 0);
    }

    public boolean supportsMinimumSQLGrammar() throws SQLException {
	return true;
    }

    public boolean supportsMixedCaseIdentifiers() throws SQLException {
	return false;
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
	return true;
    }

    public boolean supportsMultipleResultSets() throws SQLException {
	return false;
    }

    public boolean supportsMultipleTransactions() throws SQLException {
	return true;
    }

    public boolean supportsNonNullableColumns() throws SQLException {
	return true;
    }

    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
	return false;
    }

    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
	return false;
    }

    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
	return true;
    }

    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
	return true;
    }

    /**
     * Can an "ORDER BY" clause use columns not in the SELECT?
     */
    public boolean supportsOrderByUnrelated() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_ORDER_BY_COLUMNS_IN_SELECT);
	return (value != 0);
    }

    /**
     * Is some form of outer join supported?
     */
    public boolean supportsOuterJoins() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_OJ_CAPABILITIES);
	return (value != 0);
    }

    public boolean supportsPositionedDelete() throws SQLException {
	return true;
    }

    public boolean supportsPositionedUpdate() throws SQLException {
	return true;
    }

    /**
     * Can a schema name be used in a data manipulation statement?
     */
    public boolean supportsSchemasInDataManipulation() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_SCHEMA_USAGE);
	// Same bit layout as item 11, applied to schema names.
	return ((value & 1) != 0);
    }

    /**
     * Can a schema name be used in an index definition statement?
     */
    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_SCHEMA_USAGE);
	return ((value & 8) != 0);
    }

    /**
     * Can a schema name be used in a privilege definition statement?
     */
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_SCHEMA_USAGE);
	return ((value & 0x10) != 0);
    }

    /**
     * Can a schema name be used in a procedure call statement?
     */
    public boolean supportsSchemasInProcedureCalls() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_SCHEMA_USAGE);
	return ((value & 2) != 0);
    }

    /**
     * Can a schema name be used in a table definition statement?
     */
    public boolean supportsSchemasInTableDefinitions() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_SCHEMA_USAGE);
	return ((value & 4) != 0);
    }

    public boolean supportsSelectForUpdate() throws SQLException {
	return false;
    }

    /**
     * Are stored procedure calls using the escape syntax supported?
     */
    public boolean supportsStoredProcedures() throws SQLException {
	int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_PROCEDURES);
	return (value == 1);
    }

    public boolean supportsSubqueriesInComparisons() throws SQLException {
	return true;
    }

    public boolean supportsSubqueriesInExists() throws SQLException {
	return true;
    }

    public boolean supportsSubqueriesInIns() throws SQLException {
	return true;
    }

    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
	return true;
    }

    public boolean supportsTableCorrelationNames() throws SQLException {
	return true;
    }

    /**
     * Is the given transaction isolation level supported?
     * Throws for unknown levels.
     */
    public boolean supportsTransactionIsolationLevel(int parm1) throws SQLException {
	// The four level constants of java.sql.Connection are 1, 2, 4 and 8, so each serves directly
	// as a bit of server info item 78. Example: an item value of 10 (8 + 2) makes READ_COMMITTED
	// and SERIALIZABLE true and the other two false. TRANSACTION_NONE (0) is always false without
	// asking the server. Any other number throws DbException(3) carrying that number.
	switch (parm1) {
	case Connection.TRANSACTION_NONE:
	    return false;
	case Connection.TRANSACTION_READ_UNCOMMITTED:
	case Connection.TRANSACTION_READ_COMMITTED:
	case Connection.TRANSACTION_REPEATABLE_READ:
	case Connection.TRANSACTION_SERIALIZABLE:
	    {
		int value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_TXN_ISOLATION_OPTION);
		return ((parm1 & value) == parm1);
	    }
	default:
	    throw new DbException(DbException.ILLEGAL_ISOLATION, "" + parm1);
	}
    }

    public boolean supportsTransactions() throws SQLException {
	return true;
    }

    public boolean supportsUnion() throws SQLException {
	return true;
    }

    public boolean supportsUnionAll() throws SQLException {
	return true;
    }

    public boolean usesLocalFilePerTable() throws SQLException {
	return false;
    }

    public boolean usesLocalFiles() throws SQLException {
	return false;
    }

    /**
     * Are deletes detected for the given result set type?
     * Throws for unknown result set types.
     *
     * @param type -	ResultSetType (RSTYPE_FORWARD_ONLY,
     *                  RSTYPE_SCROLL_INSENSITIVE or
     *			RSTYPE_SCROLL_SENSITIVE)
     * @return true if <I>type</i> is detected by the driver
     * @exception SQLException
     *
     */
    public boolean deletesAreDetected(int type) throws SQLException {
	// An unknown type throws, and all three legal types answer false. The same pattern holds for
	// every visibility and detection method below.
	testResultSetType(type);
	return false;
    }

    /**
     * Retrieves the Connection that produced this metadata.
     * @return The Connection that produced this metadata.
     */
    public Connection getConnection() throws SQLException {
	return con;
    }

    /**
     * Get a catalog's User Defined Type infomations.
     *
     * @param catalog a catalog name; "" retrieves those without a
     * @param schemaPattern a schema name pattern; "" retrieves those
     * without a schema
     * @param typeNamePattern a name pattern; may be a fully-qualified
     * @param types a list of user-named types to include;
     * null returns all types
     * @return ResultSet each row is a User defined Type (UDT)
     */
    public ResultSet getUDTs(String catalog,
			      String schemaPattern,
			      String typeNamePattern,
			      int[] types)
	                  throws SQLException {

	// A null pattern or types list drops its filter; the others are bound as parameters.
	String w = (schemaPattern == null ? "" : " and type_schem like ?") +
	    (typeNamePattern == null ? "" : " and type_name like ?");
	for (int l = 0; types != null && l < types.length; l += 1)
	    w += (l == 0 ? " and data_type in(?" : ",?") + (l == types.length - 1 ? ")" : "");
	String str =
	    "select type_cat, type_schem, type_name, class_name, " +
		"data_type, remarks from " +
		jschema + ".getudts" + w.replaceFirst(" and", " where");

	PreparedStatement pstmt = con.prepareStatement(str);
	int p = 1;
	if (schemaPattern != null) pstmt.setString (p++, schemaPattern);
	if (typeNamePattern != null) pstmt.setString (p++, typeNamePattern);
	for (int l = 0; types != null && l < types.length; l += 1)
	    pstmt.setInt (p++, types[l]);
	return pstmt.executeQuery();
    }

    /**
     * Do we detect inserts to this result?
     *
     * @param type   ResultSetType (RSTYPE_FORWARD_ONLY,
     *               RSTYPE_SCROLL_INSENSITIVE or RSTYPE_SCROLL_SENSITIVE)
     * @return true if inserts to this result set are detected by the driver
     * @exception SQLException
     */
    public boolean insertsAreDetected(int type) throws SQLException {
	testResultSetType(type);
	return false;
    }

    /**
     * Can deletes made by others be seen?
     *
     * @param type   ResultSetType (RSTYPE_FORWARD_ONLY,
     *                RSTYPE_SCROLL_INSENSITIVE or RSTYPE_SCROLL_SENSITIVE)
     * @return true if seen by others
     * @exception SQLException
     */
    public boolean othersDeletesAreVisible(int type) throws SQLException {
	testResultSetType(type);
	return false;
    }

    /**
     * Can inserts made by others be seen?
     *
     * @param type   ResultSetType (RSTYPE_FORWARD_ONLY,
     *                RSTYPE_SCROLL_INSENSITIVE or RSTYPE_SCROLL_SENSITIVE)
     * @return true if seen by others
     * @exception SQLException
     */
    public boolean othersInsertsAreVisible(int type) throws SQLException {
	testResultSetType(type);
	return false;
    }

    /**
     * Can others' updates be seen?
     *
     * @param type   ResultSetType (RSTYPE_FORWARD_ONLY,
     *              RSTYPE_SCROLL_INSENSITIVE or RSTYPE_SCROLL_SENSITIVE)
     * @return true if seen by others
     * @exception SQLException
     */
    public boolean othersUpdatesAreVisible(int type) throws SQLException {
	testResultSetType(type);
	return false;
    }

    /**
     * Can deletes by this result set be seen in this result set?
     *
     * @param type   ResultSetType (RSTYPE_FORWARD_ONLY,
     *                RSTYPE_SCROLL_INSENSITIVE or RSTYPE_SCROLL_SENSITIVE)
     * @return true if deletes is visible
     * @exception SQLException
     */
    public boolean ownDeletesAreVisible(int type) throws SQLException {
	testResultSetType(type);
	return false;
    }

    /**
     * Can inserts by this result set be seen in this result set?
     *
     * @param type   ResultSetType (RSTYPE_FORWARD_ONLY,
     *             RSTYPE_SCROLL_INSENSITIVE or RSTYPE_SCROLL_SENSITIVE)
     * @return true if inserts visible
     * @exception SQLException
     */
    public boolean ownInsertsAreVisible(int type) throws SQLException {
	testResultSetType(type);
	return false;
    }

    /**
     * Can updates by this result set be seen in this result set?
     *
     * @param type   ResultSetType (RSTYPE_FORWARD_ONLY,
     *             RSTYPE_SCROLL_INSENSITIVE or RSTYPE_SCROLL_SENSITIVE)
     * @return true if updates are visible
     * @exception SQLException
     */
    public boolean ownUpdatesAreVisible(int type) throws SQLException {
	testResultSetType(type);
	return false;
    }

    /**
     * Are batch updates supported? A "no batch support" error from the
     * server is taken as no support.
     */
    public boolean supportsBatchUpdates() throws SQLException {
 	// value starts at 0, so the one tolerated error below reads as "not supported".
 	int value = 0;
 	try {
 	    value = con.acquireServerInfo().getInt(ServerInformation.SIIA_SQL_BATCH_SUPPORT);
 	  } catch (DbException e) {
 	    // This exception is built only to learn the error code for 43. A caught error with that
 	    // code means no batch support, and any other DbException is rethrown as it is.
 	    DbException u = new DbException(DbException.SIIA_UNSUPPORTED);
 	    if (e.getErrorCode() != u.getErrorCode()) {
 		throw e;
 	    }
 	  }

 	// Any nonzero item value counts as support.
 	if (value != 0) return true;
 	else return false;
    }

    /**
     * Does the database support the concurrency type in combination
     * with the given result set type?
     *
     * @param type - a result set type, ResultSet.TYPE_forward_only, ResultSet.TYPE_SCROLL_INSENSITIVE or ResultSet.TYPE_SCROLL_SENSITIVE
     * @param concurrency - a concurrency type, RSCONCUR_READ_ONLY, RSCONCUR_UPDATABLE
     * @exception  SQLException - if a database access error occurs
     * @return true if that concurrency and result set type combination is supported
     */
    public boolean supportsResultSetConcurrency(int type,
						int concurrency)
	throws SQLException {

	// An unknown concurrency throws DbException(22) before the switch, so only the two legal
	// values reach it, and CONCUR_UPDATABLE always answers false.
	testConcurrency(concurrency);

	switch (concurrency) {
	case ResultSet.CONCUR_READ_ONLY:
	    // Read-only is supported exactly where the type is, which means forward-only only.
	    return supportsResultSetType(type);
	default:
	    return false;
	}
    }

    /**
     * Does the database support the given result set type?
     *
     * @param type - a result set type. ResultSet.TYPE_forward_only,
     * ResultSet.TYPE_SCROLL_INSENSITIVE or
     * ResultSet.TYPE_SCROLL_SENSITIVE
     * @return true if supported
     * @exception SQLException - if a database access error occurs
     */
    public boolean supportsResultSetType(int type) throws SQLException {
	// Validated first, so an unknown type throws DbException(20) instead of answering false.
	testResultSetType(type);

	switch (type) {
	case ResultSet.TYPE_FORWARD_ONLY:
	    return true;
	case ResultSet.TYPE_SCROLL_INSENSITIVE:
	case ResultSet.TYPE_SCROLL_SENSITIVE:
	// The two scrollable types share the default branch and are never supported.
	default:
	    return false;
	}
    }

    /**
     * Are updates detected for the given result set type?
     *
     * @param type   ResultSetType (RSTYPE_FORWARD_ONLY,
     *                RSTYPE_SCROLL_INSENSITIVE or RSTYPE_SCROLL_SENSITIVE)
     * @return true if visible
     * @exception SQLException
     */
    public boolean updatesAreDetected(int type) throws SQLException {
	testResultSetType(type);
	return false;
    }

    //
    // Functions added for JDBC 3.0
    //

    /**
     * Retrieves whether this database supports savepoints.
     *
     * @exception SQLException if a database access error occurs
     * @see java.sql.Savepoint
     */
    public boolean supportsSavepoints() throws SQLException {
	return false;
    }

    /** Retrieves whether this database supports named parameters
     * to callable statements
     *
     * @exception SQLException if a database access error occurs
     */
    public boolean supportsNamedParameters() throws SQLException {
	return false;
    }

    /**Retrieves whether it is possible to have multiple ResultSet objects
     * returned from a CallableStatement object simultaneously.
     *
     * @exception SQLException
     */
    public boolean supportsMultipleOpenResults() throws SQLException {
	return false;
    }

    /**
     * Retrieves whether auto generated keys can be obtained
     * from a Statement execution
     *
     * @return true if auto generated keys can be obtained
     * @see Statement#getGeneratedKeys
     */
    public boolean supportsGetGeneratedKeys() throws SQLException {
	return false;
    }
    /**
     * Get a description of the user defined type hierarchies
     * matching the given patterns.
     */
    public ResultSet getSuperTypes(String catalog,
				    String schemaPattern,
				    String typeNamePattern) throws SQLException {

	// Unlike the other queries, these bind the arguments as parameters, so no quote doubling is
	// done, and a non-null catalog takes part in the filter.
	String qry = "" +
	    "SELECT type_cat, type_schem, type_name, supertype_cat, " +
	    "supertype_schem, supertype_name " +
	    "FROM " + jschema + ".getsupertypes " +
	    "WHERE " +
	    (catalog == null ? "" : "type_cat like ? AND ") +
	    "type_schem LIKE ? AND " +
	    "type_name LIKE ?";

	PreparedStatement pstmt = con.prepareStatement(qry);
	int p = 1;
	if (catalog != null) pstmt.setString (p++, catalog);
	pstmt.setString (p++, schemaPattern);
	pstmt.setString (p, typeNamePattern);

	return pstmt.executeQuery();
    }


    /**
     * Get a description of the table hierarchies matching the given
     * patterns.
     */

    public ResultSet getSuperTables(String catalog,
				     String schemaPattern,
				     String tableNamePattern) throws SQLException {
	// Same parameter binding as getSuperTypes; all three arguments are like patterns.
	String qry = "" +
	    "SELECT table_cat, table_schem, table_name, supertable_name " +
	    "FROM " + jschema + ".getsupertables " +
	    "WHERE " +
	    (catalog == null ? "" : "table_cat LIKE ? AND ") +
	    "table_schem LIKE ? AND " +
	    "table_name LIKE ?";

	PreparedStatement pstmt = con.prepareStatement(qry);
	int p = 1;
	if (catalog != null) pstmt.setString (p++, catalog);
	pstmt.setString (p++, schemaPattern);
	pstmt.setString (p, tableNamePattern);

	return pstmt.executeQuery();
    }


    public ResultSet getAttributes(String catalog,
				    String schemaPattern,
				    String typeNamePattern,
				    String attributeNamePattern) throws SQLException {
	String qry = "" +
	    "SELECT type_cat, type_schem, type_name, attr_name, data_type, " +
	    "attr_type_name, attr_size, decimal_digits, num_prec_radix, " +
	    "nullable, remarks, attr_def, sql_data_type, sql_datetime_sub, " +
	    "char_octet_length, ordinal_position, is_nullable, scope_catalog, " +
	    "scope_schema, scope_table, source_data_type " +
	    "FROM " + jschema + ".getattributes " +
	    "WHERE " +
	    (catalog == null ? "" : "type_cat LIKE ? AND ") +
	    "type_schem LIKE ? AND " +
	    "type_name LIKE ? AND " +
	    "attr_name LIKE ?";

	// The bound like patterns, in the order they appear in the query.
	PreparedStatement pstmt = con.prepareStatement(qry);
	int p = 1;
	if (catalog != null) pstmt.setString (p++, catalog);
	pstmt.setString (p++, schemaPattern);
	pstmt.setString (p++, typeNamePattern);
	pstmt.setString (p, attributeNamePattern);

	return pstmt.executeQuery();
    }

    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
	// An unknown holdability answers false here instead of throwing, unlike the type and
	// concurrency checks.
	switch (holdability) {
	case ResultSet.HOLD_CURSORS_OVER_COMMIT:
	    return false;
	case ResultSet.CLOSE_CURSORS_AT_COMMIT:
	    return true;
	default:
	    return false;
	}
    }

    /**
     * Retrieves the default ResultSet holdability for this database.
     *
     * @return Returns default ResultSet holdability
     */
    public int getResultSetHoldability() throws SQLException {
	// Kept equal to the only holdability testHoldability accepts.
	return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    // database version, parsed once from the product version string
    private boolean gotVersion = false;
    private int dbMajor = 0;
    private int dbMinor = 0;

    private void getDbVersion() throws SQLException {
	if (gotVersion == false) {
	    String dbVersion = getDatabaseProductVersion();
            StringTokenizer t;
	    // Tokens split on '.', ' ', '(' and tab, so trailing text in parentheses becomes extra
	    // tokens that are never read.
	    t = new StringTokenizer(dbVersion,". (\t");

	    // A missing or non-numeric token stops the parse at that point. Values already stored
	    // stay, and the rest remain 0. Example: "1.2" gives major 1 and minor 20000, and a string
	    // that starts with text gives 0 and 0.
	    try {
		dbMajor = Integer.parseInt(t.nextToken());
		// dbMinor is added to rather than assigned, so this block must run only once per object,
		// and gotVersion ensures that.
		dbMinor += Integer.parseInt(t.nextToken())*10000;
		dbMinor += Integer.parseInt(t.nextToken())*100;
		dbMinor += Integer.parseInt(t.nextToken());
	    } catch (Exception e) {
		// parts that cannot be parsed are left as they are
	    }
	    // Set even after a failed parse, so a bad version string is not parsed again and the
	    // partial values are what callers see.
	    gotVersion = true;
	}
    }

    /** Retrieves the major version number of the underlying database. */
    public int getDatabaseMajorVersion() throws SQLException {
	// The first call of either version getter does the parse; later calls only read the cached
	// fields.
	this.getDbVersion();
	return dbMajor;
    }

    public int getDatabaseMinorVersion() throws SQLException {
	this.getDbVersion();
	return dbMinor;
    }


    /** Retrieves the major JDBC version number for this driver. */
    public int getJDBCMajorVersion() throws SQLException {
	return 3;
    }

    /** Retrieves the minor JDBC version number for this driver.
     * @exception SQLException
     */
    public int getJDBCMinorVersion() throws SQLException {
	return 0;
    }

    /** Indicates whether the SQLSTATEs returned by {@link SQLException#getSQLState}
     * are X/OPEN (now known as Open Group) SQL CLI SQLSTATEs or SQL99
     * SQLSTATEs.
     *
     * @return one of sqlStateXOpen or sqlStateSQL99.
     */
    public int getSQLStateType() throws SQLException {
	return sqlStateXOpen;
    }

    /** Indicates whether updates made to a LOB are made on a copy or directly
     * to the LOB.
     * @return true if updates are made to a copy of the LOB; false if updates are made directly to the LOB.
     */
    public boolean locatorsUpdateCopy() throws SQLException {
	return true;
    }

    /** Indicates whether statement pooling is supported.
     */
    public boolean supportsStatementPooling() throws SQLException {
	return true;
    }

    public ResultSet getExPrimaryKeys(String catalog,
            String schema,
            String table)
    throws SQLException {

        // Builds its own filter instead of using getWhereClause. The table pattern is always
        // present, and the schema pattern only when not null. Both use LIKE with doubled quotes.
        // Rows are ordered by key_seq within each table, unlike getPrimaryKeys, which orders by
        // column_name.
        StringBuffer sb = new StringBuffer();

        sb.append("SELECT table_cat, table_schem, table_name, ");
        sb.append("column_name, key_seq, pk_name, data_type, type_name, ");
        sb.append("column_size, decimal_digits, nullable ");
        sb.append(" FROM ");
        sb.append(jschema);
        sb.append(".getexprimarykeys ");
        sb.append("WHERE ");
        sb.append("table_name LIKE '");
        sb.append(table == null ? null : duplicateQuote(table));
        sb.append("' ");

        // A null schema drops the schema condition, so the table pattern then matches in every
        // schema.
        if (schema != null) {
            sb.append(" AND table_schem LIKE '");
            sb.append(duplicateQuote(schema));
            sb.append("' ");
        }

        // The preceding "' " supplies the space before ORDER BY.
        sb.append("ORDER BY table_cat, table_schem, table_name, key_seq");

        // create the Statement
        Statement stmt = con.createStatement();

        // execute the query
        return stmt.executeQuery(sb.toString());
    }

    //
    // JDBC 4: no functions, pseudo columns, client info or row ids
    //

    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
	return false;
    }

    public boolean generatedKeyAlwaysReturned() throws SQLException {
	return false;
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
	return false;
    }

    public RowIdLifetime getRowIdLifetime() throws SQLException {
	return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public ResultSet getFunctions(String catalog, String schemaPattern,
				  String functionNamePattern) throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern,
					String functionNamePattern,
					String columnNamePattern) throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public ResultSet getPseudoColumns(String catalog, String schemaPattern,
				      String tableNamePattern,
				      String columnNamePattern) throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public ResultSet getClientInfoProperties() throws SQLException {
	throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
	if (iface.isInstance(this)) return iface.cast(this);
	throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
	return iface.isInstance(this);
    }

    //
    // Helper Methods
    //

    /**
     * Build the where clause to search JDBC objects.
     */
    private String getWhereClause(Object[][] desc) {
	// Each row of desc is {value, column, operator, flag}. A row whose value is null adds nothing,
	// so null means "no filter on this column". The first row that adds a condition opens with
	// "where " and every later one with "and ". Every fragment ends in a space, so callers can
	// append "order by ..." or an extra "and ..." with no separator of their own. With no non-null
	// values the result is the empty string, and getIndexInfo and getTables test for that to
	// choose their own keyword. Example:
	// {{null,"table_schem","like",false},{"T1","table_name","like",false}} gives "where table_name
	// like 'T1' ".
	int s = desc.length;
	String str = "";
	boolean where = true;

	for (int c = 0; c < s; c++) {

	    // An empty string is not null, so with the flag false it filters on an empty value (column
	    // = '') instead of dropping the filter.
	    if (desc[c][0] != null) {
		if (where) {
		    str += "where ";
		    where = false;
		} else {
		    str += "and ";
		}

		// Column name and operator come from the caller's own table and are inserted as they
		// stand; only the value goes through duplicateQuote.
		str += desc[c][1] + " ";

		// an empty value with the flag set compares against the current user
		if ((desc[c][0] == "") && ((Boolean)desc[c][3]).booleanValue()) {
		    str += desc[c][2] + " " + "user" + " ";
		} else {
		    // The value is written as a single-quoted literal with its own quotes doubled, so a
		    // name such as it's becomes 'it''s' and stays one literal. A value that is not a
		    // String fails the cast.
		    str += desc[c][2] + " " + "'" + duplicateQuote((String)desc[c][0]) + "' ";
		}
	    }

	}

	return str;
    }

    /**
     * Returns str with every single quote doubled, the SQL way of writing a quote inside a '...'
     * literal. Text without quotes comes back unchanged, and "" gives "". Example: "a'b''c"
     * becomes "a''b''''c". A null str fails in the StringBuffer constructor, so callers check for
     * null before calling.
     */
    private String duplicateQuote(String str) {
	int c, len;
	StringBuffer sb = new StringBuffer(str);

	len = str.length();

	// c walks the growing buffer. After a quote is inserted in front of the one found, the found
	// quote sits at c+1, so c += 1 here plus the loop step moves past both. len += 1 keeps the
	// bound equal to the buffer length. Without the skip, the same quote would be found again and
	// doubled without end.
	for (c = 0; c < len; c += 1) {
	    if (sb.charAt(c) == '\'') {
		sb.insert(c, '\'');
		len += 1;
		c += 1;
	    }
	}

      return sb.toString();
    }

    /**
     * Translate server isolation codes to
     * java.sql.Connection(ISOLATION) type.
     */
    private int siiaToJdbc(int siiaCode) throws SQLException {
	// Server codes 1, 2, 4 and 8 are the same numbers as the Connection constants they map to. Any
	// other code, including 0, throws DbException(23) with the code as text, so
	// getDefaultTransactionIsolation fails rather than returning a level.
	switch (siiaCode) {
	case ServerInformation.SQL_TXN_READ_UNCOMMITTED:
	    return Connection.TRANSACTION_READ_UNCOMMITTED;
	case ServerInformation.SQL_TXN_READ_COMMITTED:
	    return Connection.TRANSACTION_READ_COMMITTED;
	case ServerInformation.SQL_TXN_REPEATABLE_READ:
	    return Connection.TRANSACTION_REPEATABLE_READ;
	case ServerInformation.SQL_TXN_SERIALIZABLE:
	    return Connection.TRANSACTION_SERIALIZABLE;
	default:
	    throw new DbException(DbException.ILL_ISL_CODE,
				  Integer.toString(siiaCode));
	}
    }

    /**
     * Only CLOSE_CURSORS_AT_COMMIT passes, matching getResultSetHoldability and
     * supportsResultSetHoldability. HOLD_CURSORS_OVER_COMMIT throws DbException(52).
     */
    static void testHoldability(int holdability) throws SQLException {
	switch (holdability) {
	case ResultSet.CLOSE_CURSORS_AT_COMMIT:
	    break;
	default:
	    throw new DbException(DbException.HOLDABILITY_NOT_SUPPORTED);
	}
    }

    /**
     * Accepts only the three ResultSet TYPE_ constants. The exception carries the rejected number
     * as text.
     */
    static void testResultSetType(int type) throws SQLException {
	switch (type) {
	case ResultSet.TYPE_FORWARD_ONLY:
	case ResultSet.TYPE_SCROLL_INSENSITIVE:
	case ResultSet.TYPE_SCROLL_SENSITIVE:
	    break;
	default:
	    throw new DbException(DbException.INVALID_RESULT_SET_TYPE, Integer.toString(type));
	}
    }

    /**
     * Accepts only the two ResultSet CONCUR_ constants. The exception carries the rejected number
     * as text.
     */
    static void testConcurrency(int conc) throws SQLException {
	switch (conc) {
	case ResultSet.CONCUR_READ_ONLY:
	case ResultSet.CONCUR_UPDATABLE:
	    break;
	default:
	    throw new DbException(DbException.INVALID_CONCURRENCY, Integer.toString(conc));
	}
    }

    /**
     * Expects the JDBC URL as the first argument. Any failure, including a missing argument, is
     * printed as a stack trace and not thrown.
     */
    public static void main(String[] args) {
	try {

	    // register the driver
	    String url = args[0];
	    Class.forName("com.sun.hadb.jdbc.Driver");

	    // connect to the database
	    Connection con = DriverManager.getConnection(url);

	    // do the stuff
	    printstuff(con);

	    // close
	    System.out.println("closing connection");
	    con.close();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Prints every metadata value for a table named ttt, one per line. Each value sits between
     * angle brackets so empty strings and trailing spaces show.
     */
    public static void printstuff(Connection con) throws SQLException 
    {
	int TFO   = ResultSet.TYPE_FORWARD_ONLY;
	int TSI   = ResultSet.TYPE_SCROLL_INSENSITIVE;
	int TSS   = ResultSet.TYPE_SCROLL_SENSITIVE;
	int CUP   = ResultSet.CONCUR_UPDATABLE;

	DatabaseMetaData md = con.getMetaData();

	System.out.println("allProceduresAreCallable:             <" + md.allProceduresAreCallable()      +">");
	System.out.println("allTablesAreSelectable:               <" + md.allTablesAreSelectable()        +">");
	System.out.println("dataDefinitionCausesTransactionCommit:<" + md.dataDefinitionCausesTransactionCommit() +">");
	System.out.println("dataDefinitionIgnoredInTransactions:  <" + md.dataDefinitionIgnoredInTransactions()  +">");
	System.out.println("deletesAreDetected:                   <" + md.deletesAreDetected(TFO)         +">");
	System.out.println("doesMaxRowSizeIncludeBlobs:           <" + md.doesMaxRowSizeIncludeBlobs()    +">");

	ResultSet rsbri = md.getBestRowIdentifier (null,null,"ttt",0,true);
	System.out.println ("getBestRowIdentifier(n,n,'ttt',0,t):");
	while (rsbri.next()) {
	    short     scope         = rsbri.getShort("SCOPE");
	    String    column_name   = rsbri.getString("column_name");
	    short     data_type     = rsbri.getShort("data_type");
	    String    type_name     = rsbri.getString("type_name");
	    int       column_size   = rsbri.getInt("column_size");
	    int       buffer_length = rsbri.getInt("buffer_length");
	    short     decimal_digits= rsbri.getShort("decimal_digits");
	    short     pseudo_column = rsbri.getShort("pseudo_column");
	    System.out.println("   <" + scope+"><" + column_name+"><" + data_type+"><" + type_name+"><" + column_size +"><" + buffer_length+"><" + decimal_digits+"><" + pseudo_column+">");
	}

	// This prints the result set object itself, not its rows; the rows are listed below from a
	// second query.
	System.out.println("getCatalogs                           <" + md.getCatalogs()                   +">");

	ResultSet rscat = md.getCatalogs();
	while (rscat.next()) {
	    String table_cat = rscat.getString("table_cat");
	    System.out.println("table_cat=<"+table_cat+">");
	}

	System.out.println("getCatalogSeparator                   <" + md.getCatalogSeparator()           +">");
	System.out.println("getCatalogTerm                        <" + md.getCatalogTerm()                +">");

	ResultSet rscpr = md.getColumnPrivileges (null,null,"ttt",null);
	System.out.println ("getColumnPrivileges(n,n,'ttt',0,t):");
	while (rscpr.next()) {
	    String table_cat    = rscpr.getString("table_cat");
	    String table_schem  = rscpr.getString("table_schem");
	    String table_name   = rscpr.getString("table_name");
	    String column_name  = rscpr.getString("column_name");
	    String grantor      = rscpr.getString("grantor");
	    String grantee      = rscpr.getString("grantee");
	    String privilege    = rscpr.getString("privilege");
	    String is_grantable = rscpr.getString("is_grantable");

	    System.out.println("   <" + table_cat+"><" + table_schem+"><" + table_name+"><" + column_name+"><" + grantor+"><" + grantee +"><" + privilege+"><" + is_grantable+">");
	}

	ResultSet rscol = md.getColumns (null,null,"ttt",null);
	System.out.println ("getColumns(n,n,'ttt',0,t):");
	while (rscol.next()) {
	    String  table_cat     = rscol.getString("table_cat");
	    String  table_schem   = rscol.getString("table_schem");
	    String  table_name    = rscol.getString("table_name");
	    String  column_name   = rscol.getString("column_name");
	    short   data_type     = rscol.getShort("data_type");
	    String  type_name     = rscol.getString("type_name");
	    int     column_size   = rscol.getInt("column_size");
	    int     buffer_length = rscol.getInt("buffer_length");
	    short   decimal_digits= rscol.getShort("decimal_digits");
	    short   num_prec_radix= rscol.getShort("num_prec_radix");
	    short   nullable      = rscol.getShort("nullable");
	    String  remarks       = rscol.getString("remarks");
	    String  column_def    = rscol.getString("column_def");
	    short   sql_data_type = rscol.getShort("sql_data_type");
	    short   sql_datetime_sub=rscol.getShort("sql_datetime_sub");
	    int     char_octet_length=rscol.getInt("char_octet_length");
	    int     ordinal_position= rscol.getInt("ordinal_position");
	    String  is_nullable   = rscol.getString("is_nullable");

	    System.out.println("   <" + table_cat+"><" + table_schem+"><" + table_name+"><" + column_name+"><" + data_type+"><" + type_name +"><" + column_size+"><" + buffer_length+"><" + decimal_digits+"><" + num_prec_radix+"><" + nullable +"><" + remarks+"><" + column_def+"><" + sql_data_type+"><" + sql_datetime_sub +"><" + char_octet_length+"><" + ordinal_position+"><" + is_nullable+">");
	}

	System.out.println("getCrossReference                     <" + md.getCrossReference(null,"","ttt",null,null,null)     +">");
	System.out.println("getDatabaseProductName                <" + md.getDatabaseProductName()        +">");
	System.out.println("getDatabaseProductVersion             <" + md.getDatabaseProductVersion()     +">");
	System.out.println("getDefaultTransactionIsolation        <" + md.getDefaultTransactionIsolation()+">");
	System.out.println("getDriverMajorVersion                 <" + md.getDriverMajorVersion()         +">");
	System.out.println("getDriverMinorVersion                 <" + md.getDriverMinorVersion()         +">");
	System.out.println("getDriverName                         <" + md.getDriverName()                 +">");
	System.out.println("getDriverVersion                      <" + md.getDriverVersion()              +">");
	System.out.println("getExportedKeys                       <" + md.getExportedKeys(null,"","ttt")      +">");
	System.out.println("getExtraNameCharacters                <" + md.getExtraNameCharacters()        +">");
	System.out.println("getIdentifierQuoteString              <" + md.getIdentifierQuoteString()      +">");
	System.out.println("getImportedKeys                       <" + md.getImportedKeys(null,"","ttt")      +">");

	ResultSet rsinx   = md.getIndexInfo(null,null,"ttt",false,false);
	System.out.println ("getIndexInfo(n,n,'ttt',false,false):");
	while (rsinx.next()) {
	    String  table_cat      = rsinx.getString("table_cat");
	    String  table_schem    = rsinx.getString("table_schem");
	    String  table_name     = rsinx.getString("table_name");
	    short   non_unique     = rsinx.getShort("non_unique");
	    String  index_qualifier= rsinx.getString("index_qualifier");
	    String  index_name     = rsinx.getString("index_name");
	    short   type           = rsinx.getShort("type");
	    short   ordinal_position=rsinx.getShort("ordinal_position");
	    String  column_name    = rsinx.getString("column_name");
	    String  asc_or_desc    = rsinx.getString("asc_or_desc");
	    int     cardinality    = rsinx.getInt("cardinality");
	    // wasNull must follow the getInt it refers to. getInt gives 0 for SQL NULL, and these
	    // flags tell NULL from a real 0.
	    boolean car_wasnull    = rsinx.wasNull();
	    int     pages          = rsinx.getInt("pages");
	    boolean pag_wasnull    = rsinx.wasNull();
	    String  filter_condition= rsinx.getString("filter_condition");
	    System.out.println("   <" + table_cat+"><" + table_schem+"><" + table_name+"><" + non_unique+"><" + index_qualifier+"><" + index_name +"><" + type+"><" + ordinal_position+"><" + column_name+"><" + asc_or_desc+"><" + (car_wasnull ? "null" : new Integer(cardinality).toString()) +"><" + (pag_wasnull ? "null" : new Integer(pages).toString()) +"><" + filter_condition+">");
	}

	System.out.println("getMaxBinaryLiteralLength             <" + md.getMaxBinaryLiteralLength()     +">");
	System.out.println("getMaxCatalogNameLength               <" + md.getMaxCatalogNameLength()       +">");
	System.out.println("getMaxCharLiteralLength               <" + md.getMaxCharLiteralLength()       +">");
	System.out.println("getMaxColumnNameLength                <" + md.getMaxColumnNameLength()        +">");
	System.out.println("getMaxColumnsInGroupBy                <" + md.getMaxColumnsInGroupBy()        +">");
	System.out.println("getMaxColumnsInIndex                  <" + md.getMaxColumnsInIndex()          +">");
	System.out.println("getMaxColumnsInOrderBy                <" + md.getMaxColumnsInOrderBy()        +">");
	System.out.println("getMaxColumnsInSelect                 <" + md.getMaxColumnsInSelect()         +">");
	System.out.println("getMaxColumnsInTable                  <" + md.getMaxColumnsInTable()          +">");
	System.out.println("getMaxConnections                     <" + md.getMaxConnections()             +">");
	System.out.println("getMaxCursorNameLength                <" + md.getMaxCursorNameLength()        +">");
	System.out.println("getMaxIndexLength                     <" + md.getMaxIndexLength()             +">");
	System.out.println("getMaxProcedureNameLength             <" + md.getMaxProcedureNameLength()     +">");
	System.out.println("getMaxRowSize                         <" + md.getMaxRowSize()                 +">");
	System.out.println("getMaxSchemaNameLength                <" + md.getMaxSchemaNameLength()        +">");
	System.out.println("getMaxStatementLength                 <" + md.getMaxStatementLength()         +">");
	System.out.println("getMaxStatements                      <" + md.getMaxStatements()              +">");
	System.out.println("getMaxTableNameLength                 <" + md.getMaxTableNameLength()         +">");
	System.out.println("getMaxTablesInSelect                  <" + md.getMaxTablesInSelect()          +">");
	System.out.println("getMaxUserNameLength                  <" + md.getMaxUserNameLength()          +">");
	System.out.println("getNumericFunctions                   <" + md.getNumericFunctions()           +">");

	ResultSet rspky = md.getPrimaryKeys (null,null,"ttt");
	System.out.println ("getPrimaryKeys(n,n,'ttt'):");
	while (rspky.next()) {
	    String table_cat = rspky.getString("table_cat");
	    String table_schem = rspky.getString("table_schem");
	    String table_name = rspky.getString("table_name");
	    String column_name = rspky.getString("column_name");
	    short  key_seq     = rspky.getShort("key_seq");
	    String pk_name     = rspky.getString("pk_name");
	    System.out.println("   <" + table_cat+"><" + table_schem+"><" + table_name+"><" + column_name+"><" + key_seq+"><" + pk_name+">");
	}
	rspky.close();

	System.out.println("getProcedureColumns(n,n,n,n)          <" + md.getProcedureColumns(null,null,null,null)      +">");
	System.out.println("getProcedures(n,n,n)                  <" + md.getProcedures(null,null,null)        +">");
	System.out.println("getProcedureTerm                      <" + md.getProcedureTerm()                   +">");

	ResultSet rssch = md.getSchemas();
	System.out.println ("getSchemas():");
	while (rssch.next()) {
	    String table_schem = rssch.getString("table_schem");
	    System.out.println("   <" + table_schem+">");
	}
	rssch.close();

	System.out.println("getSchemaTerm                         <" + md.getSchemaTerm()                   +">");
	System.out.println("getSearchStringEscape                 <" + md.getSearchStringEscape()            +">");
	System.out.println("getSQLKeywords                        <" + md.getSQLKeywords()                 +">");
	System.out.println("getStringFunctions                    <" + md.getStringFunctions()              +">");
	System.out.println("getSystemFunctions                    <" + md.getSystemFunctions()              +">");

	ResultSet rstpr = md.getTablePrivileges         (null,null,"ttt");
	System.out.println ("getTablePrivileges(n,n,'ttt'):");
	while (rstpr.next()) {
	    String table_cat    = rstpr.getString("table_cat");
	    String table_schem  = rstpr.getString("table_schem");
	    String table_name   = rstpr.getString("table_name");
	    String grantor      = rstpr.getString("grantor");
	    String grantee      = rstpr.getString("grantee");
	    String privilege    = rstpr.getString("privilege");
	    String is_grantable = rstpr.getString("is_grantable");
	    System.out.println("   <" + table_cat+"><" + table_schem+"><" + table_name+"><" + grantor+"><" + grantee+"><" + privilege+"><" + is_grantable+">");
	}
	rstpr.close();

	ResultSet rstab = md.getTables                  (null,null,"ttt",null);
	System.out.println ("getTables(n,n,'ttt',n):");
	while (rstab.next()) {
	    String table_cat   = rstab.getString("table_cat");
	    String table_schem = rstab.getString("table_schem");
	    String table_name  = rstab.getString("table_name");
	    String table_type  = rstab.getString("table_type");
	    String remarks     = rstab.getString("remarks");
	    System.out.println("   <" + table_cat+"><" + table_schem+"><" + table_name+"><" + table_type+"><" + remarks+">");
	}
	rstab.close();

	ResultSet rstty = md.getTableTypes();
	String rsttstr = "";
	while (rstty.next()) {
	    rsttstr += rstty.getString("TABLE_TYPE");
	    // isLast decides whether a comma follows, so the list has no trailing comma.
	    if (!rstty.isLast())
		rsttstr += ",";
	}
	rstty.close();
	System.out.println("getTableTypes                         <" + rsttstr              +">");

	System.out.println("getTimeDateFunctions                  <" + md.getTimeDateFunctions()          +">");

	ResultSet rstyp = md.getTypeInfo();
	System.out.println ("getTypeInfo():");
	while (rstyp.next()) {
	    String type_name          = rstyp.getString("type_name");
	    short  data_type          = rstyp.getShort("data_type");
	    int    precision          = rstyp.getInt("precision");
	    String literal_prefix     = rstyp.getString("literal_prefix");
	    String literal_suffix     = rstyp.getString("literal_suffix");
	    String create_params      = rstyp.getString("create_params");
	    int    nullable           = rstyp.getInt("nullable");
	    short  case_sensitive     = rstyp.getShort("case_sensitive");
	    short  searchable         = rstyp.getShort("searchable");
	    short  unsigned_attribute = rstyp.getShort("unsigned_attribute");
	    short  fixed_prec_scale   = rstyp.getShort("fixed_prec_scale");
	    short  auto_increment     = rstyp.getShort("auto_increment");
	    String local_type_name    = rstyp.getString("local_type_name");
	    short  minimum_scale      = rstyp.getShort("minimum_scale");
	    short  maximum_scale      = rstyp.getShort("maximum_scale");
	    int    sql_data_type      = rstyp.getInt("sql_data_type");
	    int    sql_datetime_sub   = rstyp.getInt("sql_datetime_sub");
	    int    num_prec_radix     = rstyp.getInt("num_prec_radix");
	    System.out.println("   <" + type_name+"><" + data_type+"><" + precision+"><" + literal_prefix+"><" + literal_suffix +"><" + create_params+"><" + nullable         +"><" + case_sensitive+"><" + searchable +"><" + unsigned_attribute+"><" + fixed_prec_scale+"><" + auto_increment    +"><" + local_type_name +"><" + minimum_scale          +"><" + maximum_scale  +"><" + sql_data_type+"><" + sql_datetime_sub +"><" + num_prec_radix +">");
	}
	rstyp.close();

	System.out.println("getUDTs(n,n,n,n)                      <" + md.getUDTs(null,null,null,null)            +">");
	System.out.println("getURL                                <" + md.getURL()                       +">");
	System.out.println("getUserName                           <" + md.getUserName()                  +">");

	ResultSet rsvcs = md.getVersionColumns (null,null,"ttt");
	System.out.println ("getVersionColumns(n,n,'ttt'):");
	while (rsvcs.next()) {
	    short  scope          = rsvcs.getShort("scope");
	    String column_name    = rsvcs.getString("column_name");
	    short  data_type      = rsvcs.getShort("data_type");
	    String type_name      = rsvcs.getString("type_name");
	    int    column_size    = rsvcs.getInt("column_size");
	    int    buffer_length  = rsvcs.getInt("buffer_length");
	    short  decimal_digits = rsvcs.getShort("decimal_digits");
	    short  pseudo_column  = rsvcs.getShort("pseudo_column");
	    System.out.println("   <" + scope+"><" + column_name+"><" + data_type+"><" + type_name+"><" + column_size +"><" + buffer_length +"><" + decimal_digits+"><" + pseudo_column+">");
	}

	System.out.println("insertsAreDetected                    <" + md.insertsAreDetected(TFO)         +">");
	System.out.println("isCatalogAtStart                      <" + md.isCatalogAtStart()              +">");
	System.out.println("isReadOnly                            <" + md.isReadOnly()                    +">");
	System.out.println("nullPlusNonNullIsNull                 <" + md.nullPlusNonNullIsNull()         +">");
	System.out.println("nullsAreSortedAtEnd                   <" + md.nullsAreSortedAtEnd()           +">");
	System.out.println("nullsAreSortedAtStart                 <" + md.nullsAreSortedAtStart()         +">");
	System.out.println("nullsAreSortedHigh                    <" + md.nullsAreSortedHigh()            +">");
	System.out.println("nullsAreSortedLow                     <" + md.nullsAreSortedLow()             +">");
	System.out.println("othersDeletesAreVisible               <" + md.othersDeletesAreVisible(TFO)    +">");
	System.out.println("othersInsertsAreVisible               <" + md.othersInsertsAreVisible(TFO)    +">");
	System.out.println("othersUpdatesAreVisible               <" + md.othersUpdatesAreVisible(TFO)    +">");
	System.out.println("ownDeletesAreVisible                  <" + md.ownDeletesAreVisible(TFO)       +">");
	System.out.println("ownInsertsAreVisible                  <" + md.ownInsertsAreVisible(TFO)       +">");
	System.out.println("ownUpdatesAreVisible                  <" + md.ownUpdatesAreVisible(TFO)       +">");
	System.out.println("storesLowerCaseIdentifiers            <" + md.storesLowerCaseIdentifiers()    +">");
	System.out.println("storesLowerCaseQuotedIdentifiers      <" + md.storesLowerCaseQuotedIdentifiers()+">");
	System.out.println("storesMixedCaseIdentifiers            <" + md.storesMixedCaseIdentifiers()    +">");
	System.out.println("storesMixedCaseQuotedIdentifiers      <" + md.storesMixedCaseQuotedIdentifiers()+">");
	System.out.println("storesUpperCaseIdentifiers            <" + md.storesUpperCaseIdentifiers()    +">");
	System.out.println("storesUpperCaseQuotedIdentifiers      <" + md.storesUpperCaseQuotedIdentifiers()+">");
	System.out.println("supportsAlterTableWithAddColumn       <" + md.supportsAlterTableWithAddColumn()+">");
	System.out.println("supportsAlterTableWithDropColumn      <" + md.supportsAlterTableWithDropColumn()+">");
	System.out.println("supportsANSI92EntryLevelSQL           <" + md.supportsANSI92EntryLevelSQL()   +">");
	System.out.println("supportsANSI92FullSQL                 <" + md.supportsANSI92FullSQL()         +">");
	System.out.println("supportsANSI92IntermediateSQL         <" + md.supportsANSI92IntermediateSQL() +">");
	System.out.println("supportsBatchUpdates                  <" + md.supportsBatchUpdates()          +">");
	System.out.println("supportsCatalogsInDataManipulation    <" + md.supportsCatalogsInDataManipulation()+">");
	System.out.println("supportsCatalogsInIndexDefinitions    <" + md.supportsCatalogsInIndexDefinitions()+">");
	System.out.println("supportsCatalogsInPrivilegeDefinitions<" + md.supportsCatalogsInPrivilegeDefinitions()+">");
	System.out.println("supportsCatalogsInProcedureCalls      <" + md.supportsCatalogsInProcedureCalls()+">");
	System.out.println("supportsCatalogsInTableDefinitions    <" + md.supportsCatalogsInTableDefinitions()+">");
	System.out.println("supportsColumnAliasing                <" + md.supportsColumnAliasing()        +">");
	System.out.println("supportsConvert                       <" + md.supportsConvert()               +">");
	System.out.println("supportsConvert(TIMESTAMP,CHAR)       <" + md.supportsConvert(Types.TIMESTAMP,Types.CHAR)+">");
	System.out.println("supportsCoreSQLGrammar                <" + md.supportsCoreSQLGrammar()        +">");
	System.out.println("supportsCorrelatedSubqueries          <" + md.supportsCorrelatedSubqueries()  +">");
	System.out.println("supportsDataDefinitionAndDataManipulationTransactions<" + md.supportsDataDefinitionAndDataManipulationTransactions()+">");
	System.out.println("supportsDataManipulationTransactionsOnly<" + md.supportsDataManipulationTransactionsOnly()+">");
	System.out.println("supportsDifferentTableCorrelationNames<" + md.supportsDifferentTableCorrelationNames()+">");
	System.out.println("supportsExpressionsInOrderBy          <" + md.supportsExpressionsInOrderBy()  +">");
	System.out.println("supportsExtendedSQLGrammar            <" + md.supportsExtendedSQLGrammar()    +">");
	System.out.println("supportsFullOuterJoins                <" + md.supportsFullOuterJoins()        +">");
	System.out.println("supportsGroupBy                       <" + md.supportsGroupBy()               +">");
	System.out.println("supportsGroupByBeyondSelect           <" + md.supportsGroupByBeyondSelect()   +">");
	System.out.println("supportsGroupByUnrelated              <" + md.supportsGroupByUnrelated()      +">");
	System.out.println("supportsIntegrityEnhancementFacility  <" + md.supportsIntegrityEnhancementFacility()+">");
	System.out.println("supportsLikeEscapeClause              <" + md.supportsLikeEscapeClause()      +">");
	System.out.println("supportsLimitedOuterJoins             <" + md.supportsLimitedOuterJoins()     +">");
	System.out.println("supportsMinimumSQLGrammar             <" + md.supportsMinimumSQLGrammar()     +">");
	System.out.println("supportsMixedCaseIdentifiers          <" + md.supportsMixedCaseIdentifiers()  +">");
	System.out.println("supportsMixedCaseQuotedIdentifiers    <" + md.supportsMixedCaseQuotedIdentifiers()+">");
	System.out.println("supportsMultipleResultSets            <" + md.supportsMultipleResultSets()    +">");
	System.out.println("supportsMultipleTransactions          <" + md.supportsMultipleTransactions()  +">");
	System.out.println("supportsNonNullableColumns            <" + md.supportsNonNullableColumns()    +">");
	System.out.println("supportsOpenCursorsAcrossCommit       <" + md.supportsOpenCursorsAcrossCommit()+">");
	System.out.println("supportsOpenCursorsAcrossRollback     <" + md.supportsOpenCursorsAcrossRollback()+">");
	System.out.println("supportsOpenStatementsAcrossCommit    <" + md.supportsOpenStatementsAcrossCommit()+">");
	System.out.println("supportsOpenStatementsAcrossRollback  <" + md.supportsOpenStatementsAcrossRollback()+">");
	System.out.println("supportsOrderByUnrelated              <" + md.supportsOrderByUnrelated()      +">");
	System.out.println("supportsOuterJoins                    <" + md.supportsOuterJoins()            +">");
	System.out.println("supportsPositionedDelete              <" + md.supportsPositionedDelete()      +">");
	System.out.println("supportsPositionedUpdate              <" + md.supportsPositionedUpdate()      +">");
	// Prints false, since only CONCUR_READ_ONLY can be supported.
	System.out.println("supportsResultSetConcurrency          <" + md.supportsResultSetConcurrency(TFO,CUP)+">");
	System.out.println("supportsResultSetType(TFO)            <" + md.supportsResultSetType(TFO)      +">");
	System.out.println("supportsResultSetType(TSI)            <" + md.supportsResultSetType(TSI)      +">");
	System.out.println("supportsResultSetType(TSS)            <" + md.supportsResultSetType(TSS)      +">");
	System.out.println("supportsSchemasInDataManipulation     <" + md.supportsSchemasInDataManipulation()+">");
	System.out.println("supportsSchemasInIndexDefinitions     <" + md.supportsSchemasInIndexDefinitions()+">");
	System.out.println("supportsSchemasInPrivilegeDefinitions <" + md.supportsSchemasInPrivilegeDefinitions()+">");
	System.out.println("supportsSchemasInProcedureCalls       <" + md.supportsSchemasInProcedureCalls()+">");
	System.out.println("supportsSchemasInTableDefinitions     <" + md.supportsSchemasInTableDefinitions()+">");
	System.out.println("supportsSelectForUpdate               <" + md.supportsSelectForUpdate()       +">");
	System.out.println("supportsStoredProcedures              <" + md.supportsStoredProcedures()      +">");
	System.out.println("supportsSubqueriesInComparisons       <" + md.supportsSubqueriesInComparisons()+">");
	System.out.println("supportsSubqueriesInExists            <" + md.supportsSubqueriesInExists()    +">");
	System.out.println("supportsSubqueriesInIns               <" + md.supportsSubqueriesInIns()       +">");
	System.out.println("supportsSubqueriesInQuantifieds       <" + md.supportsSubqueriesInQuantifieds()+">");
	System.out.println("supportsTableCorrelationNames         <" + md.supportsTableCorrelationNames() +">");
	// 0, 1, 2, 4 and 8 are TRANSACTION_NONE and the four levels; any other argument would throw.
	System.out.println("supportsTransactionIsolationLevel(0)  <" + md.supportsTransactionIsolationLevel(0)+">");
	System.out.println("supportsTransactionIsolationLevel(1)  <" + md.supportsTransactionIsolationLevel(1)+">");
	System.out.println("supportsTransactionIsolationLevel(2)  <" + md.supportsTransactionIsolationLevel(2)+">");
	System.out.println("supportsTransactionIsolationLevel(4)  <" + md.supportsTransactionIsolationLevel(4)+">");
	System.out.println("supportsTransactionIsolationLevel(8)  <" + md.supportsTransactionIsolationLevel(8)+">");
	System.out.println("supportsTransactions                  <" + md.supportsTransactions()          +">");
	System.out.println("supportsUnion                         <" + md.supportsUnion()                 +">");
	System.out.println("supportsUnionAll                      <" + md.supportsUnionAll()              +">");
	System.out.println("updatesAreDetected                    <" + md.updatesAreDetected(TFO)         +">");
	System.out.println("usesLocalFilePerTable                 <" + md.usesLocalFilePerTable()         +">");
	System.out.println("usesLocalFiles                        <" + md.usesLocalFiles()                +">");

    }

}
