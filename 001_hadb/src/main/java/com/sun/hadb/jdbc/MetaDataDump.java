/*
 * Connects to a database through a JDBC driver loaded by class name and prints that connection's
 * DatabaseMetaData as text to a PrintWriter. The constructor opens the connection once and keeps
 * only its metadata object, which both dump methods read. dumpMeta writes one line per scalar
 * property. resultDumpMeta renders four metadata result sets as tab-separated tables through
 * printResultSet, which closes each set after reading it. SQL and class-loading errors are printed
 * as stack traces and swallowed, not thrown to the caller.
 */
package com.sun.hadb.jdbc;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Usage is to construct with a URL, then call the dump methods in any order and as often as
 * needed; each call queries dmd again, so the output reflects the database at call time.
 */
public class MetaDataDump {
    
    /**
     * Set only by the constructor and left null if loading the driver or connecting fails; the
     * dump methods dereference it without a check, so they rely on construction having succeeded.
     */
    private DatabaseMetaData dmd = null;

    /**
     * The URL goes unchanged to the single-argument getConnection, so any user name or password
     * must be carried inside the URL itself.
     */
    public MetaDataDump(String URL) {

        // The connection is not kept in a field; it stays reachable through dmd.getConnection(),
        // which dumpMeta prints.
        Connection con = null;
        try {
	    // Loading the class by name initializes it, which is the usual way a JDBC driver registers
	    // itself with DriverManager before getConnection looks for a driver that accepts the URL.
	    Class.forName("com.sun.hadb.jdbc.Driver");
	    con = DriverManager.getConnection(URL);
            dmd = con.getMetaData();
        }
	catch (ClassNotFoundException cnfe) {
	    // The failure is only printed; the object is still built, with dmd left null.
	    cnfe.printStackTrace();
	} catch (SQLException sqle) {
	    sqle.printStackTrace();
	}
    }

