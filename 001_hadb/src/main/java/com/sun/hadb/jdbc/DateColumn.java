package com.sun.hadb.jdbc;

import com.sun.hadb.comm.ExtData;
import com.sun.hadb.comm.RPCAttrDescr;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * This class describes the characteristics of a table column
 * which is of DATE data type.
 */

class DateColumn extends Column {

	DateColumn(RPCAttrDescr att, int fieldNo) throws SQLException {
		super(att, fieldNo);
	}

	/**
	 * Ten characters, the length of the yyyy-mm-dd form.
	 */
	int getColumnDisplaySize() {
		return 10;
	}

	int getColumnType() {
		return Types.DATE;
	}

	String getColumnTypeName() {
		return "DATE";
	}

	Object getObject(Tuple r) throws SQLException {
		return (Object) getDate(r);
	}
	
	String getClassName() throws SQLException {
		return "java.sql.Date";
	}

	/**
		Gets a string representation from this column in a tuple
	*/
	String getString(Tuple r) throws SQLException {
		// A SQL NULL gives null, and every getter below passes that null on.
		if (checkCluNull(r))
			return null;

		return r.getField(fieldNo).getDate(0);
	}
	
	/**
		Gets a Date from this column in a tuple
	*/
	Date getDate(Tuple r) throws SQLException {
		String str = getString(r);
		if (str == null)
			return null;
		// Date.valueOf throws IllegalArgumentException unless the stored string has the
		// yyyy-[m]m-[d]d form.
		return Date.valueOf(str);
	}

	public String valueAsString(Tuple r) throws SQLException {
		return getString(r);
	}
	
	/**
		Gets a Timestamp from this column in a tuple
	*/
	Timestamp getTimestamp(Tuple r) throws SQLException {
		String str = getString(r);
		if (str == null)
			return null;

		// Midnight is appended so Timestamp.valueOf gets a full value, e.g. 2001-02-03 becomes
		// 2001-02-03 00:00:00.0.
		return Timestamp.valueOf(str + " 00:00:00.000000000");
	}

	/**
		Gets a Date from this column in a tuple
	*/
	Date getDate(Tuple r, Calendar cal) throws SQLException {
		// The calendar is not used; the result is the same as getDate(r).
		return getDate(r);
	}

	/**
		Gets a Timestamp from this column in a tuple
	*/
	Timestamp getTimestamp(Tuple r, Calendar cal) throws SQLException {
		Date date = getDate(r, cal);
		if (date == null)
			return null;

		return Timestamp.valueOf(date.toString() +
								 " 00:00:00.000000000");
	}

	/**
		Gets a long from this column in a tuple
	*/
	long getLong	(Tuple r) throws SQLException {
		throw new DbException(DbException.TYPE_MISMATCH);
	}

	/**
		Gets a BigDecimal from this column in a tuple
	*/	
	BigDecimal getBigDecimal (Tuple r) throws SQLException {
		throw new DbException(DbException.TYPE_MISMATCH);
	}

	/**
		Gets a BigDecimal from this column in a tuple
	*/
	BigDecimal getBigDecimal (Tuple r, int scale) throws SQLException {
		throw new DbException(DbException.TYPE_MISMATCH);
	}
	
	/**
	   Gets a boolean from this column in a tuple
	 */
	boolean getBoolean(Tuple r) throws SQLException {
	    throw new DbException(DbException.TYPE_MISMATCH);
	}

	public static boolean validDate(long year, long month, 
			long day) {
		// Each part is checked only against its own range: year 1 to 9999, month 1 to 12, day 1 to
		// 31.
		return (year > 0 && month > 0 && day > 0 
			&& year < 10000 && month < 13 && day < 32);
	}

	void setString(ParameterTuple r, String str) throws SQLException {
		if (str == null) {
			setNull(r, getColumnType());
			return;
		}
		ExtData ext = r.allocField(fieldNo, 4);
		// Empty tokens are skipped, so "2001--05" yields two tokens and the third nextToken call
		// throws; single-digit parts such as "2001-2-5" are accepted.
		StringTokenizer tk = new StringTokenizer(str, "-");
		try {
			long yearval = Long.valueOf(tk.nextToken()).longValue();
			long monthval = Long.valueOf(tk.nextToken()).longValue();
			long dayval = Long.valueOf(tk.nextToken()).longValue();
			// A fourth token or an out-of-range part is rejected; this exception is caught below
			// and wrapped again like any other parse failure.
			if (tk.hasMoreTokens() || !validDate(yearval, monthval, dayval)) {
				throw new DbException(DbException.INVALID_DATETIME_FORMAT, "'" + str + "' not accepted as a date");
			}
			ext.setDate(yearval, monthval, dayval, 0);
		} catch (Exception e) {
			throw new DbException(DbException.INVALID_DATETIME_FORMAT, "'" + str + "' not accepted as a date", e);
		}
	}

	void setDate(ParameterTuple r, java.sql.Date date) throws SQLException {
		if (date == null) {
			setNull(r, getColumnType());
			return;
		}
		// Date.toString gives yyyy-mm-dd, so the value goes through the same parsing and range
		// check as a string.
		setString(r, date.toString());
	}

	void setTimestamp(ParameterTuple r, java.sql.Timestamp timestamp) throws SQLException {
		if (timestamp == null) {
			setNull(r, getColumnType());
			return;
		}
		String str = timestamp.toString();
		// Splitting on both '-' and space makes the first three tokens the year, month and day of
		// yyyy-mm-dd hh:mm:ss.fffffffff; the time of day is not stored.
		StringTokenizer tk = new StringTokenizer(str, "- ");
		ExtData ext = r.allocField(fieldNo, 4);
		try {
			ext.setDate(Long.valueOf(tk.nextToken()).longValue(),
				Long.valueOf(tk.nextToken()).longValue(), Long.valueOf(tk.nextToken()).longValue(), 0);
		} catch (Exception e) {
			throw new DbException(DbException.INVALID_DATETIME_FORMAT, "'" + str + "' not accepted as a date");
		}
	}

}
