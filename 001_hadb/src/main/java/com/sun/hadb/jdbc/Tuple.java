package com.sun.hadb.jdbc;

import com.sun.hadb.comm.ExtData;
import com.sun.hadb.comm.ExtData16InputStream;
import com.sun.hadb.comm.ExtDataInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * 
 *  This class represents a single row in a tuple store. Every Tuple has an ExtData
 * in it.
 */
class Tuple {

    /**
     * Layout: a 2-byte header, then one 16-bit offset per field plus a final end offset. A set top
     * bit (negative value) marks the field NULL; the low 15 bits give its position.
     */
    static final int RECORD_HEAD_SZ = 2; // Record Header value representation
    // Short size in bytes
    static final int OFFSET_SZ = 2; // MFINT16 size
    private ExtData p = null;
    private TupleStore store;

    public Tuple(TupleStore store, ExtData p) {
        this.store = store;
        this.p = p;
    }

    protected Tuple() {
    }

    public ExtData getField(int index) {
        // Field i's offset entry is at byte 2 + 2*i, so field 3's is at byte 8.
        int offset = p.getInt16(RECORD_HEAD_SZ + index * OFFSET_SZ);
        // A NULL-flagged 0x800A reads as -32758; adding 32768 gives 10.
        if (offset < 0)
            offset += 32768; // clear the null flag bit
        return new ExtData(p, offset);
    }

    public int getFieldSize(int index) {
        int off1 = p.getInt16(RECORD_HEAD_SZ + (index + 1) * OFFSET_SZ);
        if (off1 < 0)
            off1 += 32768; // clear the null flag bit
        int off2 = p.getInt16(RECORD_HEAD_SZ + index * OFFSET_SZ);
        if (off2 < 0)
            off2 += 32768; // clear the null flag bit
        // Next field's start minus this one's, so the last field relies on the end offset entry.
        return off1 - off2;
    }

    /**
     * Offset points to the last offset - hence the subtraction
     * 
     * @return field count
     */
    public int getFieldCount() {
        // The first field starts right after the offset table, so its offset gives the table
        // length. With 3 fields the table holds 4 entries at bytes 2-9: (10 - 2) / 2 - 1 = 3.
        int off = p.getInt16(RECORD_HEAD_SZ);
        if (off < 0)
            off += 32768; // clear the null flag bit
        return ((off - RECORD_HEAD_SZ) / OFFSET_SZ) - 1;
    }

    public int size() {
        // The end offset is the record's total size.
        return p.getInt16(RECORD_HEAD_SZ + getFieldCount() * OFFSET_SZ);
    }

    public String toString() {
        int field = 0; // debugging
        StringBuffer sb = new StringBuffer();
        try {
            // Dumps the header and offset table in hex, then each field in brackets. On failure
            // the index is printed and the partial text returned.
            sb.append(p.toHexString(RECORD_HEAD_SZ + (getFieldCount() + 1)
                    * OFFSET_SZ));
            for (int i = 0; i < getFieldCount(); i++) {
                field = i; // debugging
                sb.append('[');
                sb.append(getField(i).toHexString(getFieldSize(i)));
                sb.append(']');
            }
        } catch (Exception e) {
            System.out.println("\n toString failed." + "Field no " + field);
        }
        return sb.toString();
    }

    String getFieldAsString(int fieldno) {
        if(checkCluNull(fieldno) || p == null)
            return null;
        
        return getField(fieldno).toCharString(0, getFieldSize(fieldno));
    }

    String getFieldAsString(int fieldno,
            String charset) {
        if(checkCluNull(fieldno) || p == null)
            return null;
        
        return getField(fieldno).toCharString(0, getFieldSize(fieldno), charset);
    }

    InputStream getFieldAsStream(int fieldno) {
        if(checkCluNull(fieldno))
            return null;
        
        int len = getFieldSize(fieldno);
        return new ExtDataInputStream(getField(fieldno), len);
    }
    
    InputStream getFieldAsAsciiStream(int fieldno) {
        if(checkCluNull(fieldno))
            return null;
        
        int len = getFieldSize(fieldno);
        return new ExtDataInputStream(getField(fieldno), len);
    }

    InputStream getFieldAsAsciiStream(int fieldno, String charset) {
        if(checkCluNull(fieldno))
            return null;
        
        int len = getFieldSize(fieldno);
        
        // Return a UTF-16BE stream when that charset is requested
        if("UTF-16BE".equals(charset))
            return new ExtData16InputStream(getField(fieldno), len);
        else
            return new ExtDataInputStream(getField(fieldno), len);
    }

    
    InputStream getFieldAsUnicodeStream(int fieldno) throws SQLException {
        // Defaults to ISO-8859-1 as the stored encoding.
        return getFieldAsUnicodeStream(fieldno, "ISO-8859-1");
    }
    
    /**
     * 1. Get the raw bytes 2. Create a String using the given charset
     * 3. get the bytes using UTF-16BE and return Input stream
     * 
     * @return UTF-16BE Stream
     */
    InputStream getFieldAsUnicodeStream(int fieldno, String charset)
        throws
            SQLException {
        
        // 1. Get the raw bytes
        // 2. Create String with the given charset
        // 3. Get the UTF-16BE Bytes
        // 4. Return UTF-16BE Stream
        
        byte[] nativeBytes =  getFieldAsBytes(fieldno);
        if(nativeBytes == null)
            return null;
        
        try {
            // TODO constant for UTF-16BE
            String fieldstr = new String(nativeBytes, charset);
            // Each character becomes two bytes here, so a 3-byte ISO-8859-1 field yields 6 bytes.
            byte[] unicodebytes = fieldstr.getBytes("UTF-16BE");
            
            return new ByteArrayInputStream(unicodebytes);
        } catch(IOException e1) {
            // An unknown charset name raises UnsupportedEncodingException, an IOException, wrapped
            // as DbException.
            throw new DbException(e1);
        }
    }

    byte[] getFieldAsBytes(int fieldno) {
        if(checkCluNull(fieldno))
            return null;
        
        int len = getFieldSize(fieldno);
        return getField(fieldno).asByteArray(len);
    }
    
    protected boolean checkCluNull(int fieldno) {
        // NULL is signalled only by the sign bit of the field's own offset entry.
        int off = p.getInt16(RECORD_HEAD_SZ + fieldno * OFFSET_SZ);
        return (off < 0);
    }

    String getBinaryFieldAsString(int fieldNo) {
        if(checkCluNull(fieldNo))
            return null;
        // Binary fields render as hex, two characters per byte.
        return getField(fieldNo).toHexString(getFieldSize(fieldNo));
    }

    public TupleStore getTupleStore() {
        return store;
    }

}
