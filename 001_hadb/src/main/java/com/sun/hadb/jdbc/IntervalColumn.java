/*
 * Maps an SQL INTERVAL column between its stored numeric value and text. Year-month kinds store a
 * count of months, and day-time kinds store a count of microseconds. The interval kind comes from
 * the attribute's date-time type code in the constructor, and every switch below branches on it.
 * Writes go from setObject to setString or setNumber: setString parses text with getIntervalValue,
 * formats it back with getIntervalString, re-parses that to confirm it, then passes the number to
 * setNumber. setNumber checks the number against MAXVALUE before handing it to the superclass.
 * Reads go from getString to getLong, then through getIntervalString and the
 * getDays/getHours/getMinutes/getSeconds chain.
 */
package com.sun.hadb.jdbc;

import com.sun.hadb.comm.ExtData;
import com.sun.hadb.comm.MessageBuffer;
import com.sun.hadb.comm.RPCAttrDescr;

import java.sql.SQLException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

class IntervalColumn extends NumericColumn
{
    /**
     * Date-time type code of the attribute. A code not listed in the switches raises an internal
     * error in calcMaxValue, getIntervalString, getColumnType and getColumnTypeName.
     */
    private int type;

    /**
     * Depth at which formatting stops: a helper descends to the next smaller unit only while trail
     * is below that unit's own constant. So TRAIL_SECOND reaches seconds and TRAIL_DAY stops at
     * days, and the numeric order of these four must be kept.
     */
    private static final int TRAIL_SECOND = 1;
    private static final int TRAIL_MINUTE = 2;
    private static final int TRAIL_HOUR   = 3;
    private static final int TRAIL_DAY    = 4;

    /**
     * Largest absolute native value the column accepts, in months or microseconds depending on the
     * kind. Zero means not yet computed, so setNumber calls calcMaxValue on first use.
     */
    private long MAXVALUE;

    IntervalColumn(RPCAttrDescr att, int fieldNo)
	throws SQLException
    {
        super (att, fieldNo);
	type = att.getDateTimeType();
        MAXVALUE = 0;    // will be calculated on first assignment
    }

    /**
     * MAXVALUE reads 0 here until the first setNumber has computed it.
     */
    public String toString()
    {
        // As super: Add INTERVAL specific fields
        return super.toString()
          + "\nLeading prec.   : " + att.getIntervalLeadingPrecision()
          + "\nMAXVALUE        : " + MAXVALUE;
    }

    /**
     * Computes MAXVALUE from the leading precision: the leading field may hold all nines of that
     * many digits, and each trailing field may hold its own maximum (11 months, 23 hours, 59
     * minutes, 59.999999 seconds). For a precision of 2, lead is 99, so YEAR TO MONTH allows
     * 99*12+11 = 1199 months and DAY TO HOUR allows 99 days plus 23 hours, in microseconds.
     */
    private void calcMaxValue() throws SQLException
    {
        int prec = att.getIntervalLeadingPrecision();
        long lead = 0;
        MAXVALUE = 0;
        // Builds lead as 9 + 90 + 900 and so on, one term per digit; a precision of 0 leaves lead
        // at 0.
        for (int i=0; i<prec; i++)
            lead += 9 * (long)Math.pow(10,i);   // lead in native value

        switch (type) {
          case 16128: // YEAR
          case 15872: // YEAR TO MONTH
            // YEAR shares this bound, so it also allows 11 extra months on top of lead years.
            MAXVALUE = (lead * 12) + 11;
            break;
          case 13824: // MONTH
            MAXVALUE = lead;
            break;
          case 11520: // DAY
            MAXVALUE = lead * 1000000L * 60 * 60 * 24;
            break;
          case 11264: // DAY TO HOUR
            MAXVALUE = 82800000000L;            // hours must be max 00-23
            MAXVALUE += lead * 1000000L * 60 * 60 * 24;
            break;
          case 11008: // DAY TO MINUTE
            MAXVALUE = 3540000000L;             // minutes must be max 00-59
            MAXVALUE += 82800000000L;           // hours must be max 00-23
            MAXVALUE += lead * 1000000L * 60 * 60 * 24;
            break;
          case 10752: // DAY TO SECOND
            // 59999999 is 59.999999 seconds in microseconds, the largest trailing seconds value.
            MAXVALUE = 59999999L;
            MAXVALUE += 3540000000L;            // minutes must be max 00-59
            MAXVALUE += 82800000000L;           // hours must be max 00-23
            MAXVALUE += lead * 1000000L * 60 * 60 * 24;  // rest of microsec
            break;
          case 9216: // HOUR
            MAXVALUE = lead * 1000000L * 60 * 60;
            break;
          case 8960: // HOUR TO MINUTE
            MAXVALUE = 3540000000L;             // minutes must be 0-59
            MAXVALUE += lead * 1000000L * 60 * 60;
            break;
          case 8704: // HOUR TO SECOND
            MAXVALUE = 59999999L;
            MAXVALUE += 3540000000L;            // minutes must be 0-59
            MAXVALUE += lead * 1000000L * 60 * 60;
            break;
          case 6912: // MINUTE
            MAXVALUE = lead * 1000000L * 60;
            break;
          case 6656: // MINUTE TO SECOND
            MAXVALUE = 59999999L; // microsec
            MAXVALUE += lead * 1000000L * 60;
            break;
          case 4608: // SECOND
            // SECOND allows a fraction of up to 999999 microseconds above the whole seconds.
            MAXVALUE = lead * 1000000L + 999999L;
            break;

          default: throw new DbException(DbException.INTERNAL,
                           "Invalid interval type");
        }       
    }

