package com.sun.hadb.jdbc;

import com.sun.hadb.comm.RPCAttrDescr;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.sql.DataTruncation;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
	Column class for SQL CHAR and VARCHAR types. Also handles NUMERIC and
	DECIMAL values represented as CHARs
 */
class CharacterColumn extends Column {
    protected int length;
    int padMode;

    public CharacterColumn(RPCAttrDescr att, int fieldNo)
    throws SQLException {
        super(att, fieldNo);
        if (att != null) {
            length = att.getLength();
        }
	padMode = 1;
    }


    // Methods related to metadata

    /**
    	returns the length of the SQL CHAR data type: length + the extra character
    	required for the null-terminated C string
     */
    int getLength() {
        // Returns the extra terminator byte as well, so CHAR(10) reports 11.
        return length + 1;
    }

    /** returns the length of the SQL CHAR
     */
    int getColumnDisplaySize() {
        return length;
    }
    // returns java.sql.Types JDBC constant
    int getColumnType() {
        return Types.CHAR;
    }

    // returns SQL type name
    String getColumnTypeName() {
        if("UTF-16BE".equals(att.getCharset())) {
            return "NCHAR(" + length + ")";
        }
        return "CHAR(" + length + ")";
    }

    // boolean isCaseSensitive() over-rides Column

    // Methods related to get value from this column.

    // throw SQLException if the value of this column cannot be represented
    // in the requested type.

    Object getObject(Tuple t) throws SQLException {
        return getString(t);
    }

    // Returns the name of the class of the java value this column
    // maps to
    String getClassName() throws SQLException {
        return "java.lang.String";
    }

    // Blanks are trimmed before the value is converted to a number.
    Number getNumber(Tuple t) throws SQLException {
        // SQL NULL yields Integer 0 rather than null.
        if(checkCluNull(t)) return new Integer(0);
        Number n = null;
        try {
            String s = getString(t);
            s = s.trim();
            // A value with no '.' is parsed as Long, so " 42 " gives 42L and "3.5" gives a Double.
            // "1e5" has no dot, so it fails here and becomes DbException(6).
            if(s.indexOf('.') == -1) n = new Long(s);
            else n = new Double(s);
            return n;
        } catch (NumberFormatException e) {
            throw new DbException(DbException.INVALID_CHAR_FOR_CAST);
        }
    }

    // use the Charset associated with the column to map bytes to characters
    String getString(Tuple t) throws SQLException {
        if(checkCluNull(t)) return null;
        return t.getFieldAsString(fieldNo, att.getCharset());
    }

    // overrides Column.valueAsString()
    // returns the value enclosed in single quotes.
    public String valueAsString(Tuple t) throws SQLException {
        StringBuffer sb = new StringBuffer();
        sb.append("'").append(getString(t)).append("'");
        return sb.toString();
    }

    // NOTE: This method provides clients with the ability to interpret strings
    // in the database as dates. It expects the string to be either a date
    // literal, or a date/time literal which is the concanatenation of a date
    // literal, a space and a time literal (or optionally a timestamp literal).

    Date getDate(Tuple t) throws SQLException {
        String s = getString(t);
        if(s == null) return null;
        s = s.trim();
        try {
            return Date.valueOf(s);
        } catch (IllegalArgumentException e) {
        }
        Timestamp ts;
        try {
            ts = Timestamp.valueOf(s);
        } catch (IllegalArgumentException e) {
            throw new DbException(DbException.INVALID_CHAR_FOR_CAST);
        }
        // Timestamp.valueOf can accept shorter forms, so this guarantees the fixed substring
        // offsets below stay inside the string.
        if(s.length() < 19)
            throw new DbException(DbException.INVALID_CHAR_FOR_CAST);
        // A date taken from a date/time string warns whenever the time part is not midnight or has
        // nonzero fractions. Parameters are 1-based index fieldNo + 1, read, full string length,
        // and the 10 characters kept. For example, "2003-04-05 12:00:00" gives 2003-04-05 plus a
        // warning.
        if(!s.substring(11, 19).equals("00:00:00") || ts.getNanos() != 0)
            accessor.addWarning(new DataTruncation(fieldNo + 1, false, true,
                                                   s.length(), 10));
        return Date.valueOf(s.substring(0, 10));
    }

    // NOTE: This method provides clients with the ability to interpret strings
    // in the database as times. It expects the string to be either a time
    // literal, or a date/time literal which is the concanatenation of a date
    // literal, a space and a time literal.

    Time getTime(Tuple t) throws SQLException {
        String s = getString(t);
        if(s == null) return null;
        s = s.trim();
        try {
            /* fractions of a second are dropped,
             a WARNING is added if they are not zero */
            if (s.length() > 8 && s.length() < 19) {
                if (s.charAt(8) != '.') {
                    // This is an SQLException, so the catch below does not swallow it.
                    throw new DbException(DbException.INVALID_CHAR_FOR_CAST);
                }
                String subSec = s.substring(9, s.length());
                if (Integer.valueOf(subSec).intValue() != 0)
                    accessor.addWarning(new DataTruncation(fieldNo + 1, false, true,
                                                           s.length(), 8));
                return Time.valueOf(s.substring(0, 8));
            }
            else
                return Time.valueOf(s);
        } catch (IllegalArgumentException e) {
        }
        Timestamp ts;
        try {
            ts = Timestamp.valueOf(s);
        } catch (IllegalArgumentException e) {
            throw new DbException(DbException.INVALID_CHAR_FOR_CAST);
        }
        if(s.length() < 19)
            throw new DbException(DbException.INVALID_CHAR_FOR_CAST);
        // For a full date/time string, the date part is dropped silently, and only nonzero
        // fractions warn.
        if (ts.getNanos() != 0 )
            accessor.addWarning(new DataTruncation(fieldNo + 1, false, true,
                                                   s.length(), 8));
        return Time.valueOf(s.substring(11, 19));
    }

