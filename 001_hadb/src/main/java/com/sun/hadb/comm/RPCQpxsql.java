package com.sun.hadb.comm;

/**
 *RPCQpxsql execute a SQL command using extended syntax.
 *@see RPCProcedure
 *@see RPCQueryDescr
 */
public class RPCQpxsql implements RPCProcedure {

  private final static long DEFAULT_BUFSIZE = 32000;

  /**
   *Creates a new instance of RPCQpxsql.
   */
  public RPCQpxsql(int rpc_version)  {
      this.rpc_version = rpc_version;
      rmt = 0xFFFFFFFFL;
      parmcnt = 0;
      bufsize = DEFAULT_BUFSIZE;
  }

  /**
   *@return the procedure number
   */
  public int getProcedureNumber() {
    return RPC_QPXSQL;
  }

  /**
   *Sets the remote table ID.
   *@param rmt remote table ID
   */
  public void setRemoteTableId(long rmt) {
      this.rmt = rmt;
  }

  /**
   *Gets the remote table ID.
   *@return remote table id
   */
  public long getRemoteTableId() {
      return rmt;
  } 

  /**
   *Sets the SQL command.  May be <code>null</code>
   *@param command SQL command
   */
  public void setCommand(String command) {
    if (command == null) {
        command = "";
    }
    this.cmdlen = command.length();
    this.cmd = new RPCChar(command.length());
    this.cmd.setValue(command);
  }


  /**
   *Sets the actions to be performed at open time.
   *@param actions open time actions to be performed
   */
  public void setActions(long actions) {
      this.actions = actions;
  }
  
    /**
     *Sets the query mode
     *@param qrymod query mode
     */
    public void setQueryMode(long qrymod) {
	this.qrymode = qrymod;
    }


    /**
     *Gets the query mode
     *@return query mode
     */
    public long getQueryMode() {
	return qrymode;
    }


  /**
   *Sets whether a separate connection is used or not.
   *@param split non-zero if a separate connection is used
   */
  public void setSplit(long split) {
    this.split = split;
  }

  
  /**
   *Sets the maximum record count.
   *@param count maximum record count
   */
  public void setCount(long count) {
    this.count = count;
  }


  /**
   *Sets the fetch count.
   *@param fetch fetch count
   */
  public void setFetch(long fetch) {
    this.fetch = fetch;
  }

  /**
   *Sets the parameter count.
   *@param count parameter count
   */
  public void setParameterCount(int count) {
    this.parmcnt = count;
  }

  /**
   *Sets the parameter buffer. 
   *@param buffer parameter buffer
   */
  public void setParameters(MessageBuffer buffer) {
      this.parmbuf = buffer;
  }

  /**
   *@return the query descriptor
   */
  public RPCQueryDescr getQueryDescriptor() {
    return query_descr;
  }


  public void write(MessageBuffer buffer) {
    if (cmd == null) {
        // ensure command is at least the empty string (not null)
        setCommand("");
    }
    RPCChannel.appendInt32(buffer, rmt);
    RPCChannel.appendInt(buffer, cmdlen);
    cmd.write(buffer);
    RPCChannel.appendInt32(buffer, actions);
    RPCChannel.appendInt32(buffer, qrymode);
    RPCChannel.appendInt(buffer, split);
    RPCChannel.appendInt(buffer, count);
    RPCChannel.appendInt(buffer, fetch);
    RPCChannel.appendInt(buffer, bufsize);
    RPCChannel.appendInt(buffer, parmcnt);
    if (this.parmcnt > 0) {
        if (this.parmbuf == null) {
            throw new RuntimeException("RPCQpxsql.write() : null parmbuf");
        }
        buffer.append(this.parmbuf);
    }
  }

  public void read(MessageBuffer buffer) {
    query_descr = new RPCQueryDescr(rpc_version);
    query_descr.read(buffer);
  }


  // parameters
  private RPCChar       cmd = null;              //  cmdlen
  private long     cmdlen;			 //   4		 
  private long     actions;                      //   4
  private long     qrymode; 			 //   4
  private long     rmt; 				 //   4
  private long     split;				 //   4
  private long     count;				 //   4
  private long     fetch;				 //   4
  private long     bufsize;			 //   4
  
  private long parmcnt;
  private MessageBuffer parmbuf = null;

  // The query descriptor - returned
  private RPCQueryDescr  query_descr;

  private int rpc_version;
}