    // calculate size of given INTERVAL
    int getExtSize()
    {
        // Year-month kinds use 4 bytes and every day-time kind uses 8; an unknown type also falls
        // through to 8.
        switch (type) {

          case 16128: // YEAR
          case 15872: // YEAR TO MONTH
          case 13824: // MONTH
            return 4;

          case 11520: // DAY
          case 11264: // DAY TO HOUR
          case 11008: // DAY TO MINUTE
          case 10752: // DAY TO SECOND
          case 9216:  // HOUR
          case 8960:  // HOUR TO MINUTE
          case 8704:  // HOUR TO SECOND
          case 6912:  // MINUTE
          case 6656:  // MINUTE TO SECOND
          case 4608:  // SECOND
            return 8;
          default:
        }
	return 8;
    }

    int getColumnDisplaySize()
	throws SQLException
    {
        // Character width per kind; a type not listed here gets 4.
        switch (type) {

          case 16128: // YEAR
            return 4;
          case 15872: // YEAR TO MONTH
            return 7;
          case 13824: // MONTH
            return 4;

          case 11520: // DAY
            return 4;
          case 11264: // DAY TO HOUR
            return 5;
          case 11008: // DAY TO MINUTE
            return 8;
          case 10752: // DAY TO SECOND
            return 19;
          case 9216:  // HOUR
            return 4;
          case 8960:  // HOUR TO MINUTE
            return 5;
          case 8704:  // HOUR TO SECOND
            return 16;
          case 6912:  // MINUTE
            return 4;
          case 6656:  // MINUTE TO SECOND
            return 13;
          case 4608:  // SECOND
            return 9;
        }

	return 4;
    }

    // -----------------------------------------------------------


    private String getSeconds(long val)
    {
	// Formats a microsecond count as seconds. With no fraction it returns the bare seconds without
	// padding, so 6000000 gives "6". Otherwise the fraction is left-padded to six digits and the
	// seconds to two, so 6500000 gives "06.500000".
	long seconds, microseconds;
	String m;
	seconds = val / 1000000;
	microseconds = val % 1000000;
	if (microseconds == 0)
	    m = Long.toString(seconds);
	else {
	    m =  Long.toString(microseconds);
	    int i=0;
	    while (m.length() < 6) {
		m="0" + m;
		i++;
	    }
	    if (seconds > 9)
		m=Long.toString(seconds)+"."+m;
	    else
		m="0"+Long.toString(seconds)+"."+m;
	}
	return m;
    }

