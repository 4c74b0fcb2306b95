/*
 * Describes a BIT result column: 1 byte of external data, a display width of 5, and a
 * java.lang.Boolean object built from the inherited getBoolean.
 */
package com.sun.hadb.jdbc;

import com.sun.hadb.comm.RPCAttrDescr;

import java.sql.SQLException;

/**
 * Class that mimics the object column of the result set.
 */
class BitColumn extends NumericColumn {
    BitColumn(RPCAttrDescr att, int fieldNo) throws SQLException {
        super(att, fieldNo);
    }

    int getExtSize() {
        return 1;
    }

    int getColumnDisplaySize() {
        return 5;
    }

    int getColumnType() {
        return java.sql.Types.BIT;
    }

    String getColumnTypeName() {
        return "ODBC.BIT";
    }

    Object getObject(Tuple r) throws SQLException {
        // A SQL NULL yields null rather than Boolean.FALSE.
        if (checkCluNull(r)) {
            return null;
        }
        return new Boolean(getBoolean(r));
    }

    String getClassName() throws SQLException {
        return "java.lang.Boolean";
    }
}
