package com.sun.hadb.comm;

import java.nio.charset.StandardCharsets;

/** This class implements part of the RPC protocol between
 * C (OpenSQL) and Java (JDBC).
 * It corresponds to the NET_CHAR type in the file PP_RPC.H,
 * but does not support byteoffset and connection.
 */
public class RPCChar {

    private int siz; 
    private String value;
    
    /** size does not include the null sentinel
     */
    public RPCChar(int size)
    {
	siz = size;
    }

    public void setValue(String val)
    {
	value = val;
    }

    public void write(MessageBuffer buffer)
    {
	byte[] barr = value.getBytes(StandardCharsets.ISO_8859_1);
	int len = barr.length;
	// Longer values are truncated to siz bytes and shorter ones padded with spaces. The text is
	// encoded as ISO-8859-1, one byte per character, so siz counts characters.
	for (int i = 0; i < siz; i++) {
	    buffer.appendUInt8((i < len) ? (int)barr[i] : ' ');
	}
	// Odd sizes get one extra pad byte, keeping the field an even number of bytes. read() skips
	// that byte.
	if (siz%2 != 0) {
	    buffer.appendUInt8(' ');
	}
    }

    public void read(MessageBuffer buffer)
    {
	byte[] barr = new byte[siz];
	for (int i = 0; i < siz; i++) {
	    barr[i] = (byte)buffer.getUInt8();
	}
	if (siz%2 != 0) {
	    buffer.getUInt8();
	}
	value = new String(barr, StandardCharsets.ISO_8859_1);
    }

    public String getValue() 
    {
	return value;
    }
}
