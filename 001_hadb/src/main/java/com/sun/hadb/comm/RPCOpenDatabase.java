package com.sun.hadb.comm;

import java.util.Vector;

public class RPCOpenDatabase implements RPCProcedure {

  public RPCOpenDatabase() {
    username = new RPCTrimChar(NAMELEN);
    password = new RPCVarByte();
    database = new RPCTrimChar(DBNAMELEN);
    user = new RPCTrimChar(USERNMLEN);
    node = new RPCTrimChar(HOSTNMLEN);
    term = new RPCTrimChar(TERMNMLEN);
    procid = new RPCTrimChar(8);
    language = new RPCVarChar();
    charsetvec = new Vector();
  }

  public int getProcedureNumber() {
    return RPCProcedure.RPC_QOPDBS;
  }


  /**
   * Sets the user name.
   * @param username user name
   */
  public void setUsername(String username) {
    this.username.setValue(username);
  }


  /**
   * Sets the password.
   * @param encrypted_password encrypted password
   */
  public void setPassword(byte[] encrypted_password) {
    password.setValue(encrypted_password);
  }


  /**
   * Sets the database name.
   * @param dbname database name
   */
  public void setDatabase(String dbname) {
    database.setValue(dbname);
  }


  /**
   * Sets the login mode.
   * @param mode login mode
   */
  public void setMode(int mode) {
    this.loginmode = mode;
  }


  /**
   * Sets the user name.
   * @param user user name
   */
  public void setUser(String user) {
    this.user.setValue(user);
  }


  /**
   * Sets the node name.
   * @param node node name
   */
  public void setNode(String node) {
    this.node.setValue(node);
  }


  /**
   * Sets the currently associated process ID.
   * @param id process id
   */
  public void setProcessId(String id) {
    this.procid.setValue(id);
  }


  /**
   * Sets the currently associated CPU number.
   * @param cpu CPU number
   */
  public void setCpuNo(long cpu) {
    this.cpuno = cpu;
  }


  /**
   * Sets the currently used machine type.
   * @param machtype machine type
   */
  public void setMachineType(int machtype) {
    this.machtp = (long) machtype;
  }


  /**
   * Sets the time zone.
   * @param zone time zone
   */
  public void setTimeZone(int zone) {
    this.timezone = zone;
  }


  /**
   * Sets the associated terminal.
   * @param terminal terminal
   */
  public void setTerminal(String terminal) {
    this.term.setValue(terminal);
  }


  /**
   * Sets the message charset to be used.
   * @param msgcharset message charset
   */
  public void setMsgCharset(int msgcharset) {
    this.msg_charset = msgcharset;
  }


  /**
   * Gets the message charset to be used.
   * @return message charset
   */
  public int getMsgCharset() {
    return this.msg_charset;
  }


  /**
   * Gets the language to be used.
   * @return language
   */
  public String getLanguage() {
    return this.language.getValue();
  }


  /**
   * Sets the language to be used.
   * @param language language
   */
  public void setLanguage(String language) {
    this.language.setValue(language);
  }


  /**
   * Adds a charset to be used.
   * @param charset charset
   */
  public void addCharset(int charset) {
    this.charsetvec.add(new Integer(charset)); 
  }


  public void write(MessageBuffer buffer) {
    username.write(buffer);
    password.write(buffer);
    database.write(buffer);
    RPCChannel.appendInt(buffer, loginmode);
    user.write(buffer);
    node.write(buffer);
    term.write(buffer);
    procid.write(buffer);
    RPCChannel.appendInt32(buffer, cpuno);
    RPCChannel.appendInt(buffer, machtp);
    RPCChannel.appendInt16(buffer, timezone);
    Integer charsetItem;

    if (rpc_version >= 5)
    {
      RPCChannel.appendInt16(buffer, msg_charset);
      language.write(buffer);
      RPCChannel.appendInt16(buffer, charsetvec.size());
      for (int i=0; i<charsetvec.size(); i++) {
        charsetItem = (Integer) charsetvec.elementAt(i);
        RPCChannel.appendInt16(buffer, charsetItem);
      }
    }
  }

  public void read(MessageBuffer buffer) {
    procid.read(buffer);
    cpuno = RPCChannel.getInt32(buffer);
    machtp = RPCChannel.getInt(buffer);
    logins = RPCChannel.getInt(buffer);
    userid = RPCChannel.getInt32(buffer);
    priv = RPCChannel.getInt32(buffer);
    pid = RPCChannel.getInt32(buffer);
    sid = RPCChannel.getInt32(buffer);
    timezone = RPCChannel.getInt16(buffer);
    if (rpc_version >= 5) {
        msg_charset = RPCChannel.getInt16(buffer);
        language.read(buffer);
    }

    buffer.close();
  }

  public void setRPCVersion(int ver) {
      this.rpc_version = ver;
  }

  
  private RPCTransStatus transstatus;
  private RPCStatus rpcstatus;
  
  // Input parameters
  private RPCTrimChar username;			//  32
  private RPCVarByte  password;			//     
  private RPCTrimChar database;			//  16
  private long loginmode;				//   2
  
  // login information
  private RPCTrimChar user;				//  64
  private RPCTrimChar node;				//  64
  private RPCTrimChar term;				//   8
  private long cpuno;				//   4
  private long machtp;				//   2
  private int timezone;
  
  // Input parameters
  private int msg_charset;  
  
  // Input parameters
  private RPCVarChar language;
  private int charsetcnt;
  private Vector charsetvec;

  // Output parameters
  private RPCTrimChar procid;			//   8
  private long logins;				//   2
  private long userid;				//   4
  private long priv;				//   4
  private long pid;					//   4
  private long sid;					//   4 
  
  private int rpc_version = 5; // default version

} // RPCOpenDatabase
