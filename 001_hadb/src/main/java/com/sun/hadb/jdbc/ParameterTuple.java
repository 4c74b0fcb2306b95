/*
 * Builds the wire form of one row of statement parameters. Each field is kept as its own byte
 * chunk, filled by the setters from strings, byte arrays, readers or streams, with optional null
 * or space padding up to the column width. appendToMessageBuffer then emits a freshly built header
 * followed by the field chunks. The header holds the total length, a zero word, one 16-bit offset
 * per field plus an end offset, and sets the top bit on fields marked null. LOB input streams and
 * their lengths are only held here for callers to pick up; they are never written into the field
 * chunks.
 */
package com.sun.hadb.jdbc;

import com.sun.hadb.comm.ExtData;
import com.sun.hadb.comm.ExtDataOutputStream;
import com.sun.hadb.comm.MessageBuffer;
import com.sun.hadb.comm.MessageChunk;
import com.sun.hadb.comm.MessageChunkByteArray;
import com.sun.hadb.comm.UnsignedByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.sql.DataTruncation;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

class ParameterTuple extends Tuple
{
    /**
     * One chunk per parameter, null until a setter fills it; a null entry counts as zero bytes in
     * size() and in the header offsets.
     */
    MessageChunk[]		fieldChunks	= null;

    /**
     * Rebuilt by createHeader, so it reflects the field sizes at the time of the last append or
     * toString.
     */
    MessageChunk		headerChunk	= null;

    /**
     * Null flags read by createHeader; allocField clears a flag, so setCluNull must set it after
     * allocating.
     */
    boolean[]			isNull		= null;

    private int			lobcount	= 0;

    /**
     * Allocated only when lobcount > 0; otherwise this and lobstreamlengths stay null and
     * setLobStream does nothing.
     */
    private InputStream[]	lobstreams	= null;

    private long[]		lobstreamlengths	= null;

    /**
     * A single zero byte, appended when the message length is odd.
     */
    private MessageChunk  	alignChunk	= null;

    /**
     * Created lazily with 256 chars and reused by every later setStream conversion on this tuple.
     */
    private char[]		streambuffer	= null;

    /**
     * Padding modes: PAD_NONE sizes a field to its data, while the other two size it to the column
     * length and fill the rest with zero bytes or spaces.
     */
    static final int		PAD_NONE	= -1;

    static final int		PAD_NULL	= 0;

    static final int		PAD_SPACE	= 1;

    private static final Logger logger = JdbcLogFactory.getJDBCLogger();


    ParameterTuple(int fieldCount, int lobcount)
    {
        fieldChunks	= new MessageChunk[fieldCount];
	isNull		= new boolean[fieldCount];
	alignChunk	= new MessageChunkByteArray();
	alignChunk.appendUInt8(0);
	
	for (int i = 0; i < fieldCount; i++)
	    isNull[i] = false;
	this.lobcount = lobcount;
	if (lobcount > 0) {
	    lobstreams = new InputStream[lobcount];
	    lobstreamlengths = new long[lobcount];
	}
    }
    
    /**
     * Copies the null flags and clones each filled chunk; LOB streams are not carried over, so the
     * copy has empty stream arrays of the same count.
     */
    public Object clone()
    {
	int fieldCount = fieldChunks.length;
	ParameterTuple clone = new ParameterTuple(fieldCount, lobcount);
	for (int i = 0; i < fieldCount; i++) {
	    clone.isNull[i] = isNull[i];
	    if (fieldChunks[i] != null)
		clone.fieldChunks[i] = (MessageChunk)fieldChunks[i].clone();
	}

	return clone;
    }

    public ExtData getField(int n)
    {
	return (fieldChunks[n] == null) ?
	    null : fieldChunks[n].getAsExtData();
    }

    /**
     * Out-of-range indexes give 0, which createHeader relies on for the end-offset entry at index
     * fieldCount.
     */
    public int getFieldSize(int n)
    {
        if (n >= fieldChunks.length)
            return 0;
        else
            return (fieldChunks[n] == null) ?
                0 : fieldChunks[n].size();
    }