    /**
     * Prints the whole minutes of val padded to two digits, and for TRAIL_SECOND appends the
     * remaining microseconds via getSeconds. Minutes are not wrapped at 60, so in MINUTE TO SECOND
     * the leading field can exceed 59.
     */
    private String getMinutes(long val, int trail)
    {
	long tot_seconds, minutes;
	String m;
	tot_seconds = val / 1000000;
	minutes = tot_seconds / 60;
	if (minutes > 9) 
	    m=Long.toString(minutes);
	else
	    m="0"+Long.toString(minutes);
	return (trail < TRAIL_MINUTE) ?
	    m += ":" + getSeconds(val - (minutes*60*1000000)) : m;
    }
    
    /**
     * Works like getMinutes one level up: it prints hours padded to two digits, then passes the
     * remainder after whole hours to getMinutes with the same trail when trail is below
     * TRAIL_HOUR.
     */
    private String getHours(long val, int trail)
    {
	long tot_minutes, hours;
	String m;
	tot_minutes = val / 60000000;
	hours = tot_minutes / 60;
	if (hours > 9) 
	    m=Long.toString(hours);
	else
	    m="0"+Long.toString(hours);
	return (trail < TRAIL_HOUR) ?
	    m += ":" + getMinutes((val-(hours*60*60*1000000)), trail) : m;
    }
    
