/*
 * Decodes the server's description of a prepared statement from a MessageBuffer: a query class, a
 * query type, a parameter word and a table-type flag, followed by a nested RPCTableTypeDescr only
 * when that flag is non-zero. The object only ever receives data, so write sends nothing, and read
 * must be called before any getter returns meaningful values. The public constants give names to
 * the class and type codes that getQryClass and getQryType return.
 */
package com.sun.hadb.comm;

public class RPCPrepDescr  implements RPCType {

  // Query class
  public final static int QCL_UNKNOWN	= 0;
  /**
   * Query class codes run from 0 to 7 with no gaps. QCL_UNKNOWN is 0, which is also what an object
   * that has not been read reports, because the long fields start at zero.
   */
  public final static int QCL_SCHEMA	= 1;
  public final static int QCL_DML		= 2;
  public final static int QCL_TRANSACT	= 3;
  public final static int QCL_SESSION	= 4;
  public final static int QCL_CONNECT	= 5;
  public final static int QCL_CONTROL	= 6;
  public final static int QCL_DIAG		= 7;
  
  // Query type
  public final static int QRY_UNKNOWN			=  0;
  // DML
  public final static int QRY_SELECT			=  1;
  /**
   * Query type codes are not contiguous. For example, 13 to 15, 31 to 34 and 105 to 109 have no
   * name here, so code must not treat a numeric range as meaning one statement family.
   */
  public final static int QRY_INSERT			=  2;
  public final static int QRY_DELETE			=  3;
  public final static int QRY_UPDATE			=  4;

  // Transaction control
  public final static int QRY_START_TRANS		=  5;
  public final static int QRY_SAVEPOINT			=  6;
  public final static int QRY_REL_SAVEPOINT		=  7;

  // Diagnostic
  public final static int QRY_GET_DIAG			=  8;
  
  // DCL
  public final static int QRY_GRANT				=  9;
  public final static int QRY_REVOKE			= 10;
  
  public final static int QRY_COMMIT			= 11;
  public final static int QRY_ROLLBACK			= 12;
  
  // Control
  public final static int QRY_SET_AUTO			= 16;
  public final static int QRY_SET_DEBUG			= 17;
  public final static int QRY_SET_TRACE			= 18;
  public final static int QRY_SET_TRCFILE		= 19;
  public final static int QRY_SET_SCHEMA		= 20;
  public final static int QRY_SET_TIMEZONE		= 21;
  public final static int QRY_SET_TRANS_ISO		= 22;
  public final static int QRY_SET_TRANS_IDLE	= 23;
  public final static int QRY_SET_TRNTIMEOUT	= 24;
  public final static int QRY_SET_LOCKWAIT		= 25;
  public final static int QRY_SET_CONSTRMODE	= 26;
  public final static int QRY_SET_CONNECT		= 27;
  public final static int QRY_SET_SESS_CHAR		= 28;
  public final static int QRY_SET_SESS_USER		= 29;
  public final static int QRY_SET_SESS_ROLE		= 30;
  
  // Cursor operation
  public final static int QRY_DECLARE_CURSOR	= 35;
  public final static int QRY_OPEN_CURSOR		= 36;
  public final static int QRY_CLOSE_CURSOR		= 37;
  public final static int QRY_FETCH_CURSOR		= 38;
  
  public final static int QRY_CONNECT			= 39;
  public final static int QRY_DISCONNECT		= 40;
  
  // DDL
  public final static int QRY_CREATE_SCHEMA		= 41;
  public final static int QRY_DROP_SCHEMA		= 42;
  public final static int QRY_ALTER_SCHEMA		= 43;

  public final static int QRY_CREATE_TABLE		= 45;
  public final static int QRY_DROP_TABLE		= 46;
  public final static int QRY_ALTER_TABLE		= 47;

  public final static int QRY_CREATE_VIEW		= 49;
  public final static int QRY_DROP_VIEW			= 50;
  
  public final static int QRY_CREATE_TBLTYPE	= 53;
  public final static int QRY_DROP_TBLTYPE		= 54;
  public final static int QRY_ALTER_TBLTYPE		= 55;
  public final static int QRY_COPY_TBLTYPE		= 56;

  public final static int QRY_CREATE_INDEX		= 57;
  public final static int QRY_DROP_INDEX		= 58;
  public final static int QRY_ALTER_INDEX		= 59;
  
  public final static int QRY_CREATE_USER		= 61;
  public final static int QRY_DROP_USER			= 62;
  public final static int QRY_ALTER_USER		= 63;

  public final static int QRY_CREATE_ROLE		= 65;
  public final static int QRY_DROP_ROLE			= 66;

