/*
 * Defines int codes for interval types, information items and isolation levels, and reads single
 * information items from the server through a connection. getString fetches an item's text from
 * the connection's database object and turns communication failures into DbException. getInt
 * builds on getString by parsing that text, and treats a null reply as unsupported. No result is
 * cached: every read goes to the server again.
 */
package com.sun.hadb.jdbc;

import com.sun.hadb.comm.CommException;

import java.sql.SQLException;

/**
 * Final and package-private; an instance holds nothing but its connection.
 */
final class ServerInformation {

	/**
	 * Codes 101 to 106 are single fields and 107 to 113 are two-field ranges. These values overlap
	 * the SIIA codes, e.g. 101 is both INTERVAL_YEAR and SIIA_SQL_LIKE_ESCAPE_CLAUSE_BL, so a
	 * number's meaning depends on which group it was taken from.
	 */
	public static final int INTERVAL_YEAR = 101;
	public static final int INTERVAL_MONTH = 102;
	public static final int INTERVAL_DAY = 103;
	public static final int INTERVAL_HOUR = 104;
	public static final int INTERVAL_MINUTE = 105;
	public static final int INTERVAL_SECOND = 106;
	public static final int INTERVAL_YEAR_TO_MONTH = 107;
	public static final int INTERVAL_DAY_TO_HOUR = 108;
	public static final int INTERVAL_DAY_TO_MINUTE = 109;
	public static final int INTERVAL_DAY_TO_SECOND = 110;
	public static final int INTERVAL_HOUR_TO_MINUTE = 111;
	public static final int INTERVAL_HOUR_TO_SECOND = 112;
	public static final int INTERVAL_MINUTE_TO_SECOND = 113;