    /**
     * Days are printed without padding. Tracing DAY TO SECOND value 273906500000: tot_hours is 76,
     * so days is 3. The remainder 14706500000 gives hours 04, and 306500000 then gives minutes 05
     * and seconds 06.500000, so the result is "3 04:05:06.500000".
     */
    private String getDays(long val, int trail)
    {
	long tot_hours, days;
	String m;
	tot_hours = val / 3600000000L;
	days = tot_hours / 24;
	m=Long.toString(days);
	return (trail < TRAIL_DAY) ?
	    m += " " + getHours(val-(days*24*60*60*1000000), trail) : m;

    }

    
    // return native value for INTERVAL
    private long getIntervalValue(String str) throws SQLException
    {
	// Slots for years, months, days, hours, minutes, seconds and fraction. Each kind fills only
	// the slots its fields need, and null slots add nothing.
	String [] retstr = new String[7];
	// Delimiters are returned as tokens, so each branch can check the exact separator it expects,
	// such as the space after the day or the colon after hours.
	StringTokenizer st = new StringTokenizer(str, " -:.", true);
	String s1;
	try {
	    // A missing token anywhere in the branches throws NoSuchElementException, which is
	    // reported below as an invalid cast; an empty string fails at this call.
	    s1 = st.nextToken();
	    switch(type) {
	    case 16128: // YEAR
		retstr[0] = s1; break;
	    case 13824: // MONTH
		retstr[1] = s1; break;
	    case 15872: // YEAR TO MONTH
		if (!st.nextToken().equals("-"))
		    throw new DbException(DbException.INVALID_CHAR_FOR_CAST,
			      "'" + str + "' not a valid " + getColumnTypeName());
		retstr[0] = s1;
		retstr[1] = st.nextToken();
		break;
	    case 11520: // DAY
		retstr[2] = s1; break;
	    case 11264: // DAY TO HOUR
		if (!st.nextToken().equals(" "))
		    throw new DbException(DbException.INVALID_CHAR_FOR_CAST,
			      "'" + str + "' not a valid " + getColumnTypeName());
		retstr[2] = s1;
		retstr[3] = st.nextToken();
		break;
	    case 11008: // DAY TO MINUTE
		if (!st.nextToken().equals(" "))
		    throw new DbException(DbException.INVALID_CHAR_FOR_CAST,
			      "'" + str + "' not a valid " + getColumnTypeName());
		retstr[2] = s1;
		retstr[3] = st.nextToken();
		if (!st.nextToken().equals(":"))
		    throw new DbException(DbException.INVALID_CHAR_FOR_CAST,
			      "'" + str + "' not a valid " + getColumnTypeName());
		retstr[4] = st.nextToken();
		break;
	    case 10752: // DAY TO SECOND
		if (!st.nextToken().equals(" "))
		    throw new DbException(DbException.INVALID_CHAR_FOR_CAST,
			      "'" + str + "' not a valid " + getColumnTypeName());
		retstr[2] = s1;
		retstr[3] = st.nextToken();
		if (!st.nextToken().equals(":"))
		    throw new DbException(DbException.INVALID_CHAR_FOR_CAST,
			      "'" + str + "' not a valid " + getColumnTypeName());
		retstr[4] = st.nextToken();
		if (!st.nextToken().equals(":"))
		    throw new DbException(DbException.INVALID_CHAR_FOR_CAST,
			      "'" + str + "' not a valid " + getColumnTypeName());
		retstr[5] = st.nextToken();
		// The fraction is optional; when more tokens remain, a dot must come next.
		if (st.hasMoreTokens())
		{
		    if (!st.nextToken().equals("."))
			throw new DbException(DbException.INVALID_CHAR_FOR_CAST,
				  "'" + str + "' not a valid " + getColumnTypeName());
		    retstr[6] = st.nextToken();
		}
		break;
	    case 9216: // HOUR
		retstr[3] = s1; break;
	    case 8960: // HOUR TO MINUTE
		if (!st.nextToken().equals(":"))
		    throw new DbException(DbException.INVALID_CHAR_FOR_CAST,
			      "'" + str + "' not a valid " + getColumnTypeName());
		retstr[3] = s1;
		retstr[4] = st.nextToken(); // add to minutes
		break;
	    case 8704: // HOUR TO SECOND
		if (!st.nextToken().equals(":"))
		    throw new DbException(DbException.INVALID_CHAR_FOR_CAST,
			      "'" + str + "' not a valid " + getColumnTypeName());
		retstr[3] = s1;
		retstr[4] = st.nextToken();
		if (!st.nextToken().equals(":"))
		    throw new DbException(DbException.INVALID_CHAR_FOR_CAST,
			      "'" + str + "' not a valid " + getColumnTypeName());
		retstr[5] = st.nextToken();
		if (st.hasMoreTokens())
		{
		    if (!st.nextToken().equals("."))
			throw new DbException(DbException.INVALID_CHAR_FOR_CAST,
				  "'" + str + "' not a valid " + getColumnTypeName());
		    retstr[6] = st.nextToken();
		}
		break;
	    case 6912: // MINUTE
		retstr[4] = s1; break;
	    case 6656: // MINUTE TO SECOND
		if (!st.nextToken().equals(":"))
		    throw new DbException(DbException.INVALID_CHAR_FOR_CAST,
			      "'" + str + "' not a valid " + getColumnTypeName());
		retstr[4] = s1;
		retstr[5] = st.nextToken(); // add to seconds
		if (st.hasMoreTokens())
		{
		    if (!st.nextToken().equals("."))
			throw new DbException(DbException.INVALID_CHAR_FOR_CAST,
				  "'" + str + "' not a valid " + getColumnTypeName());
		    retstr[6] = st.nextToken();
		}
		break;
	    case 4608: // SECOND
		retstr[5] = s1;
		if (st.hasMoreTokens())
		{
		    if (!st.nextToken().equals("."))
			throw new DbException(DbException.INVALID_CHAR_FOR_CAST,
				  "'" + str + "' not a valid " + getColumnTypeName());
		    retstr[6] = st.nextToken();
		}
		break;

	    default:
	    }
	}
	catch (NoSuchElementException e) {
	    throw new DbException(DbException.INVALID_CHAR_FOR_CAST,
                                  "'" + str + "' not a valid " + getColumnTypeName() );
	}

	// Any token left after the kind's fields makes the whole string invalid, for example a seconds
	// part on an HOUR TO MINUTE value.
	if (st.hasMoreTokens())
	    throw new DbException(DbException.INVALID_CHAR_FOR_CAST,
			      "'" + str + "' not a valid " + getColumnTypeName());

	// Calculate value.
	long value=0;
	// Fields are parsed with Long, so a non-numeric field is reported as error 6. A leading
	// "-" is a separator token, not a sign.
	try {
	// Each slot is scaled to the native unit: years by 12 into months, and the day-time fields
	// into microseconds. DAY TO SECOND "3 04:05:06.5" sums 259200000000 + 14400000000 + 300000000
	// + 6000000 + 500000 = 273906500000.
	value += (retstr[0] == null) ? 0 : (new Long(retstr[0])).longValue() * 12;
	value += (retstr[1] == null) ? 0 : (new Long(retstr[1])).longValue() *1;
	value += (retstr[2] == null) ? 0 : (new Long(retstr[2])).longValue() * 1000000 * 60 * 60 * 24;
	value += (retstr[3] == null) ? 0 : (new Long(retstr[3])).longValue() * 1000000 * 60 * 60;
	value += (retstr[4] == null) ? 0 : (new Long(retstr[4])).longValue() * 1000000 * 60;
	value += (retstr[5] == null) ? 0 : (new Long(retstr[5])).longValue() * 1000000;
	// Right-pads the fraction so it counts microseconds: ".5" becomes 500000, not 5.
	if (retstr[6] != null)
	    while (retstr[6].length() < 6)
		retstr[6] = retstr[6] + "0";
	value += (retstr[6] == null) ? 0 : (new Long(retstr[6])).longValue() * 1;
	}
	catch (NumberFormatException e) {
	    throw new DbException(DbException.INVALID_CHAR_FOR_CAST,
                                  "'" + str + "' not a valid " + getColumnTypeName() );
	}

	return value;
    }