    public int getFieldCount()
    {
	return fieldChunks.length;
    }

    public InputStream[] getLobStreams()
    {
	return lobstreams;
    }

    public long[] getLobStreamLengths()
    {
        return lobstreamlengths;
    }

    public int getLobCount() {
	return lobcount;
    }

    public void setLobStream(int lobno, InputStream ls, long length)
    {
	if (lobstreams != null) {
	    lobstreams[lobno] = ls;
	    lobstreamlengths[lobno] = length;
	}
    }

    /**
     * Out-of-range indexes give false, so the extra end-offset entry in the header is never
     * flagged null.
     */
    protected boolean checkCluNull(int fieldno)
    {
	if (fieldno >= isNull.length) {
	    return false;
	}
	return isNull[fieldno];
    }

    /**
     * 4 header bytes (zero word plus end offset) plus, per field, a 2-byte offset and the field's
     * bytes; e.g. fields of 4 and 0 bytes give 4 + 6 + 2 = 12, which also equals the end offset
     * written in the header.
     */
    public int size()
    {
	int size = 4;
	for (int i = 0; i < getFieldCount(); i++) {
	    size += 2 + getFieldSize(i);
	}
	return size;
    }

    public String toString()
    {
	if (headerChunk == null)
	    createHeader();
	ExtData h = new ExtData(headerChunk);
	String s = h.toHexString();
	
	for (int i = 0; i < getFieldCount(); i++) {
	    ExtData p = getField(i);
	    s += (p == null ?
		  "[]" : "[" + p.toHexString() + "]");
	}
	return s;
    }
    
    private void createHeader()
    {
	// Zero word, one offset per field and one end offset; the extra 2 bytes in the chunk capacity
	// hold the leading length value.
	int headersize = 2 + 2 * getFieldCount() + 2;
	
	headerChunk = new MessageChunkByteArray(headersize + 2);

	headerChunk.appendUInt16(size());
	    
	ExtData p = new ExtData(
	    headerChunk.allocate(headersize), 2);
	p.putInt16((short)0, 0);
	
	short fieldOffset = (short)headersize;
	// Runs to fieldCount inclusive. Example with fields of 4 bytes and 0 bytes, the second null:
	// headersize 8, offsets 8, then 12 - 0x8000 stored as 0x800C, then the end offset 12.
	for (int i = 0; i < getFieldCount() + 1; i++) {
	    int putval = checkCluNull(i) ?
		    (int)fieldOffset - 0x8000 : (int)fieldOffset;
	    p.putInt16((short)putval, 2 + i*2);
	    fieldOffset += getFieldSize(i);
	}
    }

    public void appendToMessageBuffer(MessageBuffer buf)
    {
	// Rebuilt each time because setters may have changed field sizes since the last call.
	createHeader();	
	buf.append(headerChunk);
	
	for (int i = 0; i < getFieldCount(); i++) {
	    if (fieldChunks[i] != null)
		buf.append(fieldChunks[i]);
	}

	// Pad an odd-sized message to an even size
	if ((size() % 2) == 1)
	    buf.append(alignChunk);
    }
    
    public MessageBuffer asMessageBuffer()
    {
	MessageBuffer buf = new MessageBuffer();
	appendToMessageBuffer(buf);
	return buf;
    }
    
    /**
     * Replaces any earlier chunk for the field and returns a view of exactly size bytes to write
     * into.
     */
    public ExtData allocField(int fieldno, int size)
    {
	isNull[fieldno] = false;
	fieldChunks[fieldno] = new MessageChunkByteArray(size + 1);
	return fieldChunks[fieldno].allocate(size);
    }

    void setCluNull(int fieldno)
    {
	// A zero-length chunk gives the field 0 bytes in the header, while the flag marks it as null.
	allocField(fieldno, 0);
	isNull[fieldno] = true;
    }

