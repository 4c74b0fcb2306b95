/*
 * Maps a TIME column between JDBC values and the stored field. Reads return the field's time text,
 * or prefix the epoch date to it and parse it into Timestamp or Time objects. setString parses
 * hh:mm:ss[.fraction] into hour, minute, second and microsecond values and checks them with
 * validTime. It stores them in an 8-byte field, or a 10-byte one when the attribute has a time
 * zone. setTime reaches setString through Time.toString, while setTimestamp pulls the time part
 * out of the timestamp's own text; validTime is static and TimestampColumn uses it as well.
 */
package com.sun.hadb.jdbc;

import com.sun.hadb.comm.ExtData;
import com.sun.hadb.comm.RPCAttrDescr;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.StringTokenizer;

/**
 * Column for time columns.
 */
class TimeColumn 
    extends Column {
    TimeColumn(RPCAttrDescr att, int fieldNo)
        throws
            SQLException {
        super(att, fieldNo);

    }

    /**
     * Eight characters, the width of hh:mm:ss with no fraction.
     */
    int getColumnDisplaySize() {
        return 8;
    }

    int getColumnType() {
        return Types.TIME;
    }

    String getColumnTypeName() {
        return "TIME";
    }

    Object getObject(Tuple tuple)
        throws
            SQLException {
        return getTime(tuple);
    }

    String getClassName()
        throws
            SQLException {
        return "java.sql.Time";
    }

    String getString(Tuple tuple)
        throws
            SQLException {
        if(checkCluNull(tuple))
	    return null;

        // Returns the field's time text unchanged; getTimestamp relies on it being hh:mm:ss with
        // an optional fraction.
        return tuple.getField(fieldNo).getTime(0);
    }



    java.sql.Time getTime(Tuple tuple)
        throws
            SQLException {
        if(checkCluNull(tuple))
                return null;

	// Reuses getTimestamp's parse; the millisecond value Timestamp.valueOf produces is local time
	// on 1970-01-01, and Time keeps it.
	return new Time((getTimestamp(tuple)).getTime());
    }

    java.sql.Timestamp getTimestamp(Tuple tuple)
        throws
            SQLException {
        if(checkCluNull(tuple))
	    return null;

        String  text = tuple.getField(fieldNo).getTime(0);
        // Timestamp.valueOf needs a full date and time, so the epoch date is prepended: 19:27:59.5
        // becomes 1970-01-01 19:27:59.5.
        return java.sql.Timestamp.valueOf("1970-01-01 " + text);
    }

    public String valueAsString(Tuple tuple)
        throws
            SQLException {
        return getString(tuple);
    }

    /**
     * Hours 0 to 23, minutes 0 to 59, seconds 0 to 61 to allow leap seconds, and microseconds 0 to
     * 999999.
     */
    public static boolean validTime(long hour, long minute, long second, long microsec) {
	return     hour >= 0
		&& minute >= 0
		&& second >= 0
		&& microsec >= 0
		&& hour < 24
		&& minute < 60
                && second < 62	// Allow leap second
		&& microsec <= 999999;
    }

    void setString(ParameterTuple tuple, java.lang.String string)
        throws
            SQLException {
        if(string == null) {
            setNull(tuple, getColumnType());
            return;
        }
        // Format required: '19:27:59.123456'-- microseconds optional
        StringTokenizer tk = new StringTokenizer(string, ":");
        long hourval;
        long minuteval;
        long secondval;
        long microsec;

        try {
            hourval = new Long(tk.nextToken()).longValue();
            minuteval = new Long(tk.nextToken()).longValue();
            // The third ':' token, such as 59.123456789, is split again on '.' into seconds and
            // fraction.
            tk = new StringTokenizer(tk.nextToken(), ".");
            secondval = new Long(tk.nextToken()).longValue();
	    // A missing fraction counts as 0. The digits are right-padded with zeros so they read as a
	    // fraction: 5 becomes 500000 microseconds, and 123456789 becomes 123456 with 789 left
	    // over.
	    String nanos = tk.hasMoreElements() ? tk.nextToken() : "0";
	    nanos = nanos + "000000000";
	    String us = nanos.substring(0, 6);
	    String trunc = nanos.substring(6, 9);
	    // Non-zero digits beyond the sixth add a DataTruncation warning for column fieldNo+1 with
	    // transfer size 15, the length of hh:mm:ss.ffffff.
	    if (trunc.compareTo("000") != 0) 
		accessor.addWarning(new java.sql.DataTruncation(
	(fieldNo+1), true, false, string.length(), 15));
            microsec = new Long(us).longValue();

            // tk is by now the '.' tokenizer, so a leftover token here means a second dot, as in
            // 59.1.2.
            if (!validTime(hourval, minuteval, secondval, microsec) ||
                tk.hasMoreElements())
                throw new DbException(DbException.INVALID_DATETIME_FORMAT, "'" + string +
                    "' not accepted as a time");

            if (hasTimezone()) {
                // TODO: time/timetz conversion???
                ExtData data = tuple.allocField(fieldNo, 10);
                // TODO: handle timezone
                data.setTimeWithTimezone(hourval, minuteval, secondval, microsec, 0, 0, 0);
            } else {
                // The stored value has no zone, so zero is passed for the last argument.
                ExtData data = tuple.allocField(fieldNo, 8);
                data.setTime(hourval, minuteval, secondval, microsec, 0);
            }
        } catch (Exception e) {
            // NumberFormatException, NoSuchElementException for too few parts and the DbException
            // thrown above all land here. They are rethrown as one INVALID_DATETIME_FORMAT error
            // with the original as cause.
            throw new DbException(DbException.INVALID_DATETIME_FORMAT, "'" + string +
                "' not accepted as a time", e);
        }
    }

    void setTime(ParameterTuple tuple, java.sql.Time timevalue)
        throws
            SQLException {
        if(timevalue == null) {
            setNull(tuple, getColumnType());
            return;
        }
        // Time.toString gives hh:mm:ss with no fraction, so the stored microseconds are 0.
        setString(tuple, timevalue.toString());
    }

    void setTimestamp(ParameterTuple tuple, java.sql.Timestamp timestamp)
        throws
            SQLException {
        if(timestamp == null) {
            setNull(tuple, getColumnType());
            return;
        }

        String string = timestamp.toString();
        // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.f...; splitting on ':', '.', '-' and space
        // puts the date in the first three tokens, which the loop below skips.
        StringTokenizer tk =
            new StringTokenizer(string, ":.- ");
        long hour;
        long minute;
        long second;
        long microsecond;

        try {
	    for (int i = 0; i < 3; i++)
	        tk.nextToken();
            hour = new Long(tk.nextToken()).longValue();
            minute = new Long(tk.nextToken()).longValue();
            second = new Long(tk.nextToken()).longValue();
            // The fraction is given in nanoseconds; keep the microsecond digits
            String fraction = tk.nextToken() + "000000";
            // Timestamp.toString prints at least one fraction digit, padded here to six: .7 gives
            // 700000, and .123456789 gives 123456.
            microsecond = new Long(fraction.substring(0, 6)).longValue();

            // TODO: check for time overflows

            if (hasTimezone()) {
                // TODO: time/timetz conversion???
                ExtData data = tuple.allocField(fieldNo, 10);
                // TODO: handle timezone
                data.setTimeWithTimezone(hour, minute, second, microsecond, 0, 0, 0);
            } else {
                // Unlike setString, these values reach the field without a validTime check or a
                // truncation warning.
                ExtData data = tuple.allocField(fieldNo, 8);
                data.setTime(hour, minute, second, microsecond, 0);
            }
        } catch (Exception e) {
            throw new DbException(DbException.INVALID_DATETIME_FORMAT, "'" + string +
                "' not accepted as a time/timestamp", e);
        }
    }

    /**
     * Reads the time-zone flag from the column's attribute descriptor.
     */
    private boolean hasTimezone() {
        return att.hasTimezone();
    }

}