	/**
	 * The SIIA codes are listed by name, not by number. Gaps and out-of-place values, such as
	 * IDENTIFIER_QUOTE_CHAR at 149 sitting between 33 and 34, mean each code must be read from its
	 * own constant, never inferred from its neighbours. Within this group no two constants share a
	 * value.
	 */
	static final int SIIA_SQL_AGGREGATE_FUNCTIONS = 4;
	static final int SIIA_SQL_ALTER_DOMAIN = 5;
	static final int SIIA_SQL_ALTER_TABLE = 6;
	static final int SIIA_SQL_BATCH_ROW_COUNT = 7;
	static final int SIIA_SQL_BATCH_SUPPORT = 8;
	static final int SIIA_SQL_BOOKMARK_PERSISTENCE = 9;
	static final int SIIA_SQL_CATALOG_LOCATION = 10;
	static final int SIIA_SQL_CATALOG_USAGE = 11;
	static final int SIIA_SQL_CONCAT_NULL_BEHAVIOR = 12;
	static final int SIIA_SQL_CORRELATION_NAME = 13;
	static final int SIIA_SQL_CREATE_ASSERTION = 14;
	static final int SIIA_SQL_CREATE_CHARACTER_SET = 15;
	static final int SIIA_SQL_CREATE_COLLATION = 16;
	static final int SIIA_SQL_CREATE_DOMAIN = 17;
	static final int SIIA_SQL_CREATE_SCHEMA = 18;
	static final int SIIA_SQL_CREATE_TABLE = 19;
	static final int SIIA_SQL_CREATE_TRANSLATION = 20;
	static final int SIIA_SQL_CREATE_VIEW = 21;
	static final int SIIA_SQL_DATETIME_LITERALS = 22;
	static final int SIIA_SQL_DEFAULT_TXN_ISOLATION = 23;
	static final int SIIA_SQL_DDL_INDEX = 24;
	static final int SIIA_SQL_DROP_ASSERTION = 25;
	static final int SIIA_SQL_DROP_CHARACTER_SET = 26;
	static final int SIIA_SQL_DROP_COLLATION = 27;
	static final int SIIA_SQL_DROP_DOMAIN = 28;
	static final int SIIA_SQL_DROP_SCHEMA = 29;
	static final int SIIA_SQL_DROP_TABLE = 30;
	static final int SIIA_SQL_DROP_TRANSLATION = 31;
	static final int SIIA_SQL_DROP_VIEW = 32;
	static final int SIIA_SQL_GROUP_BY = 33;
	static final int SIIA_SQL_IDENTIFIER_QUOTE_CHAR = 149;
	static final int SIIA_SQL_INDEX_KEYWORDS = 34;
	static final int SIIA_SQL_INFO_SCHEMA_VIEWS = 35;
	static final int SIIA_SQL_INSERT_STATEMENT = 36;
	static final int SIIA_SQL_MAX_BINARY_LITERAL_LEN = 37;
	static final int SIIA_SQL_MAX_CATALOG_NAME_LEN = 38;
	static final int SIIA_SQL_MAX_CHAR_LITERAL_LEN = 39;
	static final int SIIA_SQL_MAX_COLUMN_NAME_LEN = 40;
	static final int SIIA_SQL_MAX_COLUMNS_IN_GROUP_BY = 41;
	static final int SIIA_SQL_MAX_COLUMNS_IN_INDEX = 42;
	static final int SIIA_SQL_MAX_COLUMNS_IN_ORDER_BY = 43;
	static final int SIIA_SQL_MAX_COLUMNS_IN_SELECT = 44;
	static final int SIIA_SQL_MAX_COLUMNS_IN_TABLE = 45;
	static final int SIIA_SQL_MAX_CURSOR_NAME_LEN = 46;
	static final int SIIA_SQL_MAX_IDENTIFIER_LEN = 47;
	static final int SIIA_SQL_MAX_INDEX_SIZE = 48;
	static final int SIIA_SQL_MAX_OWNER_NAME_LEN = 49;
	static final int SIIA_SQL_MAX_PROCEDURE_NAME_LEN = 50;
	static final int SIIA_SQL_MAX_ROW_SIZE = 51;
	static final int SIIA_SQL_MAX_SCHEMA_NAME_LEN = 52;
	/**
	 * SCHEMA_USAGE is 120, well apart from the MAX_*_LEN run around it and just below the CONVERT
	 * codes that start at 121.
	 */
	static final int SIIA_SQL_SCHEMA_USAGE = 120;
	static final int SIIA_SQL_MAX_STATEMENT_LEN = 53;
	static final int SIIA_SQL_MAX_TABLE_NAME_LEN = 54;
	static final int SIIA_SQL_MAX_TABLES_IN_SELECT = 55;
	static final int SIIA_SQL_MAX_USER_NAME_LEN = 56;
	static final int SIIA_SQL_NON_NULLABLE_COLUMNS = 57;
	static final int SIIA_SQL_NULL_COLLATION = 58;
	static final int SIIA_SQL_NUMERIC_FUNCTIONS = 59;
	static final int SIIA_SQL_OJ_CAPABILITIES = 60;
	static final int SIIA_SQL_QUOTED_IDENTIFIER_CASE = 61;
	static final int SIIA_SQL_SQL_CONFORMANCE = 62;
	static final int SIIA_SQL_SQL92_DATETIME_FUNCTIONS = 63;
	static final int SIIA_SQL_SQL92_FOREIGN_KEY_DELETE_RULE = 64;
	static final int SIIA_SQL_SQL92_FOREIGN_KEY_UPDATE_RULE = 65;
	static final int SIIA_SQL_SQL92_GRANT = 66;
	static final int SIIA_SQL_SQL92_NUMERIC_VALUE_FUNCTIONS = 67;
	static final int SIIA_SQL_SQL92_PREDICATES = 68;
	static final int SIIA_SQL_SQL92_RELATIONAL_JOIN_OPERATORS = 69;
	static final int SIIA_SQL_SQL92_REVOKE = 70;
	static final int SIIA_SQL_SQL92_ROW_VALUE_CONSTRUCTOR = 71;
	static final int SIIA_SQL_SQL92_STRING_FUNCTIONS = 72;
	static final int SIIA_SQL_SQL92_VALUE_EXPRESSIONS = 73 ;
	static final int SIIA_SQL_STRING_FUNCTIONS = 74;
	static final int SIIA_SQL_SUBQUERIES = 75;
	static final int SIIA_SQL_SYSTEM_FUNCTIONS = 76;
	static final int SIIA_SQL_TXN_CAPABLE = 77;
	static final int SIIA_SQL_TXN_ISOLATION_OPTION = 78;
	static final int SIIA_SQL_UNION = 79;
	/**
	 * From here many codes step by two (80, 82, 84, 86), and each _BL name takes the following
	 * number, e.g. CATALOG_NAME_SEPARATOR 86 and its _BL 87.
	 */
	static final int SIIA_SQL_ACCESSIBLE_PROCEDURES = 80;
	static final int SIIA_SQL_ACCESSIBLE_TABLES = 82;
	static final int SIIA_SQL_CATALOG_NAME = 84;
	static final int SIIA_SQL_CATALOG_NAME_SEPARATOR = 86;
	static final int SIIA_SQL_CATALOG_NAME_SEPARATOR_BL = 87;
	static final int SIIA_SQL_CATALOG_TERM = 88;
	static final int SIIA_SQL_CATALOG_TERM_BL = 89 ;
	static final int SIIA_SQL_COLLATION_SEQ = 90;
	static final int SIIA_SQL_COLLATION_SEQ_BL = 91;
	static final int SIIA_SQL_COLUMN_ALIAS = 92;
	static final int SIIA_SQL_DBMS_VER = 94;
	static final int SIIA_SQL_DBMS_VER_BL = 95;
	/**
	 * The DBMS name codes 153 and 154 lie outside the 80 to 119 run of their neighbours.
	 */
	static final int SIIA_SQL_DBMS_NAME = 153;
	static final int SIIA_SQL_DBMS_NAME_BL = 154;

