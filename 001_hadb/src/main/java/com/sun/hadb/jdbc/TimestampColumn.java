/*
 * Maps a TIMESTAMP column between JDBC values and the stored field. Reads take the field's text
 * renderings and parse them with the java.sql valueOf methods. Writes of Date, Time and Timestamp
 * values go through Timestamp text into setString. setString splits yyyy-mm-dd hh:mm:ss[.fraction]
 * into seven numbers and checks them with DateColumn.validDate and TimeColumn.validTime. It stores
 * them in an 8-byte field, or a 10-byte one with zero zone values when the attribute has a time
 * zone.
 */
package com.sun.hadb.jdbc;

import com.sun.hadb.comm.ExtData;
import com.sun.hadb.comm.RPCAttrDescr;

import java.sql.SQLException;
import java.sql.Types;
import java.util.StringTokenizer;

/**
 * Column for TimestampColumn columns.
 */
class TimestampColumn 
    extends Column {
    TimestampColumn(RPCAttrDescr att, int fieldNo)
        throws
            SQLException {
        super(att, fieldNo);
    }

    int getColumnDisplaySize() {
        // Twenty-six characters, the width of yyyy-mm-dd hh:mm:ss.ffffff.
        return 26;
    }

    int getColumnType() {
        return Types.TIMESTAMP;
    }

    String getColumnTypeName() {
        return "TIMESTAMP";
    }

    Object getObject(Tuple tuple)
        throws
            SQLException {
        return getTimestamp(tuple);
    }

    String getClassName()
        throws
            SQLException {
        return "java.sql.Timestamp";
    }

    String getString(Tuple tuple)
        throws
            SQLException {
        if(checkCluNull(tuple))
	    return null;

        return tuple.getField(fieldNo).getTimeStamp(0);
    }

    java.sql.Date getDate(Tuple tuple)
        throws
            SQLException {
        if(checkCluNull(tuple))
	    return null;

        // Date.valueOf parses the field's date text and throws IllegalArgumentException unless it
        // has the yyyy-mm-dd form.
        return java.sql.Date.valueOf(tuple.getField(fieldNo).getDate(0, true));
    }

    java.sql.Time getTime(Tuple tuple)
        throws
            SQLException {
        if(checkCluNull(tuple))
	    return null;

        // Only the time part is kept: it is parsed on the epoch date, so the returned Time falls
        // on 1970-01-01 in local time.
        java.sql.Timestamp ts = java.sql.Timestamp.valueOf("1970-01-01 " + tuple.getField(fieldNo).getTime(0));
        return new java.sql.Time(ts.getTime());
    }

    java.sql.Timestamp getTimestamp(Tuple tuple)
        throws
            SQLException {
        if(checkCluNull(tuple))
	    return null;
	
        // Parses the field's full text, which therefore has to be in the yyyy-mm-dd
        // hh:mm:ss[.f...] form that Timestamp.valueOf accepts.
        return java.sql.Timestamp.valueOf(getString(tuple));
    }

    public String valueAsString(Tuple tuple)
        throws
            SQLException {
        return getString(tuple);
    }

    // Format required: '2001-02-31 19:27:59.123456'-- microseconds optional
    void setString(ParameterTuple tuple, java.lang.String string)
        throws
            SQLException {
        if(string == null) {
            setNull(tuple, getColumnType());
            return;
        }
        
        // The string is split in stages: on '-' for year and month, and the third token on space
        // for the day.
        StringTokenizer tk = new StringTokenizer(string, "-");
        long dayval;
        long monthval;
        long yearval;
        long hourval;
        long minuteval;
        long secondval;
        long microsec;

        try {
            yearval = new Long(tk.nextToken()).longValue();
            monthval = new Long(tk.nextToken()).longValue();
            // The third '-' token holds the rest, such as 31 19:27:59.123456, which yields the day
            // and then the time text.
            tk = new StringTokenizer(tk.nextToken(), " ");

            dayval = new Long(tk.nextToken()).longValue();
            tk = new StringTokenizer(tk.nextToken(), ":");

            hourval = new Long(tk.nextToken()).longValue();
            minuteval = new Long(tk.nextToken()).longValue();
            tk = new StringTokenizer(tk.nextToken(), ".");

            secondval = new Long(tk.nextToken()).longValue();
	    // The fraction is padded as in TimeColumn: 5 becomes 500000 microseconds, and 123456789
	    // becomes 123456 with 789 left over.
	    String nanos = tk.hasMoreElements() ? tk.nextToken() : "0";
	    nanos = nanos + "000000000";
	    String us = nanos.substring(0, 6);
	    String trunc = nanos.substring(6, 9);
	    // Any non-zero dropped digits add a DataTruncation warning for column fieldNo+1 with
	    // transfer size 26, the display width.
	    if (trunc.compareTo("000") != 0) 
		accessor.addWarning(new java.sql.DataTruncation(
	(fieldNo+1), true, false, string.length(), 26));
            microsec = new Long(us).longValue();
            // tk is the '.' tokenizer by now, so the extra-token test only catches a second dot in
            // the seconds part.
            if (!DateColumn.validDate(yearval, monthval, dayval) ||
                !TimeColumn.validTime(hourval, minuteval, secondval,
                microsec) || tk.hasMoreElements())
                throw new DbException(DbException.INVALID_DATETIME_FORMAT, "'" + string +
                    "' not accepted as a timestamp");

            if (hasTimezone()) {
                // TODO: time/timetz conversion???
                ExtData data = tuple.allocField(fieldNo, 10);
                // TODO: handle timezone
                data.setTimestampWithTimezone(yearval, monthval, dayval, hourval, minuteval, secondval, microsec, 0, 0, 0);
            } else {
                // The stored value has no zone, so zero is passed for the last argument.
                ExtData data = tuple.allocField(fieldNo, 8);
                data.setTimestamp(yearval, monthval, dayval, hourval,
                    minuteval, secondval, microsec, 0);
            }
        } catch (Exception e) {
            // Parse errors, missing parts and the DbException thrown just above all come here.
            // They are rethrown as one INVALID_DATETIME_FORMAT error with the original as cause.
            throw new DbException(DbException.INVALID_DATETIME_FORMAT, "'" + string +
                "' not accepted as a timestamp", e);
        }
    }

    void setDate(ParameterTuple tuple, java.sql.Date datevalue)
        throws
            SQLException {
        if(datevalue == null) {
            setNull(tuple, getColumnType());
            return;
        }

        // A Date at local midnight becomes yyyy-mm-dd 00:00:00.0, so the stored time is midnight
        // with 0 microseconds.
        java.sql.Timestamp ts = new java.sql.Timestamp(datevalue.getTime());
        setTimestamp(tuple, ts);
    }

    void setTime(ParameterTuple tuple, java.sql.Time timevalue)
        throws
            SQLException {
        if(timevalue == null) {
            setNull(tuple, getColumnType());
            return;
        }

        // The stored date is whatever date the Time's millisecond value carries, such as
        // 1970-01-01 for a Time made by Time.valueOf.
        java.sql.Timestamp ts = new java.sql.Timestamp(timevalue.getTime());
        setTimestamp(tuple, ts);
    }

    void setTimestamp(ParameterTuple tuple, java.sql.Timestamp timestamp)
        throws
            SQLException {
        if(timestamp == null) {
            setNull(tuple, getColumnType());
            return;
        }

        // Nine fraction digits, as in 04:05:06.123456789, make setString store 123456 microseconds
        // and add a truncation warning.
        String string = timestamp.toString(); // DATE' 'TIME
        setString(tuple, string);
    }

    private boolean hasTimezone() {
        return att.hasTimezone();
    }

}
