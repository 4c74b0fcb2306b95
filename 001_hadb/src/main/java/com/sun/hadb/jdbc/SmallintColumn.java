/*
 * Describes a SQL SMALLINT result column: its JDBC type code, type name, width and Java class.
 */
package com.sun.hadb.jdbc;

import com.sun.hadb.comm.RPCAttrDescr;

import java.sql.SQLException;
import java.sql.Types;

class  SmallintColumn extends NumericColumn {

    int precision;

    SmallintColumn(RPCAttrDescr att, int fieldNo) throws SQLException {
        super(att, fieldNo);
        this.precision = 5;
    }


    int getExtSize() {
	return 2;
    }

    int getColumnDisplaySize() {
	// Five digits plus one place for a sign: -32768 needs six characters.
	return precision + 1;
    }

    int getColumnType() {
	return Types.SMALLINT;
    }

    String getColumnTypeName() {
	return "SMALLINT";
    }

    String getClassName() throws SQLException {
        return "java.lang.Integer";
    }
    
}
