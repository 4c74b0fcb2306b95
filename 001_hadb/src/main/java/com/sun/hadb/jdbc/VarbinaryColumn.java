/*
 * Handles a VARBINARY column on top of BinaryColumn, reporting the JDBC type VARBINARY and the
 * name BINARY VARYING(n).
 */
package com.sun.hadb.jdbc;

import com.sun.hadb.comm.RPCAttrDescr;

import java.sql.SQLException;

//
// VARBINARY(x)
//
class VarbinaryColumn extends BinaryColumn {

    VarbinaryColumn(RPCAttrDescr att, int fieldNo) throws SQLException {
	super(att, fieldNo);
	// Replaces the padMode value set by the BinaryColumn constructor, so this line must stay after
	// super.
	padMode = -1;
    }

    int getColumnType() {
	return java.sql.Types.VARBINARY;
    }

    String getColumnTypeName() {
	return new StringBuffer().
	    append("BINARY VARYING(").
	    append(length).
	    append(")").toString();
    }
}