    private String getIntervalString(long val) throws SQLException
    {
	// Formats the magnitude and adds a leading minus sign. Year-month kinds print years and
	// leftover months, so 25 months in YEAR TO MONTH gives "2-1".
	if (val < 0)
	    return "-" + getIntervalString(-val);
	switch (type) {
	case 16128: // YEAR
	    return Long.toString(val/12);
	case 15872: // YEAR TO MONTH
	    return Long.toString(val/12) + "-" + Long.toString(val%12);
	case 13824: // MONTH
	    return Long.toString(val);
	case 11520: // DAY
	    // Single-field kinds divide by the unit and drop any remainder.
	    long day=val/(24*60*60*1000000L);
	    return Long.toString(day);
	case 11264: // DAY TO HOUR
	    return getDays(val,TRAIL_HOUR);
	case 11008: // DAY TO MINUTE
	    return getDays(val,TRAIL_MINUTE);
	case 10752: // DAY TO SECOND
	    return getDays(val,TRAIL_SECOND);
	case 9216: // HOUR
	    return Long.toString(val/(1000000L*60*60));
	case 8960: // HOUR TO MINUTE
	    return getHours(val,TRAIL_MINUTE);
	case 8704: // HOUR TO SECOND
	    return getHours(val,TRAIL_SECOND);
	case 6912: // MINUTE
	    return Long.toString(val/(1000000L*60));
	case 6656: // MINUTE TO SECOND
	    return getMinutes(val,TRAIL_SECOND);
	case 4608: // SECOND
	    return getSeconds(val);
	default:
	}
	throw new DbException(DbException.INTERNAL,
                          "Invalid interval type");
    }


    /**
     * Returns a distinct code for each interval kind; setObject, setNumber and setString pass it
     * to setNull when writing a null.
     */
    int getColumnType()
	throws SQLException
    {
        switch (type) {
          case 16128: // YEAR
            return 101;
          case 15872: // YEAR TO MONTH
            return 107;
          case 13824: // MONTH
            return 102;
          case 11520: // DAY
            return 103;
          case 11264: // DAY TO HOUR
            return 108;
          case 11008: // DAY TO MINUTE
            return 109;
          case 10752: // DAY TO SECOND
            return 110;
          case 9216:  // HOUR
            return 104;
          case 8960:  // HOUR TO MINUTE
            return 111;
          case 8704:  // HOUR TO SECOND
            return 112;
          case 6912:  // MINUTE
            return 105;
          case 6656:  // MINUTE TO SECOND
            return 113;
          case 4608:  // SECOND
            return 106;
          default:
            throw new DbException
		(DbException.INTERNAL, "type value = "+type);
	}
    }

