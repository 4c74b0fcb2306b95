/*
 * A Savepoint whose two accessors always throw a not-implemented DbException, so no id or name can
 * be read.
 */
package com.sun.hadb.jdbc;

import java.sql.SQLException;
import java.sql.Savepoint;

public class SavepointImpl implements Savepoint
{

     public int getSavepointId() throws SQLException
     {
	    throw new DbException(DbException.NOT_IMPLEMENTED,"Savepoint");
     }
     public String getSavepointName() throws SQLException
     {
	    throw new DbException(DbException.NOT_IMPLEMENTED,"Savepoint");
     }

}