    /**
     * Boolean properties print as "name? value" and all others as "name: value", so the output can
     * be scanned or compared line by line between two databases.
     */
    public void dumpMeta(PrintWriter pw) {
     	// The first SQLException ends the dump at the failing call. Lines already printed stay in
     	// pw, but the flush at the end is skipped, so that output appears only when the caller
     	// flushes.
     	try {
           pw.println("allProceduresAreCallable? " + dmd.allProceduresAreCallable());
          pw.println("allTablesAreSelectable? " + dmd.allTablesAreSelectable());
          pw.println("dataDefinitionCausesTransactionCommit? " + dmd.dataDefinitionCausesTransactionCommit());
          pw.println("dataDefinitionIgnoredInTransactions? " + dmd.dataDefinitionIgnoredInTransactions());
          pw.println("doesMaxRowSizeIncludeBlobs? " + dmd.doesMaxRowSizeIncludeBlobs());
	  pw.println("getCatalogSeparator: " + dmd.getCatalogSeparator());
	  pw.println("getCatalogTerm: " + dmd.getCatalogTerm());
	  // Prints the Connection object's toString, which identifies the open connection rather than
	  // describing any property.
	  pw.println("getConnection: " + dmd.getConnection());
          pw.println("getDatabaseProductName: " + dmd.getDatabaseProductName());
          pw.println("getDatabaseProductVersion: " + dmd.getDatabaseProductVersion());
	  // Printed as the raw int of the java.sql.Connection constants, for example 2 for
	  // TRANSACTION_READ_COMMITTED or 8 for TRANSACTION_SERIALIZABLE.
	  pw.println("getDefaultTransactionIsolation: " + dmd.getDefaultTransactionIsolation());
	  pw.println("getDriverMajorVersion: " + dmd.getDriverMajorVersion());
	  pw.println("getDriverMinorVersion: " + dmd.getDriverMinorVersion());
	  pw.println("getDriverName: " + dmd.getDriverName());
	  pw.println("getDriverVersion: " + dmd.getDriverVersion());
	  pw.println("getExtraNameCharacters: " + dmd.getExtraNameCharacters());
          pw.println("getIdentifierQuoteString: " + dmd.getIdentifierQuoteString());
	  pw.println("getMaxBinaryLiteralLength: " + dmd.getMaxBinaryLiteralLength());
	  pw.println("getMaxCatalogNameLength: " + dmd.getMaxCatalogNameLength());
	  pw.println("getMaxCharLiteralLength: " + dmd.getMaxCharLiteralLength());
	  pw.println("getMaxColumnNameLength: " + dmd.getMaxColumnNameLength());
	  pw.println("getMaxColumnsInGroupBy: " + dmd.getMaxColumnsInGroupBy());
	  pw.println("getMaxColumnsInIndex: " + dmd.getMaxColumnsInIndex());
	  pw.println("getMaxColumnsInOrderBy: " + dmd.getMaxColumnsInOrderBy());
	  pw.println("getMaxColumnsInSelect: " + dmd.getMaxColumnsInSelect());
	  pw.println("getMaxColumnsInTable: " + dmd.getMaxColumnsInTable());
	  // By the JDBC contract an int limit of 0 from these getMax methods means there is no limit
	  // or the limit is unknown, not that the value is zero.
	  pw.println("getMaxConnections: " + dmd.getMaxConnections());
	  pw.println("getMaxCursorNameLength: " + dmd.getMaxCursorNameLength());
	  pw.println("getMaxIndexLength: " + dmd.getMaxIndexLength());
	  pw.println("getMaxProcedureNameLength: " + dmd.getMaxProcedureNameLength());
	  pw.println("getMaxRowSize: " + dmd.getMaxRowSize());
	  pw.println("getMaxSchemaNameLength: " + dmd.getMaxSchemaNameLength());
	  pw.println("getMaxStatementLength: " + dmd.getMaxStatementLength());
	  pw.println("getMaxStatements: " + dmd.getMaxStatements());
	  pw.println("getMaxTableNameLength: " + dmd.getMaxTableNameLength());
	  pw.println("getMaxTablesInSelect: " + dmd.getMaxTablesInSelect());
	  pw.println("getMaxUserNameLength: " + dmd.getMaxUserNameLength());
	  // These function and keyword getters return comma-separated lists in one string, so each
	  // list prints on a single line.
	  pw.println("getNumericFunctions: " + dmd.getNumericFunctions());
          pw.println("getProcedureTerm: " + dmd.getProcedureTerm());
          pw.println("getSchemaTerm: " + dmd.getSchemaTerm());
          pw.println("getSearchStringEscape: " + dmd.getSearchStringEscape());
          pw.println("getSQLKeywords: " + dmd.getSQLKeywords());
          pw.println("getStringFunctions: " + dmd.getStringFunctions());
          pw.println("getSystemFunctions: " + dmd.getSystemFunctions());
          pw.println("getTimeDateFunctions: " + dmd.getTimeDateFunctions());
          pw.println("getURL: " + dmd.getURL());
	  pw.println("getUserName: " + dmd.getUserName());
          pw.println("isCatalogAtStart? " + dmd.isCatalogAtStart());
          pw.println("isReadOnly? " + dmd.isReadOnly());
          pw.println("nullPlusNonNullIsNull? " + dmd.nullPlusNonNullIsNull());
          pw.println("nullsAreSortedAtEnd? " + dmd.nullsAreSortedAtEnd());
          pw.println("nullsAreSortedAtStart? " + dmd.nullsAreSortedAtStart());
          pw.println("nullsAreSortedHigh? " + dmd.nullsAreSortedHigh());
          pw.println("nullsAreSortedLow? " + dmd.nullsAreSortedLow());
          pw.println("storesLowerCaseIdentifiers? " + dmd.storesLowerCaseIdentifiers());
          pw.println("storesLowerCaseQuotedIdentifiers? " + dmd.storesLowerCaseQuotedIdentifiers());
          pw.println("storesMixedCaseIdentifiers? " + dmd.storesMixedCaseIdentifiers());
          pw.println("storesMixedCaseQuotedIdentifiers? " + dmd.storesMixedCaseQuotedIdentifiers());
          pw.println("storesUpperCaseIdentifiers? " + dmd.storesUpperCaseIdentifiers());
          pw.println("storesUpperCaseQuotedIdentifiers? " + dmd.storesUpperCaseQuotedIdentifiers());
          pw.println("supportsAlterTableWithAddColumn? " + dmd.supportsAlterTableWithAddColumn());
          pw.println("supportsAlterTableWithDropColumn? " + dmd.supportsAlterTableWithDropColumn());
          pw.println("supportsANSI92EntryLevelSQL? " + dmd.supportsANSI92EntryLevelSQL());
          pw.println("supportsANSI92FullSQL? " + dmd.supportsANSI92FullSQL());
          pw.println("supportsANSI92IntermediateSQL? " + dmd.supportsANSI92IntermediateSQL());
          pw.println("supportsBatchUpdates? " + dmd.supportsBatchUpdates());
          pw.println("supportsCatalogsInDataManipulation? " + dmd.supportsCatalogsInDataManipulation());
          pw.println("supportsCatalogsInIndexDefinitions? " + dmd.supportsCatalogsInIndexDefinitions());
          pw.println("supportsCatalogsInPrivilegeDefinitions? " + dmd.supportsCatalogsInPrivilegeDefinitions());
          pw.println("supportsCatalogsInProcedureCalls? " + dmd.supportsCatalogsInProcedureCalls());
          pw.println("supportsCatalogsInTableDefinitions? " + dmd.supportsCatalogsInTableDefinitions());
          pw.println("supportsColumnAliasing? " + dmd.supportsColumnAliasing());
          pw.println("supportsConvert? " + dmd.supportsConvert());
          pw.println("supportsCoreSQLGrammar? " + dmd.supportsCoreSQLGrammar());
          pw.println("supportsCorrelatedSubqueries? " + dmd.supportsCorrelatedSubqueries());
             pw.println("supportsDataDefinitionAndDataManipulationTransactions? " + dmd.supportsDataDefinitionAndDataManipulationTransactions());
          pw.println("supportsDataManipulationTransactionsOnly? " + dmd.supportsDataManipulationTransactionsOnly());
          pw.println("supportsDifferentTableCorrelationNames? " + dmd.supportsDifferentTableCorrelationNames());
          pw.println("supportsExpressionsInOrderBy? " + dmd.supportsExpressionsInOrderBy());
          pw.println("supportsExtendedSQLGrammar? " + dmd.supportsExtendedSQLGrammar());
          pw.println("supportsFullOuterJoins? " + dmd.supportsFullOuterJoins());
          pw.println("supportsGroupBy? " + dmd.supportsGroupBy());
          pw.println("supportsGroupByBeyondSelect? " + dmd.supportsGroupByBeyondSelect());
          pw.println("supportsGroupByUnrelated? " + dmd.supportsGroupByUnrelated());
          pw.println("supportsIntegrityEnhancementFacility? " + dmd.supportsIntegrityEnhancementFacility());
          pw.println("supportsLikeEscapeClause? " + dmd.supportsLikeEscapeClause());
          pw.println("supportsLimitedOuterJoins? " + dmd.supportsLimitedOuterJoins());
          pw.println("supportsMinimumSQLGrammar? " + dmd.supportsMinimumSQLGrammar());
          pw.println("supportsMixedCaseIdentifiers? " + dmd.supportsMixedCaseIdentifiers());
          pw.println("supportsMixedCaseQuotedIdentifiers? " + dmd.supportsMixedCaseQuotedIdentifiers());
          pw.println("supportsMultipleResultSets? " + dmd.supportsMultipleResultSets());
	  pw.println("supportsMultipleTransactions? " + dmd.supportsMultipleTransactions());
          pw.println("supportsNonNullableColumns? " + dmd.supportsNonNullableColumns());
          pw.println("supportsOpenCursorsAcrossCommit? " + dmd.supportsOpenCursorsAcrossCommit());
          pw.println("supportsOpenCursorsAcrossRollback? " + dmd.supportsOpenCursorsAcrossRollback());
          pw.println("supportsOpenStatementsAcrossCommit? " + dmd.supportsOpenStatementsAcrossCommit());
          pw.println("supportsOpenStatementsAcrossRollback? " + dmd.supportsOpenStatementsAcrossRollback());
          pw.println("supportsOrderByUnrelated? " + dmd.supportsOrderByUnrelated());
          pw.println("supportsOuterJoins? " + dmd.supportsOuterJoins());
          pw.println("supportsPositionedDelete? " + dmd.supportsPositionedDelete());
          pw.println("supportsPositionedUpdate? " + dmd.supportsPositionedUpdate());
          pw.println("supportsSchemasInDataManipulation? " + dmd.supportsSchemasInDataManipulation());
          pw.println("supportsSchemasInIndexDefinitions? " + dmd.supportsSchemasInIndexDefinitions());
          pw.println("supportsSchemasInPrivilegeDefinitions? " + dmd.supportsSchemasInPrivilegeDefinitions());
          pw.println("supportsSchemasInProcedureCalls? " + dmd.supportsSchemasInProcedureCalls());
          pw.println("supportsSchemasInTableDefinitions? " + dmd.supportsSchemasInTableDefinitions());
          pw.println("supportsSelectForUpdate? " + dmd.supportsSelectForUpdate());
          pw.println("supportsStoredProcedures? " + dmd.supportsStoredProcedures());
          pw.println("supportsSubqueriesInComparisons? " + dmd.supportsSubqueriesInComparisons());
          pw.println("supportsSubqueriesInExists? " + dmd.supportsSubqueriesInExists());
          pw.println("supportsSubqueriesInIns? " + dmd.supportsSubqueriesInIns());
          pw.println("supportsSubqueriesInQuantifieds? " + dmd.supportsSubqueriesInQuantifieds());
          pw.println("supportsTableCorrelationNames? " + dmd.supportsTableCorrelationNames());
          pw.println("supportsTransactions? " + dmd.supportsTransactions());
          pw.println("supportsUnion? " + dmd.supportsUnion());
          pw.println("supportsUnionAll? " + dmd.supportsUnionAll());
          pw.println("usesLocalFilePerTable? " + dmd.usesLocalFilePerTable());
          pw.println("usesLocalFiles? " + dmd.usesLocalFiles());
	  pw.flush();
       }
       catch (SQLException sqle) {
	       sqle.printStackTrace();
           }
    }
     
