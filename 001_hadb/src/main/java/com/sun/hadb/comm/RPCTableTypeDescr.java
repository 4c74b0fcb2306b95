package com.sun.hadb.comm;

/**
 * Table Type Descriptor.
 *
 * This is internal ASP-RPC Protocol interface class.
 */
public class RPCTableTypeDescr implements RPCType {
    private long    id;             /* invariant table ID */
 
    private int     fixlen;         /* fixed length part of a row
				       == start of strection with VarMgr info */
    private int     keylen;         /* key length (no preceding attribute lengths,
                                       no trailing delta length, but may include
                                       valid padding between key parts */
 
    private int     seqcnt;         /* count of attributes in a key sequence */
    private int     strcnt;         /* count of strings in the table */

    private int     keystr;         /* index of first key-string */
    private int     fixoff;         /* pointer to end of table-wide fixed part:
                                       one behind the first referenced variable
				       length structure (string or LOB),
				       including the internal LOBs */
 
    private int     flobno;         /* index of first LOB */
    private int     where;          /* an offset */
    private int     attcnt;         /* number of attributes in this table */
    private int     rowcnt;         /* 1 (<= 1) if one row has been narrowed,
				       else == attcnt */

    private RPCAttrDescr att[];     /* AttrDescr - descriptor of attribute */

    public RPCTableTypeDescr() {
    }

    public void write(MessageBuffer buffer) {
    }

    /**
     * The id is read with getInt, then ten 16-bit fields in fixed order. After them come exactly
     * rowcnt attribute descriptors.
     */
    public void read(MessageBuffer buffer){
          id = RPCChannel.getInt(buffer);

          fixlen = RPCChannel.getInt16(buffer);
          keylen = RPCChannel.getInt16(buffer);

	  seqcnt = RPCChannel.getInt16(buffer);
	  strcnt = RPCChannel.getInt16(buffer);


	  keystr = RPCChannel.getInt16(buffer);
	  fixoff = RPCChannel.getInt16(buffer);

	  flobno = RPCChannel.getInt16(buffer);
	  where = RPCChannel.getInt16(buffer);

	  attcnt = RPCChannel.getInt16(buffer);
	  rowcnt = RPCChannel.getInt16(buffer);

	  // The array is sized by rowcnt, not attcnt. By the field comment, rowcnt is 1 when one row
	  // was narrowed.
	  att = new RPCAttrDescr[rowcnt];
	  for (int i=0; i<rowcnt; i++) {
	    att[i] = new RPCAttrDescr();
	    att[i].read(buffer);
	  }
    }

    /**
     * Get RPCAttrDescr object of RPCTableTypeDescr.
     * The method getAttcnt() of RPCTableTypeDescr must be called to get
     * table attribute number before calling this method.
     */
    public RPCAttrDescr getRPCAttrDescr(int index) {
        // index must be below getRowcnt(). Returns null only before read.
        return (att == null) ? null : att[index];
    }

    /**
     * Get row attribute number from the received result.
     * @return Row attribute count.
     */
    public int getRowcnt() {
        return rowcnt;
    }

    /**
     * Get attribute count of this table.
     * @return Attribute count of this table.
     */
    public int getAttcnt() {
        return attcnt;
    }

    /**
     * Get index of first LOB.
     * @return the index of first LOB.
     */
    public int getLobNo() {
        return flobno;
    }

    /**
     * Check if this table has LOB column.
     */
    public boolean hasLob() {
        // 0xFFFF, all ones in the 16-bit field, marks a table with no LOB column.
        return getLobNo() != 0xFFFF;
    }

    /**
     * Get LOB count of this table.
     */
    public int getLobCount() {
        int count = 0;

        if (hasLob()) {
            // Walks the rowcnt entries of att, which may be fewer than attcnt for a narrowed row.
            // It returns 0 without looping when there is no LOB.
            for (int i = 0; i < getRowcnt(); i++) {
                RPCAttrDescr ad = getRPCAttrDescr(i);
                if (ad.isLOB()) {
                    count++;
                }
            }
        }
        return count;
    }

    public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append("RPCTableTypeDescr id=").append(id);
      sb.append(", keylen=").append(keylen);
      sb.append(", attcnt=").append(getAttcnt());
      sb.append(", flobno=").append(getLobNo());

      // Like getLobCount, this walks the rowcnt entries held in att.
      for (int i=0; i < getRowcnt(); i++) {
	sb.append("\n ").append(i); 
	sb.append(": ").append(att[i]);
      }
      return sb.toString();
    }

  /**
   * Decodes each named file as a table type descriptor and prints it. It stops at the first file
   * that fails, after printing the exception.
   */
  static void main(String[] arg) {

    if (arg.length < 1) {
      System.err.println("Usage: java com.sun.hadb.RPCTableTypeDescr "+
	  "<ttdfile1> <ttdfile2> .....");
        return;
    }

    int i=0;
    while (i < arg.length) {
      try {
        MessageBuffer buf = new MessageBuffer(arg[i]);
        System.out.println("-------------- " + arg[i] + " -----------------");

        RPCTableTypeDescr ttd = new RPCTableTypeDescr();
        ttd.read(buf);
        System.out.println(ttd.toString());
        i++;
      } catch (Exception e) {
        System.out.println(e.toString());
        e.printStackTrace();
        break;
      }
    }
  }
}