    // NOTE: This method provides clients with the ability to interpret strings
    // in the database as timestamps. It expects the string to be a date/time
    // literal, which is the concanatenation of a date literal, a space and a
    // time literal, or it can be a date literal or time literal. In the case
    // of date literal, it will convert the date literal to timestamp using
    // time 00:00:00. In case of a time literal, it will convert the time to a
    // timestamp using the date 1970-01-01.

    Timestamp getTimestamp(Tuple t) throws SQLException {
        String s = getString(t);
        if(s == null) return null;
        s = s.trim();
        try {
            return Timestamp.valueOf(s);
        } catch (IllegalArgumentException e) {
        }
        try {
            Date.valueOf(s);
            // Date.valueOf may accept one-digit months or days. Only the exact 10-character form
            // yyyy-mm-dd is taken here.
            if(s.length() != 10)
                throw new DbException(DbException.INVALID_CHAR_FOR_CAST);
            return Timestamp.valueOf(s + " " + "00:00:00");
        } catch (IllegalArgumentException e) {
        }
        java.sql.Date d = new java.sql.Date(System.currentTimeMillis());
        try {
            // A bare time literal gets the epoch date, so "12:30:00" becomes 1970-01-01 12:30:00.
            return Timestamp.valueOf("1970-01-01 " + s);
        } catch (IllegalArgumentException e) {
            throw new DbException(DbException.INVALID_CHAR_FOR_CAST);
        }
    }

    InputStream getAsciiStream(Tuple t) throws SQLException {
        return t.getFieldAsAsciiStream(fieldNo,att.getCharset());
    }

    InputStream getByteStream(Tuple t) throws SQLException {
        return t.getFieldAsStream(fieldNo);
    }

    // return a boolean value for this CHAR by returning Boolean.valueOf()
    boolean getBoolean(Tuple t) throws SQLException {
        String s;
        s = getString(t);
        if (s == null) return false;
        s = s.trim();
	// Only "true" in any letter case gives true. "1", "yes" and SQL NULL all give false.
	return(Boolean.valueOf(s)).booleanValue();
    }

    // always a CHAR is always case sensitive to queries
    boolean isCaseSensitive() {
        return true;
    }

    // Methods related to set value of this column.

    void setString(ParameterTuple t, String s)
    throws SQLException {
        t.setCluChar(fieldNo, length, s, padMode,
                     att.getCharset());
    }

    void setDate(ParameterTuple pt, java.sql.Date val)
    throws SQLException {
        if(val == null) {
            pt.setCluNull(fieldNo);
            return;
        }
        setString(pt, correctDate(val.toString()));
    }

    void setTime(ParameterTuple pt, java.sql.Time val)
    throws SQLException {
        if(val == null) {
            pt.setCluNull(fieldNo);
            return;
        }
        setString(pt, val.toString());
    }

    void setTimestamp(ParameterTuple pt, java.sql.Timestamp val)
    throws SQLException {
        if(val == null) {
            pt.setCluNull(fieldNo);
            return;
        }
        setString(pt, correctTimestamp(val.toString()));
    }

    void setAsciiStream(ParameterTuple pt, InputStream val, int arraylen)
    throws SQLException {
        pt.setStream(fieldNo, length, val, arraylen, padMode, 1, att.getCharset());
    }

    void setNumber(ParameterTuple t, Number n) throws SQLException{
        if(n == null) t.setCluNull(fieldNo);
        else setString(t, n.toString());
    }

    void setBoolean(ParameterTuple t, boolean x) throws SQLException {
        // Writes "true" or "false", which getBoolean reads back unchanged.
        setString(t, (new Boolean(x)).toString());
    }

    // use the Charset associated with the column to map characters to bytes
    InputStream getUnicodeStream(Tuple t)
    throws SQLException {
        if(checkCluNull(t)) return null;
        return t.getFieldAsUnicodeStream(fieldNo,att.getCharset());
    }

    void setUnicodeStream(ParameterTuple pt, InputStream val, int arraylen)
    throws SQLException {
        // This differs from setAsciiStream only in the constant passed before the charset.
        pt.setStream(fieldNo, length, val, arraylen, padMode, 2, att.getCharset());
    }

    // use the Charset associated with the column to map bytes to characters
    Reader getCharacterStream(Tuple t) throws SQLException {
        // The null check comes first, so SQL NULL returns a null Reader rather than a reader over
        // an empty stream.
        if(checkCluNull(t)) return null;
        try {
            return new InputStreamReader(getByteStream(t),
                                         att.getCharset());
        } catch (UnsupportedEncodingException ex) {
            throw new DbException(DbException.UNSUPPORTED_ENCODING);
        }
    }

    // use the Charset associated with the column to map characters to bytes
    void setCharacterStream(ParameterTuple pt, Reader val, int arraylen)
    throws SQLException {
        pt.setReader(fieldNo, length, val, arraylen, padMode, att.getCharset());
    }
}