    private void padSpace(UnsignedByteBuffer buf, int offset, int len,
			  String charset)
    {
	if (logger.isLoggable(Level.FINER))
	    logger.log(Level.FINER,
		   "offset = " + offset + ", length = " + len);
        // For UTF-16BE each pad character is the two bytes 0x00 0x20, so len counts characters,
        // not bytes.
        if (charset == "UTF-16BE"){
            for (int i=0; i < len; i++){
                buf.putUInt8(0, offset++);
                buf.putUInt8(0x20,offset++);
            }
        } else {
	    for (int i=0; i < len; i++)
		buf.putUInt8(0x20, offset++);
        }
    }

    private void padNULL(UnsignedByteBuffer buf, int offset, int len,
			 String charset)
    {
	if (logger.isLoggable(Level.FINER))
	    logger.log(Level.FINER,
		   "offset = " + offset + ", length = " + len);
        if (charset == "UTF-16BE"){
            for (int i=0; i < len; i++){
                buf.putUInt8(0, offset++);
                buf.putUInt8(0, offset++);
            }
        } else {
	    for (int i=0; i < len; i++)
		buf.putUInt8(0, offset++);
        }
    }

    /**
     * Returns -1 for a null stream. Example: type 2, streamlen 10, columnlen 8, PAD_SPACE,
     * UTF-16BE gives outcharlen 5, allocSpace 16 and outbytelen 10, then 3 pad chars (6 bytes)
     * from offset 10.
     */
    int setStream(int fieldno, int columnlen, InputStream x, int streamlen,
		  int padMode, int type, String charset)
	throws SQLException 
    {
	if (x == null) {
	    setCluNull(fieldno);
	    return -1;
	}
	
	int outcharlen = streamlen;

        // Type 2 streams carry two bytes per char
        if (type == 2) {
            outcharlen = streamlen / 2;
        }

	// The limit is checked in characters, but DataTruncation reports the raw stream length.
	if (outcharlen > columnlen) {
	    throw new DataTruncation(fieldno + 1, true, false,
				     streamlen, columnlen);
	}

	// Sizes are counted in characters and doubled only when the target is UTF-16BE.
	int allocSpace = (padMode == PAD_NONE ?
			  outcharlen : columnlen);
	int outbytelen = outcharlen;
        if (charset == "UTF-16BE"){
            allocSpace *= 2;
            outbytelen *= 2;
        }
	ExtData ptr = allocField(fieldno, allocSpace);
	
	if (logger.isLoggable(Level.FINER))
	    logger.log(Level.FINER,
		   "allocSpace = " + allocSpace +
		   ", columnlen = " + columnlen +
		   ", outcharlen = " + outcharlen +
		   ", streamlen = " + streamlen); 

	int readlen = 0;
	int totReadlen = 0;
	OutputStreamWriter writer = null;
	InputStreamReader reader = null;
	try {
	    switch (type) {
	    case 2:
                // The input bytes are copied one for one with no conversion, stopping early at end
                // of stream.
                if (charset == "UTF-16BE") {
                    // Copy the bytes, rejecting values above 0x7f
                    while (readlen < streamlen) {
                        int val = x.read();
                        if (val < 0) {
                            break;
                        }
                        if (val > 0x7f) {
                            throw new DbException(DbException.UNSUPPORTED_ENCODING,
                                                  "Unicode[" + val + "] to ISO8859-1");
                        }
                        ptr.putUInt8(val, readlen++);
                    }
                }  else {
                    //
                    // Convert from UTF-16BE to the target charset
                    //
                    writer = new OutputStreamWriter(
                                     new ExtDataOutputStream(ptr, outbytelen), 
                                         charset == null ? "ISO-8859-1" : charset);
                    reader = new InputStreamReader(x, "UTF-16BE");
                    if (streambuffer == null)
                        streambuffer = new char[256];
                    // Exactly outcharlen characters must be read; ending sooner is an error rather
                    // than a short field.
                    int len = outcharlen;
                    while (len > 0) {
                        readlen = reader.read(streambuffer, 0, Math.min(streambuffer.length, len));
                        if (readlen == -1) {
                           // Shorter stream than outcharlen
                           throw new DbException(DbException.INTERNAL);
                        }
                        writer.write(streambuffer, 0, readlen);
                        totReadlen += readlen;
                        len -= readlen;
                    }
                    writer.flush();
                }
		break;
	    default:
		//
		// Convert to two byte per char
		//
                if (charset == "UTF-16BE"){
	            // Widens single-byte ISO-8859-1 input to two-byte UTF-16BE characters.
	            writer = new OutputStreamWriter(
                                     new ExtDataOutputStream(ptr, outbytelen), 
                                         charset);
	            reader = new InputStreamReader(x, "ISO-8859-1");
                    if (streambuffer == null)
                        streambuffer = new char[256];
                    int len = outcharlen;
                    while (len > 0) {
                        readlen = reader.read(streambuffer, 0, Math.min(streambuffer.length, len));
                        if (readlen == -1) {
                           // Shorter stream than outcharlen
                           throw new DbException(DbException.INTERNAL);
                        }
	                writer.write(streambuffer, 0, readlen);
      	                totReadlen += readlen;
		        len -= readlen;
	            }
                    writer.flush();
                }
                else {
                    // With a one-byte target, the first outcharlen bytes are copied as they are.
                    totReadlen = ptr.putByteStream(x, outcharlen, 0);
                }
		break;
	    }
	} catch (IOException ex) {
	    throw new DbException(ex);
	} finally {
	    if (writer != null) {
		try {
		    // Closing the reader also closes the caller's input stream x.
		    writer.close();
		} catch (IOException ioe) {
		    logger.finest("IOException during close, ignoring " + ioe);
		}
	    }
	    if (reader != null) {
		try {
		    reader.close();
		} catch (IOException ioe) {
		    logger.finest("IOException during close, ignoring " + ioe);
		}
	    }
	}
	
	// Padding starts after the converted data, at outbytelen, and fills columnlen - outcharlen
	// characters; PAD_NONE adds nothing.
	switch (padMode) {
	case PAD_NULL:
	    padNULL(ptr, outbytelen, columnlen - outcharlen, charset);
	    break;
	case PAD_SPACE:
	    padSpace(ptr, outbytelen, columnlen - outcharlen, charset);
	    break;
	}

	return totReadlen;
    }
	    
