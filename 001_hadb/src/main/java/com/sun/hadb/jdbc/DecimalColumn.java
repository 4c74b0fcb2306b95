/*
 * Handles DECIMAL and NUMERIC columns, reading values as decimal strings from the tuple and
 * writing parameters as packed digit bytes. Precision and scale come from the attribute descriptor
 * and drive the field size, display size, type name and decoding. Every setter ends in
 * setNumber(String), which validates with NumberParser and packs two characters per byte.
 */
package com.sun.hadb.jdbc;

import com.sun.hadb.comm.ExtData;
import com.sun.hadb.comm.RPCAttrDescr;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class describes the characteristics of a table column
 * which is of DECIMAL data type.
 */

class DecimalColumn extends NumericColumn {
	/**
	 * Defaults used only when the constructor gets a null descriptor.
	 */
	protected int precision = 7;
	protected int scale = 1;
	private Logger logger = JdbcLogFactory.getJDBCLogger();
	/**
	 * True reports Types.DECIMAL with precision and scale in the name; false reports
	 * Types.NUMERIC.
	 */
	boolean decimal;



	DecimalColumn(RPCAttrDescr att, int fieldNo, boolean decimal) throws SQLException {
		super(att,fieldNo);
		// DECIMAL is kept apart from NUMERIC
		this.decimal = decimal;
		if (att != null) {
			precision = att.getPrecision();
			scale = att.getScale();
		}
	}

	/**
	 * With precision 10 the field takes 11 bytes and the display size is 12.
	 */
	int getExtSize() {
		return precision + 1;
	}

	int getColumnDisplaySize() {
		return precision + 2;
	}

	int getColumnType() {
		return decimal ? Types.DECIMAL : Types.NUMERIC;
	}

	String getColumnTypeName() {
		// With decimal set, precision 10 and scale 2 give "DECIMAL(10,2)".
		return decimal ? "DECIMAL(" + precision + "," + scale + ")" : "NUMERIC";	
	}

	String getString(Tuple r) throws SQLException {
		if (checkCluNull(r))
			return null;
		// Decodes the stored bytes using the field's actual size and this column's scale to place
		// the decimal point.
		return r.getField(fieldNo).getDecimal(0, 
			r.getFieldSize(fieldNo), scale);
	}

	/**
	 * Goes through double and the cast truncates toward zero, so 12.9 gives 12 and -3.7 gives -3.
	 */
	long getLong(Tuple r) throws SQLException {
		return (long)getDouble(r);
	}

	BigDecimal getBigDecimal (Tuple r) throws SQLException {
		if (checkCluNull(r))
			return null;
		return new BigDecimal(getString(r));
	}

	Number getNumber(Tuple r) throws SQLException {
		// A null column yields zero here rather than null, unlike getBigDecimal.
		return checkCluNull(r) ? new BigDecimal(0.0) : 
					getBigDecimal (r);
	}

	String getClassName() throws SQLException {
		return "java.math.BigDecimal";
	}

	void setNumber(ParameterTuple r, String s) throws SQLException {
		try {
			// precision and scale are checked by NumberParser
			char buf[] = NumberParser.parse(s, precision, scale);
			int blen =	buf.length;
			// Allocates half the character count in bytes, which relies on NumberParser returning
			// an even-length buffer.
			ExtData ext = r.allocField(fieldNo, blen/2);
			int i,j,k;
			// pack two digit characters per byte
			for (i = j = 0; i < blen; j++) {
				int h1 = buf[i++] - 48;
				int h2 = buf[i++] - 48;
				// The first character of a pair must be a digit 0 to 9, the second may be any code
				// 0 to 15 above '0'.
				if (h1 < 0 || h1 > 9 || h2 < 0 || h2 > 15) {
					if (logger.isLoggable(Level.FINER))
                        logger.finer("DecimalColumn.setNumber: '"+s+"' could not pass as decimal");
                    throw new DbException(DbException.NUMERIC_VALUE_OUT_OF_RANGE);
				}
				// The first character goes in the high nibble, so the pair "12" is stored as 0x12
				// (18).
				k = (h1<<4) + h2;
				ext.putUInt8(k, j);
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Putted hexString = " + ext.toHexString());
			}
		} catch (NumberFormatException nfe) {
			// Parser failures of either kind are reported as NUMERIC_VALUE_OUT_OF_RANGE with the
			// original exception kept as the cause.
			DbException dbe = new DbException(DbException.NUMERIC_VALUE_OUT_OF_RANGE);
			dbe.initCause(nfe);
			throw dbe;
		}
		catch (ArithmeticException ae) {
			DbException dbe = new DbException(DbException.NUMERIC_VALUE_OUT_OF_RANGE);
			dbe.initCause(ae);
			throw dbe;
		}
	}

	void setNumber(ParameterTuple r, Number v) throws SQLException {
		if (v == null) {
			setNull(r, getColumnType());
			return;
		}

		// The number's toString output is parsed exactly like a string parameter.
		setNumber(r, v.toString());
	}

	public void setString(ParameterTuple r, String str)
																throws SQLException {
		// A null string sets SQL NULL; anything else must pass the same parsing as a numeric
		// value.
		if (str == null)
			setNull(r, getColumnType());
		else
			setNumber(r, str);
	}

}
