/*
 * Describes a tinyint numeric column: one-byte external size, four-character display width, the
 * JDBC TINYINT type and java.lang.Integer as the reported class. Value access is inherited from
 * NumericColumn.
 */
package com.sun.hadb.jdbc;

import com.sun.hadb.comm.RPCAttrDescr;

import java.sql.Types;

/**
 * Column for tinyint columns.
 */
class TinyintColumn extends NumericColumn {
    TinyintColumn(RPCAttrDescr att, int fieldNo)
			throws	java.sql.SQLException {
	super(att, fieldNo);
    }

    int getExtSize()                    {return 1;}
    int getColumnDisplaySize()        {return 4;}
    int getColumnType()                    {return Types.TINYINT;}
    String getColumnTypeName()             {return "ODBC.TINYINT";}
    String getClassName() throws java.sql.SQLException      {return "java.lang.Integer";}
}