  public final static int QRY_CREATE_DOMAIN		= 67;
  public final static int QRY_DROP_DOMAIN		= 68;
  public final static int QRY_ALTER_DOMAIN		= 69;

  public final static int QRY_CREATE_CHARSET	= 71;
  public final static int QRY_DROP_CHARSET		= 72;
  public final static int QRY_CREATE_COLLAT		= 73;
  public final static int QRY_DROP_COLLAT		= 74;
  public final static int QRY_CREATE_GROUP		= 75;
  public final static int QRY_DROP_GROUP		= 76;
  public final static int QRY_CREATE_TRANSL		= 77;
  public final static int QRY_DROP_TRANSL		= 78;
  
  public final static int QRY_CREATE_TRIGGER	= 81;
  public final static int QRY_DROP_TRIGGER		= 82;
  
  public final static int QRY_CREATE_ASSERT		= 85;
  public final static int QRY_DROP_ASSERT		= 86;

  public final static int QRY_ALTER_ROUTINE		= 88;
  public final static int QRY_CREATE_PROC		= 89;
  public final static int QRY_DROP_PROC			= 90;
  public final static int QRY_CREATE_FUNC		= 91;
  public final static int QRY_DROP_FUNC			= 92;  

  public final static int QRY_CREATE_TYPE		= 93;
  public final static int QRY_DROP_TYPE			= 94;
  public final static int QRY_ALTER_TYPE		= 95;

  public final static int QRY_CREATE_CAST		= 97;
  public final static int QRY_DROP_CAST			= 98;
  
  public final static int QRY_CREATE_ORDERING	= 99;
  public final static int QRY_DROP_ORDERING		= 100;

  public final static int QRY_CREATE_TRANSF		= 101;
  public final static int QRY_DROP_TRANSF		= 102;

  // PSM related
  public final static int QRY_CALL				= 103;
  public final static int QRY_RETURN			= 104;
  public final static int QRY_PSM				= 110;

  // Administration
  public final static int QRY_MOUNT				= 111;
  public final static int QRY_DISMOUNT			= 112;

  public final static int QRY_BACKUP			= 113;
  public final static int QRY_RESTORE			= 114;
  public final static int QRY_VERIFY			= 115;
  
  public final static int QRY_CREATE_AREA		= 116;
  public final static int QRY_DROP_AREA			= 117;
  public final static int QRY_ALTER_AREA		= 118;
  
  public void write(MessageBuffer buffer) {
  }

  /**
   * The four fields are taken in a fixed order because each getInt consumes the next value from
   * the buffer. Reordering these reads would shift every later value, including the start of the
   * nested descriptor.
   */
  public void read(MessageBuffer buffer) {
      qryclass = RPCChannel.getInt(buffer);
      qrytype = RPCChannel.getInt(buffer);
      param = RPCChannel.getInt(buffer);
      tabletype = RPCChannel.getInt(buffer);

      // A zero tabletype means no table-type descriptor follows, so ttd stays null. Any other
      // value means the RPCTableTypeDescr is read from the same buffer, starting right after the
      // tabletype word.
      if (tabletype != (long)0) {
          ttd = new RPCTableTypeDescr();
          ttd.read(buffer);
      }
  }

  public int getQryClass() {
    // The value is narrowed from long to int. A code of 0x80000000 would come back as -2147483648,
    // although the named codes all fit easily.
    return (int)qryclass;
  }

  public int getQryType() {
    return (int)qrytype;
  }

  /**
   * This returns null unless read found a non-zero tabletype, so callers must check before using
   * it.
   */
  public RPCTableTypeDescr getTTD() {
    return ttd;
  }

  public String toString() {
      // Every field is printed in hex without padding. For example, qryclass 2 and qrytype 0x26
      // give "qryclass=0x2, qrytype=0x26".
      String desc =  "RPCPrepDescr qryclass=0x" + 
                          Long.toHexString(qryclass) +
                    ", qrytype=0x" + 
                          Long.toHexString(qrytype) +
                    ", param=0x" +
                         Long.toHexString(param) +
                    ", tabletype=0x" +
                         Long.toHexString(tabletype);

      // The nested descriptor is appended on its own lines only when one was read.
      if (ttd != null) {
          desc = desc + "\n" + "TTD:" + "\n" + ttd.toString();
      }
      return desc;
  }


  /**
   * The trailing numbers record each field's width in bytes. The fields are held as long even
   * though the getters hand back int.
   */
  private long qryclass;           //   4
  private long qrytype;            //   4
  private long param;              //   4
  private long tabletype;          //   4
  private RPCTableTypeDescr ttd = null;

}
