package com.sun.hadb.jdbc;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * This is the implementation of the ParameterMetaData interface. It provides
 * useful information about parameters in a prepared statement.
 */
public class ParameterMetaDataImpl implements ParameterMetaData {

	/**
	 * An array of Column objects representing the parameters of the
	 * PreparedStatement. The Column objects can be used to get all the required
	 * information.
	 */
	private Column[] columns;
	
	
	/**
	 * Builds a new ParameterMetaDataImpl object for the given parameter
	 * columns.
	 * 
	 * @param parameterColumns the columns of the prepared statement.
	 */
	public ParameterMetaDataImpl(Column[] parameterColumns) {
		// The caller's array is kept as it is, not copied, so later changes to it show up here.
		columns = parameterColumns;
	}
	
	/**
	 * Return the parameter count
	 * @return the number of parameters.
	 * @exception SQLException
	 */
	public int getParameterCount() throws SQLException {
		// This is also the highest valid parameter number.
		return columns.length;
	}
	
	/**
	 * Return the nullable characteristics of a parameter
	 * @return parameterNullable or parameterNoNulls
	 * @exception SQLException
	 */
	public int isNullable(int param) throws SQLException {
		// Parameters are numbered from 1, as in JDBC, so index param-1 must lie within columns.
		// Other values raise ArrayIndexOutOfBoundsException and not SQLException.
		if(columns[param-1].isNullable()) {
			return ParameterMetaData.parameterNullable;
		} else {
			return ParameterMetaData.parameterNoNulls;
		}
	}
	
	/**
	 * Indicates whether values in the column can be signed numbers
	 * @exception SQLException
	 */
	public boolean isSigned(int param) throws SQLException {
		return columns[param-1].isSigned();
	}
	
	/**
	 * The precision of the column
	 * @exception SQLException
	 */
	public int getPrecision(int param) throws SQLException {
		return columns[param-1].getPrecision();
	}
	
	/**
	 * The scale of the column
	 * @exception SQLException
	 */
	public int getScale(int param) throws SQLException {
		return columns[param-1].getScale();
	}
	
	/**
	 * The SQL type
	 * @exception SQLException
	 */
	public int getParameterType(int param) throws SQLException {
		return columns[param-1].getColumnType();
	}
	
	/**
	 * The SQL type name
	 * @exception SQLException
	 */
	public String getParameterTypeName(int param) throws SQLException {
		return columns[param-1].getColumnTypeName();
	}
	
	/**
	 * The fully qualified java class name
	 * @exception SQLException
	 */
	public String getParameterClassName(int param) throws SQLException {
		return columns[param-1].getClassName();
	}
	
	/**
	 * The parameter mode
	 * @exception SQLException
	 */
	public int getParameterMode(int param) throws SQLException {
		return columns[param-1].getColumnMode();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) return iface.cast(this);
		throw new DbException(DbException.NOT_IMPLEMENTED);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
