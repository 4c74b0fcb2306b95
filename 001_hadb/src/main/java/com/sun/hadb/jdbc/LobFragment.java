/*
 * Represents one fragment of a LOB stream: a 12-byte header of type, LOB number and data size,
 * followed by the data. A fragment either wraps received ExtData, whose getters read the header at
 * fixed offsets, or is built from a LOB number and a byte array, whose type flags are set through
 * setData, setLocator and setEOL. asMessageBuffer writes either form back out in the same layout.
 */
package com.sun.hadb.jdbc;

import com.sun.hadb.comm.ExtData;
import com.sun.hadb.comm.MessageBuffer;
import com.sun.hadb.comm.MessageChunk;
import com.sun.hadb.comm.MessageChunkByteArray;

class LobFragment {

    public final static int FRG_UNDEFINED = 0x0;
    public final static int FRG_DATA      = 0x1;
    public final static int FRG_LOCATOR   = 0x2;
    /**
     * Type values are bit flags combined with OR. Any bit of 0xF0 marks end of LOB, so a final
     * data fragment carries 0xF1.
     */
    public final static int FRG_ENDOFLOB  = 0xF0; // EOL as a mask

    private final static int OFF_FRAGTYPE = 0x0;
    private final static int OFF_LOBNO    = 0x4;
    private final static int OFF_FRAGSIZE = 0x8;
    private final static int HDR_HEADERSIZE = 12;

    private ExtData p = null;
    private int lobno = 0;
    private byte []fragdata = null;
    /**
     * Type flags for array-built fragments; the value starts at 0 (undefined) until a setter ORs
     * in flags.
     */
    private int fragtype = 0;



    /**
     * Wraps a fragment that is already in wire form:
     * 
     * 1st int	fragment type
     * 2nd int	LOB-number
     * 3rd int	Fragment data size in bytes  
     * followed by the fragment data.
     *  
     * @param ed the fragment data
     */
    public LobFragment(ExtData ed)
    {
        p = ed;
    }

    public LobFragment(int lobno, byte[] barr)
    {
        this.lobno = lobno;
        fragdata = barr;
    }


    /**
     * The size in bytes, including the header information.
     */
    public long size() {
        return dataSize() + headerSize();
    }
    
    public int headerSize() {
        return HDR_HEADERSIZE;
    }

    public int dataSize()
    {
        if (p!=null)
            return p.getInt32(OFF_FRAGSIZE);
         else
            return fragdata.length;
    }

    public int getLobNo()
    {
        if (p!=null)
            return p.getInt32(OFF_LOBNO);
        else
            return lobno;
    }
    public int getFragType()
    {
        if (p!=null)
            return p.getInt32(OFF_FRAGTYPE);
        else
            return fragtype;
    }
    public boolean isEOL()
    {
        return (getFragType() & FRG_ENDOFLOB) != 0;
    }
    /**
     * The setters change only the local fragtype, so on a fragment that wraps ExtData the getters
     * keep reading the wire header and the flags set here do not show.
     */
    public void setEOL() {
        fragtype |= FRG_ENDOFLOB;
    }
	public boolean isLocator()
	{
		return (getFragType() & FRG_LOCATOR) != 0;
	}
    public void setLocator() {
        fragtype |= FRG_LOCATOR;
    }
    public boolean isData()
    {
        return (getFragType() & FRG_DATA) != 0;
    }
    public void setData() {
        fragtype |= FRG_DATA;
    }

    public byte[] getData()
    {
        if (p!=null) {
            int ds = dataSize();
            // Reads the data that follows the 12-byte header.
            return p.getBytes(HDR_HEADERSIZE, ds);
        } else
            return fragdata;
    }

    public MessageBuffer asMessageBuffer() {
        MessageBuffer buf = new MessageBuffer();
        MessageChunk chunk = new MessageChunkByteArray();
        // Reserves three zero words so the header chunk is 12 bytes long before the ExtData view
        // overwrites them.
        chunk.appendUInt32(0);		// fragtype
        chunk.appendUInt32(0);		// lobno
        chunk.appendUInt32(0);		// fragsize

        ExtData e = chunk.getAsExtData();
        
        e.putInt32(getFragType(), OFF_FRAGTYPE);
        e.putInt32(getLobNo(), OFF_LOBNO);
        e.putInt32(dataSize(), OFF_FRAGSIZE);

        buf.append(chunk);
        // The data goes in its own chunk after the header, giving the same layout that the ExtData
        // constructor reads.
        buf.append(new MessageChunkByteArray(getData()));

        return buf;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("lobno=").append(getLobNo());
        sb.append(" fragtype=").append(getFragType()).append(' ');
        if (isLocator())
            sb.append("LOCATOR ");
        if (isData())
            sb.append("DATA ");
        if (isEOL())
            sb.append("EOL ");

        sb.append(" datasize=").append(dataSize());
        return sb.toString();
   }

 

}
