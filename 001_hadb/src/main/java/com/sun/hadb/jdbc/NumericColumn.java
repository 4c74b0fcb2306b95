package com.sun.hadb.jdbc;

import com.sun.hadb.comm.ExtData;
import com.sun.hadb.comm.RPCAttrDescr;

import java.sql.SQLException;

abstract class NumericColumn extends Column {
	/**
	* Size of a long in the engine
	*/
	private static final int SIZE_LONG  = 8;
	/**
	* Size of an int in the engine
	*/
	private static final int SIZE_INT   = 4;

	/**
	* Size of a short in the engine
	*/
	private static final int SIZE_SHORT = 2;

	/**
	* Size of a byte in the engine
	*/
	private static final int SIZE_BYTE  = 1;

	/**
	* Creates a new <code>NumericColumn</code>object
	*
	* @param att Attribute representing this column
	* @param fieldNo field number in the tuple
	*
	*/

	NumericColumn(RPCAttrDescr att, int fieldNo) throws SQLException {
		super(att, fieldNo);
	}


	public String toString() {
		return super.toString() 
			+ "\nPrecision       : " + att.getPrecision()
			+ "\nScale           : " + att.getScale();
	}

	public String valueAsString(Tuple r) throws SQLException {

		StringBuffer sb = new StringBuffer();

		Number n = getNumber(r);
		sb.append(n.longValue());

		return sb.toString();
	}


	//---------- Column methods ----------
	final boolean isSigned() {
		return true;
	}

	int getPrecision() throws SQLException {
		return att.getPrecision();
	}

	int getScale() throws SQLException {
		return att.getScale();
	}


	/**
	* Get a number from a tuple.
	* Supports engine sizes of byte, short, int, and long.
	*
	* @param r the tuple to retrieve the value from
	*/

	Number getNumber(Tuple r) throws SQLException {

		if(checkCluNull(r)) {
			return new Long(0);
		}

		int fieldSize = r.getFieldSize(fieldNo);

		// Byte, short and int fields come back as Integer, and only long fields as Long.
		switch(fieldSize) {

			case SIZE_BYTE:
				return new Integer(r.getField(fieldNo).getInt8(0));

			case SIZE_SHORT:
				return new Integer(r.getField(fieldNo).getInt16(0));

			case SIZE_INT:
				return new Integer(r.getField(fieldNo).getInt32(0));

			case SIZE_LONG:
				return new Long(r.getField(fieldNo).getInt64(0));

			default:
				throw new DbException(DbException.INTERNAL,
				"Invalid field size in tuple ("+fieldSize+")");
		}
	}

	Object getObject(Tuple r) throws SQLException {
		if(checkCluNull(r)) {
			return null;
		}
		return getNumber(r);
	}


	/**
	* Subclasses must implement this to set the size of their field. Subclasses should return one of 
	* the SIZE_* constants defined in this class.
	*/
	abstract int getExtSize() throws SQLException;


	void setBoolean(ParameterTuple r, boolean v) throws SQLException {
		if(v) {
			setNumber(r, new Integer(1));
		} else {
			setNumber(r, new Integer(0));
		}
	}


	/**
	 * The value is read back from the tuple after it is written, so this must run after the field
	 * is stored. A value changed by narrowing, such as 300 in a byte field, fails with DbException
	 * 8. The comparison is made at long width for every field size.
	 */
	private void truncationCheck(ParameterTuple r, Number input)
		throws SQLException {
		int fieldSize = getExtSize();

		if (fieldSize == SIZE_LONG) {
			if (getNumber(r).longValue() != input.longValue()) {
				throw new DbException(DbException.NUMERIC_VALUE_OUT_OF_RANGE);
			}
		} else {
			if (getNumber(r).longValue() != input.longValue()) {
				throw new DbException(DbException.NUMERIC_VALUE_OUT_OF_RANGE);
			}
		}
	}

	void setNumber(ParameterTuple r, Number v) throws SQLException {

		if(v == null) {
			setNull(r, getColumnType());
			return;
		}

		// The size comes from the subclass, not from the value, so a value that is too wide is
		// narrowed here and caught afterwards by truncationCheck.
		int fieldSize = getExtSize();
		ExtData field = r.allocField(fieldNo, fieldSize);

		switch(fieldSize) {

			case SIZE_BYTE:
				field.putInt8(v.byteValue(), 0);
				break;

			case SIZE_SHORT:
				field.putInt16(v.shortValue(), 0);
				break;

			case SIZE_INT:
				field.putInt32(v.intValue(), 0);
				break;

			case SIZE_LONG:
				field.putInt64(v.longValue(), 0);
				break;

			default:
				throw new DbException(DbException.INTERNAL,
				"Invalid field size in tuple ("+fieldSize+")");

		}
		
		// Check for truncation.
		truncationCheck(r, v);
	}

	void setString(ParameterTuple r, String s) throws SQLException {
		try {
			if (s == null) {
				setNull(r, getColumnType());
				return;
			}

			// The string is parsed as a Long where possible, otherwise as a Double, so exponents
			// are accepted. A fractional part is dropped without error, since truncationCheck
			// compares whole numbers.
			Number n;
			try {
				n = new Long(s);
			} catch (NumberFormatException le) {
				n = new Double(s);
			}
			setNumber(r, n);
		} catch (NumberFormatException e) {
			throw new DbException(DbException.INVALID_CHAR_FOR_CAST, 
				"Could not convert the string '" +
				s + "' to a numeric values");
		}
	}

}