    /**
     * Each label is followed by a table from printResultSet whose text begins with a newline, so
     * the column header starts on its own line under the label.
     */
    public void resultDumpMeta(PrintWriter pw) {
     	try {
	  // printResultSet closes every set it is given, so no result set from these calls stays open
	  // even when reading it fails.
	  pw.println("getCatalogs: " + printResultSet(dmd.getCatalogs()));
	  pw.println("getSchemas: " + printResultSet(dmd.getSchemas()));
          pw.println("getTableTypes: " + printResultSet(dmd.getTableTypes()));
          pw.println("getTypeInfo: " + printResultSet(dmd.getTypeInfo()));
          pw.flush();
       }
       catch (SQLException sqle) {
	       sqle.printStackTrace();
           }
    }
    /**
     * The body is empty, so a call writes nothing to pw.
     */
    public void paramDumpMeta(PrintWriter pw) {
    }
    /**
     * Builds a header line of column labels followed by one line per row, each cell followed by a
     * tab. For a set with one column TABLE_TYPE and rows A and B, the result is
     * "\nTABLE_TYPE\t\nA\t\nB\t".
     */
    private  String printResultSet(ResultSet rs) {
        // Starts with a newline so the table begins below the label the caller prints before it.
        String pStr = "\n";
	String colLabel, colContent;
	try {
	    ResultSetMetaData rsmd = rs.getMetaData();
	    int numColumns = rsmd.getColumnCount();
	    // JDBC column indexes start at 1
	    for (int column=1; column <= numColumns; column++) {
		// Labels come from getColumnLabel, which returns a column's SQL alias if it has one,
		// otherwise its name.
		colLabel = rsmd.getColumnLabel(column);
		pStr = pStr.concat(colLabel + "\t");
	      }
	    // Consumes rs; it is closed once read.
	    while (rs.next()) {
		// The newline comes before each row, not after, so the text never ends with an empty line.
		pStr = pStr.concat("\n");
		for (int col=1; col <= numColumns; col++) {
		    // String.valueOf turns a SQL NULL, returned by getObject as null, into the text "null"
		    // instead of failing.
		    colContent = String.valueOf(rs.getObject(col));
		    pStr = pStr.concat(colContent + "\t");
		  }
	      }
	  }
	catch (SQLException sqle) {
	    // On an error mid-read the text built so far is still returned, so the caller prints a
	    // partial table with no marker of truncation.
	    sqle.printStackTrace();
	}
	finally {
	    try {
		// Runs on both success and failure, so the set is released even when reading stops early.
		rs.close();
	    } catch (SQLException sqle) {
		sqle.printStackTrace();
	    }
	}
	// The result is never null; at the least it is the leading newline.
	return pStr;
    }
}