	static final int SIIA_SQL_EXPRESSIONS_IN_ORDERBY = 96;
	static final int SIIA_SQL_KEYWORDS = 98;
	static final int SIIA_SQL_KEYWORDS_BL = 99;
	static final int SIIA_SQL_LIKE_ESCAPE_CLAUSE = 100;
	static final int SIIA_SQL_LIKE_ESCAPE_CLAUSE_BL = 101 ;
	static final int SIIA_SQL_MAX_ROW_SIZE_INCLUDES_LONG = 102 ;
	static final int SIIA_SQL_MULT_RESULT_SETS = 104 ;
	static final int SIIA_SQL_ORDER_BY_COLUMNS_IN_SELECT = 106 ;
	static final int SIIA_SQL_PROCEDURES = 108;
	static final int SIIA_SQL_SEARCH_PATTERN_ESCAPE = 110;
	static final int SIIA_SQL_SEARCH_PATTERN_ESCAPE_BL = 111;
	static final int SIIA_SQL_SPECIAL_CHARACTERS = 112;
	static final int SIIA_SQL_SPECIAL_CHARACTERS_BL = 113;
	static final int SIIA_SQL_OWNER_TERM = 114;
	static final int SIIA_SQL_OWNER_TERM_BL = 115;
	static final int SIIA_SQL_PROCEDURE_TERM = 116;
	static final int SIIA_SQL_PROCEDURE_TERM_BL = 117;
	static final int SIIA_SQL_TABLE_TERM = 118;
	static final int SIIA_SQL_TABLE_TERM_BL = 119;
	static final int SIIA_SQL_TIMEDATE_FUNCTIONS = 148;

	static final int SIIA_SQL_IDENTIFIER_CASE = 155;

