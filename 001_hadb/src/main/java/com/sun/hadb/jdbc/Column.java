/*
 * Base class for one result or parameter column, turning JDBC get and set calls into reads and
 * writes of a Tuple field at fieldNo. Subclasses supply type metadata and getObject and override
 * the accessors their type supports; every other accessor throws DbException TYPE_MISMATCH. The
 * numeric getters all narrow a value from getNumber, and the integral and floating setters all end
 * in setNumber, so a numeric subclass can support every numeric call by overriding just those two.
 * Null checks and scale-loss warnings reach the result set through the ColumnAccessor, which
 * setColumnAccessor must supply before they are recorded. The Calendar variants shift times by the
 * calendar's zone and DST offsets, adding them on read and subtracting them on write.
 */
package com.sun.hadb.jdbc;

import com.sun.hadb.comm.ExtData;
import com.sun.hadb.comm.RPCAttrDescr;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.DataTruncation;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 ** Internal abstract column metadata description.
 **
 **/
//Valid fieldNo is required.
abstract class Column {
    /**
     * 0-based index into the tuple; DataTruncation warnings report it as fieldNo + 1.
     */
    protected int fieldNo;
    /**
     * May stay null, and then wasNull state and warnings are silently not recorded.
     */
    protected ColumnAccessor accessor = null;

    /**
     * Constructor.
     *
     * @param att The column's RPC attribute descriptor;
     * @param fieldNo The 0-based index of the column.
     */
    Column (RPCAttrDescr att, int fieldNo) {
        this.fieldNo = fieldNo;
        this.att = att;
    }

    /**
     * Allows accessor to be set post-construction
     *
     * @param a The accessor to use.
     */
    void setColumnAccessor (ColumnAccessor a) {
        accessor = a;
    }

    public String toString() {
        String columnTypeName;
        
        try {
            // A failure here becomes the text "ERROR!", so getColumnTypeName cannot make toString
            // throw.
            columnTypeName = getColumnTypeName();
        }
        catch(Exception e) {
            columnTypeName = "ERROR!";
        }
        
        return new StringBuffer()
            .append("Column \n")
            .append("Column type name:").append(columnTypeName)
            .append("\nField number    :").append(fieldNo)
            .append("\nattribute descr.:").append(att.toString())
            .toString();
    }

    // Mandatory, column-specific methods that must be supplied by subclasses.
    public abstract String valueAsString(Tuple t) throws SQLException;
    abstract int getColumnDisplaySize()
        throws SQLException;
    abstract int getColumnType()
        throws SQLException;
    abstract String getColumnTypeName()
        throws SQLException;
    /**
     * Also backs the default getString and case 0 of conversions.
     */
    abstract Object getObject(Tuple t)
        throws SQLException;
    abstract String getClassName()
        throws SQLException;

    // The below methods are calls from ResultSetMetaData where the behaviour
    // varies across the individual column types.

    boolean isNullable() {
        // Also the guard that setNull checks before storing a null.
        return att.isNulls();
    }
    boolean isCaseSensitive() {
        return false;
    }
    final boolean isSearchable() {
        return true;
    }
    boolean isSigned() {
        return false;
    }
    final boolean isReadOnly() {
        return att.isReadOnly();
    }
    final boolean isWritable() {
        return !att.isReadOnly();
    }
    final boolean isDefinitelyWritable() {
        return false;
    }

    // Default JDBC accessors; subclasses override the ones they support.