    /**
     * Returns -1 for a null reader, otherwise the number of bytes written before padding. Example:
     * "ab", columnlen 4, PAD_SPACE, ISO-8859-1 gives 4 bytes, 'a' 'b' and then two spaces.
     */
    int setReader(int fieldno, int columnlen, Reader x, int readerlen,
		  int padMode, String charset)
	throws SQLException 
    {
	if (x == null) {
	    setCluNull(fieldno);
	    return -1;
	}
	    
	
	if (readerlen > columnlen) {
	    throw new DataTruncation(fieldno + 1, true, false,
				     readerlen, columnlen);
	}

	int allocSpace = (padMode == PAD_NONE ?
			  readerlen : columnlen);
	int outlen  = readerlen;
        if (charset == "UTF-16BE"){
            allocSpace *= 2;
            outlen  *= 2; 
        }

	ExtData ptr = allocField(fieldno, allocSpace);
	
	if (logger.isLoggable(Level.FINER))
	    logger.log(Level.FINER,
		   "allocSpace = " + allocSpace +
		   ", columnlen = " + columnlen +
		   ", outlen = " + outlen +
		   ", readerlen = " + readerlen); 

	int readlen = 0;
	int c = 0;
	try {
            // Write UTF-16BE, two bytes per char
            if (charset == "UTF-16BE") {
                // The limit is counted in bytes here, two per char, so readlen ends as twice the
                // number of chars read.
                while (readlen < (readerlen * 2) && ((c = x.read()) >= 0)){
                    if (c < 0x10000 ){
                        ptr.putUInt8((byte)((c >> 8) & 0xFF), readlen++);
                        ptr.putUInt8((byte)((c >> 0) & 0xFF), readlen++);
                    } else {  // c >= 0x10000
                                // Mark as a supplementary character.
                        c -= 0x10000;
                                // Pull out the top 10 bits and construct
                                // first half of surrogate pair.
                        int w1 = 0xd800;
                        int w2 = 0xdc00;
                        w1 |= (c >> 10);
                                // Pull out the bottom bits and construct
                                // second half of surrogate pair.
                        w2 |= (c & 0xfffff);
                        ptr.putUInt8((byte)((w1 >> 8) & 0xFF), readlen++);
                        ptr.putUInt8((byte)((w1 >> 0) & 0xFF), readlen++);
                        ptr.putUInt8((byte)((w2 >> 8) & 0xFF), readlen++);
                        ptr.putUInt8((byte)((w2 >> 0) & 0xFF), readlen++);
                    }
                } // while
           } else {  // ISO-8859
		while (readlen < readerlen) {
		    c = x.read();
		    if (c < 0) {
			// Premature EOF
			break;
		    }
		    // Any char with bits in its high byte cannot fit one byte and is refused.
		    if ((c & 0xFF00) != 0) {
			throw new DbException(DbException.UNSUPPORTED_ENCODING,
					      "char[" + c + "] to ISO8859-1");
		    }
		    ptr.putUInt8(c, readlen++);
		}
	    }
	} catch (IOException ex) {
	    throw new DbException(ex);
	} 

	switch (padMode) {
	case PAD_NULL:
	    // Padding counts from the declared length, so a reader that ends early leaves bytes
	    // between readlen and the padding unwritten.
	    padNULL(ptr, readlen, columnlen - readerlen, charset);
	    break;
	case PAD_SPACE:
	    padSpace(ptr, readlen, columnlen - readerlen, charset);	    
	    break;
	}

	return readlen;
    }