	/**
	 * The CONVERT codes lie between 121 and 147 but not in type order: BIT 121, LONGVARBINARY 122,
	 * TINYINT 129, SMALLINT 145. Some numbers in that span, such as 124 to 126 and 130 to 134, are
	 * not assigned here.
	 */
	static final int SIIA_SQL_CONVERT_BIT = 121;
	static final int SIIA_SQL_CONVERT_TINYINT = 129;
	static final int SIIA_SQL_CONVERT_SMALLINT = 145;
	static final int SIIA_SQL_CONVERT_INTEGER = 142;
	static final int SIIA_SQL_CONVERT_BIGINT = 138;
	static final int SIIA_SQL_CONVERT_FLOAT = 141;
	static final int SIIA_SQL_CONVERT_REAL = 144;
	static final int SIIA_SQL_CONVERT_DOUBLE = 140;
	static final int SIIA_SQL_CONVERT_NUMERIC = 143;
	static final int SIIA_SQL_CONVERT_DECIMAL = 139;
	static final int SIIA_SQL_CONVERT_CHAR = 146 ;
	static final int SIIA_SQL_CONVERT_VARCHAR = 147;
	static final int SIIA_SQL_CONVERT_LONGVARCHAR = 123 ;
	static final int SIIA_SQL_CONVERT_DATE = 135 ;
	static final int SIIA_SQL_CONVERT_TIME = 136 ;
	static final int SIIA_SQL_CONVERT_TIMESTAMP = 137;
	static final int SIIA_SQL_CONVERT_BINARY = 127;
	static final int SIIA_SQL_CONVERT_VARBINARY = 128;
	static final int SIIA_SQL_CONVERT_LONGVARBINARY = 122;

	static final int SIIA_EXTRA_NAME_CHARACTERS = 159;



	/*
 * Bitmasks for the supported transaction isolation levels.
 */
	static final int SQL_TXN_READ_UNCOMMITTED  = 0x00000001;
	/**
	 * Each level is its own bit (1, 2, 4, 8), so levels combine with | and are tested with &. For
	 * example, READ_COMMITTED | SERIALIZABLE is 10, and 10 & 4 is 0, so REPEATABLE_READ is not in
	 * that set.
	 */
	static final int SQL_TXN_READ_COMMITTED  = 0x00000002;
	static final int SQL_TXN_REPEATABLE_READ  = 0x00000004;
	static final int SQL_TXN_SERIALIZABLE  = 0x00000008;


	/**
	 * The keyword-list codes run from 161 to 164, each base code followed by its _BL code at the
	 * next number.
	 */
	static final int SIIA_SQL92_KEYWORDS = 161;
	static final int SIIA_SQL92_KEYWORDS_BL = 162 ;
	static final int SIIA_SQL99_KEYWORDS =  163 ;
	static final int SIIA_SQL99_KEYWORDS_BL = 164 ;


	private ConnectionImpl con = null ;

	/**
	 * Only stores the connection; no server round trip happens until getString or getInt is
	 * called.
	 */
	ServerInformation(ConnectionImpl con)
		throws SQLException {
		this.con = con ;
	}

	String getString(int item) throws SQLException {
		try {
			// Each call asks the server again. The returned text is passed through unchanged,
			// including null, which getString does not treat as an error.
			return con.getDatabase().getServerInfoItem(item);
		} catch (CommException ce) {
			// Wrapping CommException means callers only ever see SQLException from a failed
			// request.
			throw new DbException(ce);
		}
	}

	int getInt(int item) throws SQLException {
		String strval = getString(item);
		// A null reply is read as an item the server does not support, and it is reported as
		// SIIA_UNSUPPORTED rather than parsed.
		if(strval == null) {
			throw new DbException(DbException.SIIA_UNSUPPORTED);
		}
		// Parses signed decimal text, so "64" gives 64. Text such as " 64" or "yes" makes
		// Integer.parseInt throw NumberFormatException, which is unchecked and is not turned into
		// a DbException here.
		return Integer.parseInt(strval);
	}

}
