/*
 * Handles the two floating-point column kinds: descriptor main code 5 maps to REAL and Float in 4
 * bytes, and code 6 maps to DOUBLE and Double in 8 bytes. Values move between tuple fields and
 * Java numbers as raw IEEE 754 bit patterns. Every code-dependent method switches on the same main
 * code and throws an internal error for any other code.
 */
package com.sun.hadb.jdbc;

import com.sun.hadb.comm.ExtData;
import com.sun.hadb.comm.RPCAttrDescr;

import java.sql.SQLException;

/**
 * This class encapsulates stuff for dealing with column
 * metadata, column semantics and values.
 *
 * The two floating point column types are single and double
 * precision IEEE 754 numbers, mapped to Float and Double.
 */
class FloatColumn extends NumericColumn {

    FloatColumn(RPCAttrDescr att, int fieldNo) throws SQLException {
	super(att, fieldNo);
    }

    /**
     * The size comes from getColumnType, so an unknown main code throws instead of falling through
     * to 8.
     */
    int getExtSize() throws SQLException {
	if (getColumnType() == java.sql.Types.REAL)
	    return 4;
	else
	    return 8;
    }

    int getColumnDisplaySize() {
	return 15;
    }

    int getColumnType() throws SQLException {

	switch (att.getMain()) {
	case 5:
	    return java.sql.Types.REAL;
	case 6:
	    return java.sql.Types.DOUBLE;
	}
	throw new DbException(DbException.INTERNAL,
			      "Invalid metadata");
    }

    String getColumnTypeName() throws SQLException {

	switch (att.getMain()) {
	case 5:
	    return "REAL";
	case 6:
	    return "DOUBLE PRECISION";
	}
	throw new DbException(DbException.INTERNAL,
			      "Invalid metadata");
    }

    Number getNumber(Tuple r) throws SQLException {

	// A null column returns zero of the matching type, not a Java null.
	boolean isNull = checkCluNull(r);

	switch (att.getMain()) {
	case 5:
	    // The int32 at offset 0 is reinterpreted bit for bit, so 0x3F800000 becomes 1.0f.
	    return isNull ? new Float(0) : new Float(Float.intBitsToFloat(r.getField(fieldNo).getInt32(0)));
	case 6:
	    return isNull ? new Double(0) : new Double(Double.longBitsToDouble(r.getField(fieldNo).getInt64(0)));
	}
	throw new DbException(DbException.INTERNAL,
			      "Invalid metadata");
    }

    public String valueAsString(Tuple r) throws SQLException {
	StringBuffer sb = new StringBuffer();
	Number n = getNumber(r);

	// A Float is appended as float, so 0.1f prints as "0.1" instead of the widened
	// "0.10000000149011612".
	if (n instanceof Float)
	    sb.append(n.floatValue());
	else if (n instanceof Double)
	    sb.append(n.doubleValue());
	else
	    sb.append(n.doubleValue());
	return sb.toString();
    }

    String getClassName() throws SQLException {
	
	switch (att.getMain()) {
	case 5:
	    return "java.lang.Float";
	case 6:
	    return "java.lang.Double";
	}
	throw new DbException(DbException.INTERNAL,
			      "Invalid metadata");
    }

    // ------------------------ Value setters ---------------------------

    void setNumber(ParameterTuple r, Number n) throws SQLException {

        // A null value goes to setNull before any field is allocated.
        if (n == null) {
            setNull(r, getColumnType());
            return;
        }

	int fieldSize = getExtSize();

	ExtData p = r.allocField(fieldNo, fieldSize);

	switch (fieldSize) {

	case 4:     // REAL
	    p.putInt32(Float.floatToIntBits(n.floatValue()), 0);
	    break;

	case 8:     // DOUBLE PRECISION
	    p.putInt64(Double.doubleToLongBits(n.doubleValue()), 0);
	    break;

	default:
	    throw new DbException(DbException.INTERNAL,
				  "Invalid field size : " + fieldSize);
	    
	}
    }
}