    void setCluChar(int fieldno, int len, String x, int padMode, String charset)
	throws SQLException
    {
	if (x == null) {
	    setCluNull(fieldno);
	    return;
	}
	StringReader reader = new StringReader(x);
	// The declared length is the string's UTF-16 char count.
	setReader(fieldno, len, reader, x.length(), padMode, charset);
    }

    /**
     * The length check and padding work in bytes; a null charset selects single-byte padding.
     */
    void setCluBinary(int fieldno, int len, byte[] x, int padMode)
	throws SQLException
    {
	if (x == null) {
	    setCluNull(fieldno);
	    return;
	}

	if (x.length > len) {
	    throw new DataTruncation(fieldno + 1, true, false,
				     x.length, len);
	}

	int allocSpace = (padMode == PAD_NONE ?
			  x.length : len);
	ExtData ptr = allocField(fieldno, allocSpace);
	ptr.putBytes(x, 0);

	// An array that fills the column exactly needs no padding.
	if (x.length < len) {
	    switch (padMode) {
	    case PAD_NULL:
		padNULL(ptr, x.length, len - x.length, null);
		break;
	    case PAD_SPACE:
		padSpace(ptr, x.length, len - x.length, null);
		break;
	    }
	}
    }

    /**
     * Two hex characters make one byte, so "1f" gives {0x1f}; an odd last character fills the high
     * half of the last byte. A non-hex character raises DbException(6).
     */
    void setCluBinary(int fieldno, int len, String hexstr, int padMode)
	throws SQLException
    {
	if (hexstr == null) {
	    setCluNull(fieldno);
	    return;
	}

	// Odd lengths round up, e.g. "abc" gives 2 bytes, 0xab and 0xc0.
	byte[] dest = new byte[(hexstr.length() + 1) / 2];
	for (int i = 0; i < hexstr.length(); i++) {
	    int digit = Character.digit(hexstr.charAt(i), 16);
	    if (digit == -1) {
		throw new DbException(DbException.INVALID_CHAR_FOR_CAST);
	    }
	    dest[i / 2] |= (byte)(i % 2 == 0 ? digit << 4 : digit);
	}
	// The decoded bytes go through the byte-array overload, so truncation and padding apply to the
	// byte count.
	setCluBinary(fieldno, len, dest, padMode);
    }


    /**
     * Fills field 0 of a five-field tuple with a smallint and prints the hex form of the header
     * and fields.
     */
    public static void main(String[] args)
    {
	ParameterTuple t = new ParameterTuple(5, 0);

	try {
	    SmallintColumn c = new SmallintColumn(null, 0);
	    c.setInt(t, 0x7ffb);
	} catch (SQLException e) {
	    e.printStackTrace();
	}

	System.out.println(t.toString());
    }
}
