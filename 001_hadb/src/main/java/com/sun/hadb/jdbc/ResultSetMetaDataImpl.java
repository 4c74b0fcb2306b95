/*
 * Describes the columns of a result set for JDBC callers, built from a server table-type
 * descriptor. The constructor turns each attribute descriptor into a typed Column through
 * newColumn. Most getters check a 1-based index with checkColumnIndex, then ask that Column or
 * read the descriptor directly. The name-to-index table used by findColumn is built on first use
 * by loadMetadata. The searchable, signed and case-sensitive flags come from a type table that is
 * read once from the connection's DatabaseMetaData and kept in a static field shared by every
 * instance.
 */
package com.sun.hadb.jdbc;

import com.sun.hadb.comm.RPCAttrDescr;
import com.sun.hadb.comm.RPCTableTypeDescr;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ResultSetMetaDataImpl implements ResultSetMetaData {

    /**
     * One Column per attribute, in descriptor order, so JDBC column n is outputs[n-1]; being final
     * and sized once, the column count never changes.
     */
    final private Column[] outputs;
    /**
     * Maps a descriptor column name to its 1-based index; stays null until the first findColumn
     * call.
     */
    private Hashtable nameLookup = null;
    /**
     * Static, so one table keyed by java.sql.Types code (as Integer) serves every instance; null
     * until the first getTypeInfo call fills it.
     */
    private static Hashtable typeInfo = null;
    private Connection con;
    /**
     * Created and filled by loadMetadata together with nameLookup.
     */
    private String[] columnName = null;
    private RPCTableTypeDescr ttd = null;

    private static Logger logger = JdbcLogFactory.getJDBCLogger();

    ResultSetMetaDataImpl(RPCTableTypeDescr ttd, Connection con)
	throws SQLException
    {
	this.ttd = ttd;
	this.con = con;
	outputs = new Column[ttd.getAttcnt()];
	for(int i = 0; i < outputs.length; i++){
	    // The field number given to each Column is 0-based, unlike the 1-based JDBC index.
	    outputs[i] = newColumn(ttd.getRPCAttrDescr(i),i);
	}
    }

    public String  toString() {
	return "ResultSetMetaDataImpl\n .ttd:"+ttd.toString();
    }

    /**
     * Takes a 1-based index and writes into columnName, which only loadMetadata creates, so that
     * must already have run, e.g. through findColumn. Only columnName changes; nameLookup keeps
     * the descriptor's name.
     */
    void setColumnName(int colno, String name) throws SQLException
    {
	checkColumnIndex(colno);
	columnName[colno-1] = name;
    }

    void setColumnAccessor(ColumnAccessor a) {
	// Every column gets the same accessor object.
	for(int i = 0; i < outputs.length; i++){
	    outputs[i].setColumnAccessor(a);
	}
    }


    void checkColumnIndex(int colix) throws SQLException {
	// With 3 columns, indexes 1 to 3 pass, while 0 or 4 throw ILL_COL_INDEX with the text "Valid
	// is 1 to 3".
	if(colix<1 || colix>outputs.length)
	    throw new DbException(DbException.ILL_COL_INDEX, ""
                        + colix + ", Valid is 1 to " + outputs.length);
    }

    /**
     * Picks the Column subclass from att.getMain(). Character and binary codes are split by
     * isVarsize. A null descriptor, or a datetime with none of the three flags set, throws
     * INTERNAL, and any code not listed throws UNKNOWN_DATATYPE carrying that code.
     */
    static Column newColumn(RPCAttrDescr att, int fieldno)
	throws SQLException {
    	Column ret;
    	if (att == null) {
	    throw new DbException(DbException.INTERNAL);
    	}
    	switch(att.getMain()) {
    	case 10: // bit
    	    ret = new BitColumn(att,fieldno);
    	    break;
    	case 8: // character
    	    if(att.isVarsize())
    		ret = new VarcharColumn(att,fieldno);
    	    else
    		ret = new CharacterColumn(att,fieldno);
    	    break;
    	case 4: // numeric
    	    // Numeric and decimal share DecimalColumn and differ only in the boolean third
    	    // argument.
    	    ret = new DecimalColumn(att,fieldno,true);
    	    break;
    	case 7: // decimal
    	    ret = new DecimalColumn(att,fieldno,false);
    	    break;
    	case 1: // smallint
    	    ret = new SmallintColumn(att,fieldno);
    	    break;
    	case 2: // integer
    	    ret = new IntegerColumn(att,fieldno);
    	    break;
    	case 3: // bigint
    	    ret = new BigintColumn(att,fieldno);
    	    break;
    	// Code 5 falls through to 6, so both build a FloatColumn.
    	case 5:
    	case 6: // floating point
    	    ret = new FloatColumn(att,fieldno);
    	    break;
    	case 9: // binary
    	    if(att.isVarsize())
    		ret = new VarbinaryColumn(att,fieldno);
    	    else
    		ret = new BinaryColumn(att,fieldno);
    	    break;
    	case 11: // datetime
	
   	    // The guard keeps the string concatenation from running unless FINER logging is enabled.
   	    if(logger.isLoggable(Level.FINER))
   		logger.finer("isDate:"+att.isDate()+
   			     "isTime:"+att.isTime()+
   			     "isTimeStamp:"+att.isTimeStamp());

    	    // The flags are tested in order, so if more than one is set, date wins over time and
    	    // time wins over timestamp.
    	    if(att.isDate()) {
		ret = new DateColumn(att, fieldno);
	    } else if(att.isTime()){
		ret = new TimeColumn(att,fieldno);
	    } else if(att.isTimeStamp()) {
		ret = new TimestampColumn(att,fieldno);
	    } else
		throw new DbException(DbException.INTERNAL);
    	    break;
    	case 12: // interval
    	    ret = new IntervalColumn(att,fieldno);
    	    break;
    	case 13: // blob
    	    ret = new BlobColumn(att,fieldno);
	    break;
    	case 14: // clob
    	    ret = new ClobColumn(att,fieldno);
    	    break;
    	case 16:
    	    ret = new SpecialColumn(att,fieldno);
    	    break;
    	default:
	    throw new DbException(DbException.UNKNOWN_DATATYPE,
	        Integer.toString(att.getMain()));
    	}
    	return ret;
    }


    /**
     * Returns the 1-based index. With descriptor names a and B: "A" is looked up as a and gives 1,
     * "\"B\"" is looked up as B and gives 2, and plain "B" is looked up as b and fails with
     * FIND_COLUMN_FAILED naming the label as given.
     */
    int findColumn(String columnLabel) throws SQLException {
	    if(nameLookup==null){
		loadMetadata();
	    }
	    String arg;
	    // a quoted label is matched exactly, otherwise in lower case
	    if(columnLabel.startsWith("\"")&columnLabel.endsWith("\"")) {
		arg = columnLabel.substring(1,columnLabel.length()-1);
	    } else {
		arg = columnLabel.toLowerCase();
	    }
	    Integer i = (Integer)nameLookup.get(arg);
        if(i==null){
	        throw new DbException(DbException.FIND_COLUMN_FAILED, columnLabel);
	    }
        return i.intValue();
    }


    /**
     * No index check here, so colno outside 1 to the column count ends in
     * ArrayIndexOutOfBoundsException.
     */
    Column getColumn(int colno) {
	    return outputs[colno-1];
    }

    private void loadMetadata() throws SQLException
    {
        nameLookup = new Hashtable(outputs.length);
        columnName = new String[outputs.length];
        for (int i = 0; i < outputs.length; i++){
	        columnName[i] = ttd.getRPCAttrDescr(i).getName();
	        // Names are stored exactly as the descriptor gives them. If a name occurs twice, the
	        // later put overwrites the earlier one, so findColumn returns the last such column.
	        nameLookup.put(columnName[i], new Integer(i+1));
	    }
    }


    public RPCTableTypeDescr getTTD() {
	    return ttd;
    }

    public String getCatalogName(int columnIndex) throws SQLException {
	    checkColumnIndex(columnIndex);
	    // Catalog, schema and table names are always empty strings, whatever the column.
	    return "";
    }

    public int getColumnCount() throws SQLException {
	    return outputs.length;
    }

    public int getColumnDisplaySize(int columnIndex) throws SQLException {
	    checkColumnIndex(columnIndex);
	    Column c = outputs[columnIndex-1];
	    return c.getColumnDisplaySize();
    }

    public String getColumnLabel(int columnIndex) throws SQLException {
	    checkColumnIndex(columnIndex);
	    // Label and name read the same descriptor field, so both return the same string.
	    return ttd.getRPCAttrDescr(columnIndex-1).getName();
    }

    public String getColumnName(int columnIndex) throws SQLException {
	    checkColumnIndex(columnIndex);
	    return ttd.getRPCAttrDescr(columnIndex-1).getName();
    }

    public int getColumnType(int columnIndex) throws SQLException {
	    checkColumnIndex(columnIndex);
	    Column c = outputs[columnIndex-1];
	    return c.getColumnType();
    }

    public String getColumnTypeName(int columnIndex) throws SQLException {
	    checkColumnIndex(columnIndex);
	    Column c = outputs[columnIndex-1];
	    return c.getColumnTypeName();
    }

    public int getPrecision(int columnIndex) throws SQLException {
	    checkColumnIndex(columnIndex);
        RPCAttrDescr att = ttd.getRPCAttrDescr(columnIndex-1);
        // Numeric (4) reports its declared precision, character (8) and binary (9) report their
        // length, and every other code reports 0.
        switch(att.getMain()) {
            case 4:
		        return att.getPrecision();
            case 8:
            case 9:
		        return att.getLength();
            default:
		        return 0;
	    }
    }

    public int getScale(int columnIndex) throws SQLException {
	    checkColumnIndex(columnIndex);
        RPCAttrDescr att = ttd.getRPCAttrDescr(columnIndex-1);
        // Only the numeric code 4 carries a scale; all other types report 0.
        if(att.getMain() == 4)
            return att.getScale();
        else
	        return 0;
    }

    public String getSchemaName(int columnIndex) throws SQLException {
	    checkColumnIndex(columnIndex);
	    return "";
    }

    public String getTableName(int columnIndex) throws SQLException {
	    checkColumnIndex(columnIndex);
        return "";
    }

    public boolean isAutoIncrement(int columnIndex) throws SQLException {
	    checkColumnIndex(columnIndex);
	    return false;
    }

    public boolean isCaseSensitive(int columnIndex) throws SQLException {
	    checkColumnIndex(columnIndex);
	    return getTypeInfo(columnIndex).isCaseSensitive();
    }


    public boolean isCurrency(int columnIndex) throws SQLException {
	    checkColumnIndex(columnIndex);
	    return false;
    }

    public boolean isDefinitelyWritable(int columnIndex) throws SQLException {
	    checkColumnIndex(columnIndex);
	    Column c = outputs[columnIndex-1];
	    return c.isDefinitelyWritable();
    }

    public int isNullable(int columnIndex) throws SQLException {
	    checkColumnIndex(columnIndex);
	    Column c = outputs[columnIndex-1];
	    // Maps the Column's boolean to the JDBC constants, so columnNullableUnknown is never
	    // returned.
	    return c.isNullable() ? columnNullable : columnNoNulls;
    }

    public boolean isReadOnly(int columnIndex) throws SQLException {
	    checkColumnIndex(columnIndex);
	    Column c = outputs[columnIndex-1];
	    return c.isReadOnly();
    }

     public boolean isSearchable(int columnIndex) throws SQLException {
	    checkColumnIndex(columnIndex);
	    return getTypeInfo(columnIndex).isSearchAble();
    }

    public boolean isSigned(int columnIndex) throws SQLException {
	    checkColumnIndex(columnIndex);
	    return getTypeInfo(columnIndex).isSigned();
    }

     public boolean isWritable(int columnIndex) throws SQLException {
	    checkColumnIndex(columnIndex);
	    Column c = outputs[columnIndex-1];
	    return c.isWritable();
    }

    public String getColumnClassName(int columnIndex) throws SQLException {
	    checkColumnIndex(columnIndex);
	    Column c = outputs[columnIndex-1];
	    return c.getClassName();
    }

    // Type properties come from the database type info, cached once;
    // types missing there fall back to the column's own values.
    private TypeInfo getTypeInfo(int columnIndex) throws SQLException {
	    // The first call on any instance runs the type-info query. Rows go into a local table that
	    // is published only after rs.close(), so a failure partway leaves typeInfo null and the
	    // next call retries.
	    if(typeInfo==null)
        {
            ResultSet rs = con.getMetaData().getTypeInfo();
            Hashtable tmpTypeInfo = new Hashtable();
            logger.finer("Type information:");
            while(rs.next()) {
		        // Relies on getObject returning DATA_TYPE as an Integer, since that object becomes
		        // the map key.
		        Integer s = (Integer) rs.getObject("DATA_TYPE");

                // A SQL NULL in UNSIGNED_ATTRIBUTE makes getBoolean return false, which would
                // negate to signed. wasNull catches that and sets unsigned instead.
                boolean isSigned = !(rs.getBoolean("UNSIGNED_ATTRIBUTE"));
                if(rs.wasNull())
                    isSigned = false;

                TypeInfo ti = new TypeInfo(rs.getBoolean("SEARCHABLE"),
                            isSigned,rs.getBoolean("CASE_SENSITIVE"));

                if(logger.isLoggable(Level.FINER))
		            logger.finer(rs.getString("TYPE_NAME")+
			                ",SQLTYPE("+s.toString()+"), TYPEINFO("+ti.toString()+")");

                // If the query lists a type code twice, the later row replaces the earlier one.
                tmpTypeInfo.put(s,ti);
            }
            rs.close();
            typeInfo = tmpTypeInfo;

	    }
	    Column c = outputs[columnIndex-1];
	    Integer datatype = new Integer(c.getColumnType());
	    TypeInfo ti = (TypeInfo)typeInfo.get(datatype);
	    if (ti == null) {
		    if(logger.isLoggable(Level.FINER))
                logger.finer("Could not find typeinfo in metadata on column:"+
                        c.getColumnTypeName()+
                        ", SQLTYPE("+datatype.toString()+")"+
                        "\nUsing hardcoded values");
		    // Types the server did not list take their flags from the Column itself. The result is
		    // stored in the shared table, so later lookups for that type skip this branch.
		    ti = new TypeInfo(c.isSearchable(), c.isSigned(), c.isCaseSensitive());
            typeInfo.put(datatype, ti);
	    }
	    return ti;
    }

        
 /**
  * Holds the three per-type flags; they are set only in the constructor and never changed.
  */
 private static class TypeInfo {

    private boolean isSearchAble;
    private boolean isSigned;
    private boolean isCaseSensitive;

    TypeInfo(boolean isSearchAble, boolean isSigned, boolean isCaseSensitive) {
    	this.isSearchAble = isSearchAble;
    	this.isSigned = isSigned;
    	this.isCaseSensitive = isCaseSensitive;
    }

    boolean isSearchAble() {
    	return isSearchAble;
    }

    boolean isSigned() {
	    return isSigned;
    }

    boolean isCaseSensitive() {
	    return isCaseSensitive;
    }


    public String toString()
    {
        return "isSearchAble:" + isSearchAble +
        ", isCaseSensitive:" + isCaseSensitive +
        ", isSigned:" + isSigned;

    }

 }

    public <T> T unwrap(Class<T> iface) throws SQLException {
	// Returns this object when it implements iface; any other interface throws NOT_IMPLEMENTED.
	if (iface.isInstance(this)) return iface.cast(this);
	throw new DbException(DbException.NOT_IMPLEMENTED);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
	return iface.isInstance(this);
    }
}
