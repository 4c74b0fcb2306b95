package com.sun.hadb.jdbc;

import com.sun.hadb.comm.RPCAttrDescr;

import java.sql.SQLException;

/**
 * This class attends to 32-bit integer numeric columns.
 */
class IntegerColumn extends NumericColumn {

    // The number of digits that the value of the column may have
    int precision = 10;
    
    IntegerColumn(RPCAttrDescr att, int fieldNo) throws SQLException {
	super(att, fieldNo);
    }

    /**
     * Fixed 4-byte wire size for 32-bit integers.
     */
    int getExtSize() {
	return 4;
    }

    /**
     * Precision 10 plus one for the sign fits the widest value, "-2147483648" (11 characters).
     */
    int getColumnDisplaySize() {
	return precision + 1;
    }

    int getColumnType() {
	return java.sql.Types.INTEGER;
    }

    String getColumnTypeName() {
	return "INTEGER";
    }

    String getClassName() throws SQLException {
	return "java.lang.Integer";
    }
}