    /**
     * Builds the SQL type name used in the invalid-cast messages; unknown codes throw.
     */
    String getColumnTypeName()
	throws SQLException
    {
	String str = "INTERVAL ";
        switch (type) {
          case 16128:
            str = str + "YEAR";
            break;
          case 15872:
            str = str + "YEAR TO MONTH";
            break;
          case 13824:
            str = str + "MONTH";
            break;
          case 11520:
            str = str + "DAY";
            break;
          case 11264:
            str = str + "DAY TO HOUR";
            break;
          case 11008:
            str = str + "DAY TO MINUTE";
            break;
          case 10752:
            str = str + "DAY TO SECOND";
            break;
          case 9216:
            str = str + "HOUR";
            break;
          case 8960:
            str = str + "HOUR TO MINUTE";
            break;
          case 8704:
            str = str + "HOUR TO SECOND";
            break;
          case 6912:
            str = str + "MINUTE";
            break;
          case 6656:
            str = str + "MINUTE TO SECOND";
            break;
          case 4608:
            str = str + "SECOND";
            break;
          default:
            throw new DbException
                (DbException.INTERNAL, 
                 "Invalid interval type (type=" + type + ")");
	}
	return str;
    }


    /**
     * Intervals are exposed as their formatted text, which matches the class name reported by
     * getClassName.
     */
    Object getObject(Tuple r)
	throws SQLException
    {
        return getString( r );
    }

    String getClassName()
	throws SQLException
    {
        return "java.lang.String";
    }

    String getString(Tuple r)
	throws SQLException
    {
	// A null column reads as null; otherwise the stored long is formatted for the column's kind.
	if (checkCluNull(r)) 
	    return null;
        else
	    return getIntervalString(getLong(r));
    }

    void setObject( ParameterTuple r, Object obj)
	throws SQLException
    {
        // Numbers go through setNumber and its range check. Anything else is converted with
        // toString and parsed as interval text, so a malformed object fails with an invalid-cast
        // error.
        if (obj == null)
        {
            /*
             *  Generate correct null value for column type.
             */
            setNull(r, getColumnType());
        }
        else if (obj instanceof Number) 
            setNumber( r, (Number)obj );
        else 
            setString( r, obj.toString()  ); 
    }

    void setNumber (ParameterTuple r, Number s)
	throws SQLException
    {
	if (s == null) {
	    setNull(r, getColumnType());
	}
	else {
	    // Computes the bound on the first write.
	    if (MAXVALUE==0)
		calcMaxValue();

	    // The bound applies to the absolute value, so negative values down to -MAXVALUE are
	    // accepted.
	    if ( Math.abs(s.longValue()) > MAXVALUE )
		throw new DbException(DbException.INTERVAL_FIELD_OVERFLOW);

	    super.setNumber(r, s);
	}
    }

    public void setString( ParameterTuple r, String str)
	throws SQLException
    {
	if (str == null)
        {
	    setNull(r, getColumnType());
        }
	else
        {
	    // Round trip: the parsed value is formatted and parsed again, and the write is rejected
	    // when the two values differ.
	    long value = getIntervalValue(str);
	    String comparestr = getIntervalString(value);
	    long comparevalue = getIntervalValue(comparestr);
	    if ( comparevalue != value)
		throw new DbException(DbException.INVALID_CHAR_FOR_CAST,
				      "'" + str + "' not a valid "+getColumnTypeName());
	    else setNumber(r, new Long(value));
        }
    }

    
    public static void main( String[] args ) {
	try {
	    ExtData p = new ExtData(new MessageBuffer(20));
	    p.putInt8((byte)0xFF, 0);
	    p.putInt8((byte)0, 1);
	    p.putInt16((short)8, 2);
	    p.putInt16((short)0x10, 4);
	    p.putInt16((short)0x14, 6);
	    long val = 288007530999999L;
	    p.putInt64(val, 8);
	    p.putInt32(21611, 16);
	    
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
