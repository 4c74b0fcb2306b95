/*
 * Defines the contract shared by every remote call: a type that can be written to and read from a
 * MessageBuffer (RPCType), plus getProcedureNumber to identify which server routine it invokes.
 * The shown implementations return RPC_QGSIIA, RPC_QOPDBS, RPC_FGTTPS and RPC_QPXSQL.
 */
package com.sun.hadb.comm;

public
interface RPCProcedure extends RPCType {

  /**
   *@return the associated RPC procedure number
   */
  public int getProcedureNumber();

  /**
   * Procedure numbers run consecutively from 0 to 42, and each number identifies one routine. A
   * new procedure needs an unused number.
   */
  public static final int RPC_NULL		=	0;
  
  // Database
  public static final int RPC_QPLING 	= 	1;
  public static final int RPC_QOPDBS	=	2;
  public static final int RPC_QCLDBS	=	3;
  public static final int RPC_QNDTRN	=	4;
  public static final int RPC_QGSINF	=	5;
  public static final int RPC_MSADBS	=	6;
  public static final int RPC_MSTDBS	=	7;
  public static final int RPC_HSTPTH	=	8;
  public static final int RPC_HGTPTH	=	9;
  public static final int RPC_HGTIDN	=	10;
  
  // Query
  public static final int RPC_QPXSQL	=	11;
  public static final int RPC_QCLTBL	=	12;
  public static final int RPC_QACTBL	=	13;
  public static final int RPC_QGTTBL	=	14;
  
  public static final int RPC_FINELT	=	15;
  public static final int RPC_FUPELT	=	16;
  public static final int RPC_FGTELT	=	17;
  public static final int RPC_FDLELT	=	18;

  public static final int RPC_FINTPS	=	19;
  public static final int RPC_FUPTPL	=	20;
  public static final int RPC_FGTTPS	=	21;
  public static final int RPC_FDLTPL	=	22;

  public static final int RPC_FCOUNT	=	23;
  public static final int RPC_FMRTPL	=	24;
  public static final int RPC_FSTCUR	=	25;
  public static final int RPC_FRMMRK	=	26;
  public static final int RPC_FDEACC	=	27;
  public static final int RPC_FRSTPL	=	28;
  public static final int RPC_FUPINX	=	29;

  public static final int RPC_HGTDDE	=	30;
  public static final int RPC_QSTMOD	=	31;

  // Administration
  public static final int RPC_MGTADB	=	32;
  public static final int RPC_QRMTAB	=	33;
  public static final int RPC_MCRDBS	=	34;
  public static final int RPC_MMDDBS	=	35;
  public static final int RPC_MDRDBS	=	36;
  public static final int RPC_MGTDBS	=	37;
  public static final int RPC_MGTNLS	=	38;
  public static final int RPC_QPARAM	=	39;
  public static final int RPC_QGSIIA	=	40;
  public static final int RPC_FGTFRG	=	41;
  public static final int RPC_EXEPAR	=	42;

  // Database name constants
  public static final int NAMELEN 	= 32;
  public static final int DBNAMELEN 	= 16;
  public static final int HOSTNMLEN 	= 64;
  public static final int TERMNMLEN 	= 8;
  public static final int USERNMLEN 	= 64;
  
  
} // RPCProcedure