    protected boolean checkCluNull (Tuple t) throws SQLException {
        // Reports the null state to the accessor so ResultSet.wasNull reflects the most recent
        // get; getters that can see a null call this first.
        boolean isNull = t.checkCluNull(fieldNo);
        
        if(accessor!=null)
            accessor.setWasNull(isNull);
        
        return isNull;
    }
    InputStream getAsciiStream (Tuple t) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }

    BigDecimal getBigDecimal (Tuple t) throws SQLException {
        if(checkCluNull(t))
            return null;
        // Non-null from here on; the default getNumber throws TYPE_MISMATCH, so this needs a
        // subclass override.
        Number n = getNumber(t);
        // Floating point values are converted through their double value.
        if((n instanceof Double) || (n instanceof Float))
            return new BigDecimal(n.doubleValue());
        // Other numbers go through their text, e.g. Long 42 becomes "42" with scale 0, which keeps
        // integer digits exact.
        return new BigDecimal(n.toString());
    }
    
    /**
     * Lowers or raises the scale with half-even rounding and warns only when digits are dropped:
     * 1.2345 to scale 2 gives 1.23 with a DataTruncation of sizes 4 and 2, 1.225 gives 1.22, and
     * 1.5 to scale 3 gives 1.500 with no warning.
     */
    private BigDecimal applyBigDecimalScale (BigDecimal val, int scale)
            throws SQLException
    {
        // Warn when the scale reduction loses digits.
        if(val.scale() > scale && accessor != null)
            accessor.addWarning(new DataTruncation (fieldNo + 1, false,
                true, val.scale(), scale));
        return val.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
    }

    BigDecimal getBigDecimal (Tuple t, int scale) throws SQLException {
        BigDecimal val = getBigDecimal(t);
        // A null column stays null and no scale is applied.
        if(val != null)
            val = applyBigDecimalScale (val,scale);
        return val;
    }
    InputStream getBinaryStream (Tuple t) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }

    boolean getBoolean (Tuple t) throws SQLException {
        // Any nonzero long is true; a double 0.5 narrows to 0 through longValue and reads as
        // false.
        long l = getLong(t);

        if(l==0) {
            return false;
        }

        return true;
    }
    byte getByte (Tuple t) throws SQLException {
        // Narrowing keeps the low 8 bits, so 300 reads as 44; getShort, getInt and getLong narrow
        // the same way.
        return getNumber(t).byteValue();
    }
    byte[] getBytes (Tuple t) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }

    Date getDate (Tuple t) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }

    float getFloat (Tuple t) throws SQLException {
        return getNumber(t).floatValue();
    }
    double getDouble (Tuple t) throws SQLException {
        return getNumber(t).doubleValue();
    }
    int getInt (Tuple t) throws SQLException {
        return getNumber(t).intValue();
    }

    Number getNumber (Tuple t) throws SQLException {
        // Numeric subclasses override this; the numeric getters above all depend on it.
        throw new DbException (DbException.TYPE_MISMATCH);
    }
    long getLong (Tuple t) throws SQLException {
        return getNumber(t).longValue();
    }

    short getShort (Tuple t) throws SQLException {
        return getNumber(t).shortValue();
    }
    String getString (Tuple t) throws SQLException {
        if(checkCluNull(t))
            return null;
        // getObject may also return null, which is passed through rather than turned into text.
        Object obj = getObject(t);
        if(obj==null)
            return null;
        return obj.toString();
    }
    String getStringFromInput (Tuple t) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }
    Time getTime (Tuple t) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }
    Timestamp getTimestamp (Tuple t) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }
    InputStream getUnicodeStream (Tuple t) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }

    // Parameter modification methods.
    ExtData allocFieldSpace (ParameterTuple t, int size) {
        // Reallocates only when the size changes; otherwise the existing field buffer is returned
        // for reuse.
        if(t.getFieldSize(fieldNo)!=size)
            return t.allocField(fieldNo,size);
        else
            return t.getField(fieldNo);
    }

    void setAsciiStream (ParameterTuple t, InputStream v, int length)
            throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }
    void setBigDecimal (ParameterTuple t, BigDecimal v) throws SQLException {
        setNumber(t,v);
    }

    void setBinaryStream (ParameterTuple t, InputStream v, int length)
            throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }
    void setBoolean (ParameterTuple t, boolean v) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }
    void setByte (ParameterTuple t, byte v) throws SQLException {
        // Byte and short widen to long, so setNumber receives a Long, while setInt passes an
        // Integer.
        setLong(t,v);
    }
    void setBytes (ParameterTuple t, byte[] v) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }
    void setCharacterStream (ParameterTuple t, Reader v, int length)
            throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }
    void setDate (ParameterTuple t, Date v) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }
    void setDouble (ParameterTuple t, double v) throws SQLException {
        // Floating values arrive at setNumber boxed as Double or Float.
        setNumber(t,new Double(v));
    }
    void setFloat (ParameterTuple t, float v) throws SQLException {
        setNumber(t,new Float(v));
    }
    void setInt (ParameterTuple t, int v) throws SQLException {
        setNumber(t,new Integer(v));
    }
    void setLong (ParameterTuple t, long v) throws SQLException {
        setNumber(t,new Long(v));
    }
    void setNumber (ParameterTuple t, Number v) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }
    void setNull (ParameterTuple t, int sqlType) throws SQLException {
	/* Check if the argument is nullable; throw an exception if not */
	if (! isNullable()) {
	    // Nulls are refused for non-nullable columns before the tuple is touched.
	    throw new DbException (DbException.PARAMETER_NOT_NULLABLE);
	}
        t.setCluNull(fieldNo);
    }
    void setNull (ParameterTuple t, int sqlType, String typeName)
            throws SQLException {
        setNull(t,sqlType);
    }

    /**
     * BigDecimal is tested before Number so that it reaches setBigDecimal, which subclasses may
     * override; a null value becomes setNull with this column's own type.
     */
    void setObject (ParameterTuple t, Object v) throws SQLException {
        if(v==null)
            setNull(t,getColumnType());
        else if(v instanceof String)
            setString(t,(String)v);
        else if(v instanceof BigDecimal)
            setBigDecimal(t,(BigDecimal)v);
        else if(v instanceof Boolean)
            setBoolean(t,((Boolean)v).booleanValue());
        else if(v instanceof Number)
            setNumber(t,(Number)v);
        else if(v instanceof byte[])
            setBytes(t,(byte[])v);
        else if(v instanceof Date)
            setDate(t,(Date)v);
        else if(v instanceof Time)
            setTime(t,(Time)v);
        else if(v instanceof Timestamp)
            setTimestamp(t,(Timestamp)v);
        else
            throw new DbException(DbException.TYPE_MISMATCH);
    }

    /**
     * Dispatch depends only on v's runtime class.
     */
    void setObject (ParameterTuple t, Object v, int sqlType)
            throws SQLException {
        setObject(t,v);
    }

    void setObject (ParameterTuple t, Object v, int sqlType, int scale)
            throws SQLException {
        setObject(t,v);
    }

    void setShort (ParameterTuple t, short v) throws SQLException {
        setLong(t,v);
    }

    void setString (ParameterTuple t, String v) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }

    void setTime (ParameterTuple t, Time v) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }

    void setTimestamp (ParameterTuple t, Timestamp v) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }

    void setUnicodeStream (ParameterTuple t, InputStream v, int length)
            throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }

    // >= JDBC2 methods

    Array getArray (Tuple t) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }
    Blob getBlob (Tuple t) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }
    Reader getCharacterStream (Tuple t) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }
    Clob getClob (Tuple t) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }
    Date getDate (Tuple t, Calendar cal) throws SQLException {
        // The Date returned by getDate is shifted in place, not copied.
        Date dbDate = getDate(t);

        // Shift the value by the calendar's zone and DST offsets.
        int tzOffset = cal.get(Calendar.ZONE_OFFSET);
        // DST_OFFSET is whatever the calendar holds for its current time; e.g. a +1 h zone in
        // summer time adds 3600000 + 3600000 = 7200000 ms.
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        long msDate = dbDate.getTime();
        dbDate.setTime(msDate + (tzOffset + dstOffset));
        return dbDate;
    }

    Object getObject (Tuple t, Map map) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }

    Ref getRef (Tuple t) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }

    Time getTime (Tuple t, Calendar cal) throws SQLException {
        Time dbTime = getTime(t);

        // Shift the value by the calendar's zone and DST offsets.
        int tzOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        long msTime = dbTime.getTime();
        dbTime.setTime(msTime + (tzOffset + dstOffset));
        return dbTime;
    }

    Timestamp getTimestamp (Tuple t, Calendar cal)
            throws SQLException {
        Timestamp dbTimestamp = getTimestamp(t);

        // Shift the value by the calendar's zone and DST offsets.
        int tzOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        long msTimestamp = dbTimestamp.getTime();
        dbTimestamp.setTime(msTimestamp + (tzOffset+ dstOffset));
        return dbTimestamp;
    }
    
    void setArray (ParameterTuple t, Array v) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }
    void setBlob (ParameterTuple t, Blob v) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }
    void setClob (ParameterTuple t, Clob v) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }
    void setDate (ParameterTuple t, Date v, Calendar cal)
            throws SQLException {

        // Handle nulls
        if(v == null) {
            // A null value becomes a null column instead of failing on v.getTime().
            setNull(t, getColumnType());
            return;
        }
        
        // Copy so the caller's value is not modified.
        Date val = new Date(v.getTime());

        // Shift the value back by the calendar's zone and DST offsets.
        int tzOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        long msDate = val.getTime();
        // Subtracting the same offsets that getDate(t, cal) adds means a value written and read
        // back with one calendar returns unchanged.
        val.setTime(msDate - (tzOffset + dstOffset));
        setDate(t, val);
    }
    void setRef (ParameterTuple t, Ref v) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }

    void setTime (ParameterTuple t, Time v, Calendar cal)
            throws SQLException {

        // Handle nulls
        if(v == null) {
            setNull(t, getColumnType());
            return;
        }

        // Copy so the caller's value is not modified.
        Time val = new Time(v.getTime());

        // Shift the value back by the calendar's zone and DST offsets.
        int tzOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        long msDate = val.getTime();
        val.setTime(msDate - (tzOffset + dstOffset));

        // Passes the shifted copy to the plain setTime, which subclasses override.
        setTime(t, val);
    }
    void setTimestamp (ParameterTuple t, Timestamp v, Calendar cal)
            throws SQLException {

        // Handle nulls
        if(v == null) {
            setNull(t, getColumnType());
            return;
        }

        // Copy so the caller's value is not modified.
        Timestamp val = new Timestamp(v.getTime());

        // Shift the value back by the calendar's zone and DST offsets.
        int tzOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        long msDate = val.getTime();
        val.setTime(msDate - (tzOffset + dstOffset));

        // Same copy-and-shift as setTime, then hands the copy to the plain setTimestamp.
        setTimestamp(t, val);
    }

    protected java.sql.Date getCurrentDate() {
        // Millisecond 0 of the epoch, not the time of the call.
        return new java.sql.Date(0);
    }

    String correctDate (String str) {
        // Left-pads with '0' to 10 characters, e.g. "999-01-01" becomes "0999-01-01"; longer
        // strings are left as they are.
        if(str.length()<10)
            return repeatChar('0',10-str.length())+str;
        return str;
    }

    String correctTimestamp (String str) {
        // Pads on the left until the last '.' sits at index 19, e.g. "999-01-01 12:00:00.5" has it
        // at 18 and gets one '0'.
        int len = str.lastIndexOf('.');
        if(len<19)
            return repeatChar('0',19-len)+str;
        return str;
    }

    protected void conversions (int conversionid, Tuple t) 
    {
        // Prints one conversion of the column to standard output; ids outside 0 to 12 print
        // nothing, and any exception is printed as "(error): " plus its message instead of being
        // thrown.
        try {
            switch(conversionid) {
            case 0:
                System.out.print(" (object)   =");
                Object obj;
                if ((obj = getObject(t)) == null) {
                    System.out.print("null");
                } else {
                    System.out.print(obj.toString());
                }
                break;
            case 1:
                System.out.print(" string     =");
                System.out.print(getString(t));
                break;
            case 2:
                System.out.print(" byte       =");
                System.out.print(getByte(t));
                break;
            case 3:
                System.out.print(" short      =");
                System.out.print(getShort(t));
                break;
            case 4:
                System.out.print(" int        =");
                System.out.print(getInt(t));
                break;
            case 5:
                System.out.print(" long       =");
                System.out.print(getLong(t));
                break;
            case 6:
                System.out.print(" float      =");
                System.out.print(getFloat(t));
                break;
            case 7:
                System.out.print(" double     =");
                System.out.print(getDouble(t));
                break;
            case 8:
                System.out.print(" bigdecimal =");
                System.out.print(getBigDecimal(t));
                break;
            case 9:
                System.out.print(" boolean    =");
                System.out.print(getBoolean(t));
                break;
            case 10:
                System.out.print(" date       =");
                System.out.print(getDate(t));
                break;
            case 11:
                System.out.print(" time       =");
                System.out.print(getTime(t));
                break;
            case 12:
                System.out.print(" timestamp  =");
                System.out.print(getTimestamp(t));
                break;
            }
        }
        catch(Exception e) {
            System.out.print("(error): "+e.getMessage());
        }
    }

    URL getURL (Tuple t) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }
    void setURL (Tuple t, URL x) throws SQLException {
        throw new DbException (DbException.TYPE_MISMATCH);
    }

    int getPrecision () throws SQLException {
        // Precision and scale come straight from the attribute descriptor.
        return att.getPrecision();
    }
    int getScale () throws SQLException {
        return att.getScale();
    }
    int getColumnMode() throws SQLException {
        // Fixed value 1 unless a subclass overrides it.
        return 1;
    }

    //
    // Utility
    //
    
    protected static String repeatChar(char c, int n) {
        // Zero or negative n yields the empty string.
        if(n>0) {
            StringBuffer sb = new StringBuffer(n);
            for(int i=0;i<n;i++)
                sb.append(c);
            return sb.toString();
        }
        return "";
    }

    //
    // MEMBER VARIABLES
    //

    protected RPCAttrDescr att = null;
}
