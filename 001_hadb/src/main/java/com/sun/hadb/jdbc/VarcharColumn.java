/*
 * Handles a VARCHAR column on top of CharacterColumn, reporting the JDBC type VARCHAR.
 */
package com.sun.hadb.jdbc;

import com.sun.hadb.comm.RPCAttrDescr;

import java.sql.SQLException;

//
// VARCHAR(x)
//
class VarcharColumn extends CharacterColumn {

    public VarcharColumn(RPCAttrDescr att, int fieldNo) throws SQLException {
	super(att, fieldNo);
	padMode = -1;
    }

    int getColumnType() {
	return java.sql.Types.VARCHAR;
    }

    String getColumnTypeName() {
        // A UTF-16BE charset is reported as NVARCHAR(n) and any other charset as VARCHAR(n), for
        // example VARCHAR(40).
        if ("UTF-16BE".equals(att.getCharset()))
	    return new StringBuffer().
		append("NVARCHAR(").
		append(length).
		append(")").toString();
        else
	    return new StringBuffer().
		append("VARCHAR(").
		append(length).
		append(")").toString();
    }

}
