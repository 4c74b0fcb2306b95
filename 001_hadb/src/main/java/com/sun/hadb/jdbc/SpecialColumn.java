/*
 * Exposes a column of the server's special type as opaque bytes: getObject and getBytes return the
 * field's raw bytes, and getString returns the tuple's hexadecimal rendering of them. Each stream,
 * BigDecimal and character-stream getter declared here throws a TYPE_MISMATCH DbException, as do
 * all the setters declared here. The byte length comes from the attribute descriptor at
 * construction and feeds the display size.
 */
package com.sun.hadb.jdbc;

import com.sun.hadb.comm.RPCAttrDescr;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Column for special columns.
 */
class SpecialColumn extends Column {

    /**
     * Byte length from the descriptor; it stays 0 when the constructor receives a null descriptor,
     * which also makes the display size 0.
     */
    int                 length;
    int                 padMode = -1;       // Todo: get PAD mode

    SpecialColumn(RPCAttrDescr att, int fieldNo)
                                        throws SQLException {
        super(att, fieldNo);

        if (att != null)
            length = att.getLength();
    }

    int getLength() {
        return length;
    }

    /**
     * Twice the byte length, so a length of 16 reports a display size of 32.
     */
    int getColumnDisplaySize()             {return length * 2;}
    int getColumnType() {return Types.OTHER;}
    String getColumnTypeName() {return "SPECIAL";}
    final boolean isCaseSensitive() {return false;}
    /**
     * Returns a byte[] for a non-null field, which is why getClassName reports "[B", the JVM name
     * of the byte array class.
     */
    Object getObject(Tuple tuple) throws SQLException {
        if(checkCluNull(tuple))
            return null;
        return tuple.getFieldAsBytes(fieldNo);
    }
    String getClassName()   throws SQLException {return "[B";}




    byte[] getBytes(Tuple tuple) throws SQLException {
        if(checkCluNull(tuple))
            return null;        
        return tuple.getFieldAsBytes(fieldNo);
    }



    /**
     * The text is built by the tuple from the field's bytes over getFieldSize, not decoded through
     * any charset.
     */
    String getString(Tuple tuple) throws SQLException {
        if(checkCluNull(tuple))
            return null;        
        return tuple.getBinaryFieldAsString(fieldNo);
    }

    InputStream getAsciiStream(Tuple tuple)
                    throws SQLException {throw new DbException(DbException.TYPE_MISMATCH);}
    InputStream getBinaryStream(Tuple tuple)
                    throws SQLException {
        throw new DbException(DbException.TYPE_MISMATCH);
    }
    BigDecimal getBigDecimal(Tuple tuple)
                    throws SQLException {throw new DbException(DbException.TYPE_MISMATCH);}
    BigDecimal getBigDecimal(Tuple tuple, int scale)
                    throws SQLException {throw new DbException(DbException.TYPE_MISMATCH);}

                void setBytes(ParameterTuple tuple, byte[] value)
                    throws SQLException {throw new DbException(DbException.TYPE_MISMATCH);}
                void setString(ParameterTuple tuple, String value)
                    throws SQLException {throw new DbException(DbException.TYPE_MISMATCH);}
                void setAsciiStream(ParameterTuple tuple, InputStream value, int alen)
                    throws SQLException {throw new DbException(DbException.TYPE_MISMATCH);}
                void setBinaryStream(ParameterTuple tuple, InputStream value, int alen)
                    throws SQLException {throw new DbException(DbException.TYPE_MISMATCH);}
                void setUnicodeStream(ParameterTuple tuple, InputStream value, int alen)
                    throws SQLException {throw new DbException(DbException.TYPE_MISMATCH);}
                InputStream getUnicodeStream(Tuple tuple)
                    throws SQLException {throw new DbException(DbException.TYPE_MISMATCH);} 
    Reader getCharacterStream(Tuple tuple) throws SQLException{throw new DbException(DbException.TYPE_MISMATCH);}
    void setCharacterStream(ParameterTuple tuple, Reader val, int length)
                    throws SQLException {throw new DbException(DbException.TYPE_MISMATCH);}

    /**
     * Returns a fixed placeholder whatever the field holds, null included, unlike getString.
     */
    public String valueAsString(Tuple tuple)throws SQLException{return "<<SPECIAL>>";}  

}
