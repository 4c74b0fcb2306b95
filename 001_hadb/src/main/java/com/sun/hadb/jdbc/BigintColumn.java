/*
 * Describes a BIGINT result column: 8 bytes of external data, a display width of 21, and
 * java.lang.Long as its class; all value access comes from NumericColumn.
 */
package com.sun.hadb.jdbc;

import com.sun.hadb.comm.RPCAttrDescr;

import java.sql.SQLException;

/**
 * Class that mimics the object column of the result set.
 */
class BigintColumn extends NumericColumn {
    BigintColumn(RPCAttrDescr att, int fieldNo) throws SQLException {
        super(att, fieldNo);
    }

    int getExtSize() {
        return 8;
    }

    int getColumnDisplaySize() {
        return 21;
    }

    int getColumnType() {
        return java.sql.Types.BIGINT;
    }

    String getColumnTypeName() {
        return "DOUBLE INTEGER";
    }

    String getClassName() throws SQLException {
        return "java.lang.Long";
    }
}
