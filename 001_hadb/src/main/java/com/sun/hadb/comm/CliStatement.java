package com.sun.hadb.comm;

/**
 * Most constants are bit fields that are combined into one int flags argument with OR.
 */
public interface CliStatement {

    public static final int QRY_PREPARE        = 0x1;
    public static final int QRY_EXECUTE        = 0x2;
    /**
     * The low bits combine; for example, prepare plus execute is 0x3.
     */
    public static final int QRY_EXISTS         = 0x4; /* Statement already exists in server process   */


	    
    /* Query fields can be used with an or-operation */
    public static final int QRY_BLOCK_MASK     = (0xfff << 8);/* Mask to check for Block query types  */
    /**
     * Block bits occupy bits 8 to 19; QRY_BLOCK_MASK is 0xFFF00.
     */
    public static final int QRY_BLOCK_SELECT   = (0x01 << 8);/* select                               */
    public static final int QRY_BLOCK_INSERT   = (0x02 << 8);/* insert                               */
    public static final int QRY_BLOCK_UPDATE   = (0x04 << 8);/* update                               */
    public static final int QRY_BLOCK_DELETE   = (0x08 << 8);/* delete                               */
    /**
     * 0x200 | 0x400 | 0x800 = 0xE00.
     */
    public static final int QRY_BLOCK_CHANGE   = (QRY_BLOCK_INSERT | QRY_BLOCK_UPDATE | QRY_BLOCK_DELETE);
    /**
     * 0x100 | 0xE00 = 0xF00.
     */
    public static final int QRY_BLOCK_DML      = (QRY_BLOCK_SELECT | QRY_BLOCK_CHANGE);
    public static final int QRY_BLOCK_SCHEMA   = (0x10 << 8);/* create, drop objects                 */
    public static final int QRY_BLOCK_TRANS    = (0x20 << 8);/* commit, rollback, restore points      */
    public static final int QRY_BLOCK_SESSION  = (0x40 << 8);/* set, alter, connect, disconnect       */
    public static final int QRY_BLOCK_CONNECT  = (0x80 << 8);/* Open/Close database                  */
    public static final int QRY_BLOCK_CONTROL  = (0x100 << 8);/* Checkpoint, export, import            */
    public static final int QRY_BLOCK_DIAG     = (0x200 << 8);/* show statistics, ..                  */
    /**
     * Blocks every kind except the named one; for example, ALLOW_SELECT = 0xFFF00 & ~0x100 =
     * 0xFFE00.
     */
    public static final int QRY_ALLOW_SELECT   = (QRY_BLOCK_MASK & ~QRY_BLOCK_SELECT);
    public static final int QRY_ALLOW_CHANGE   = (QRY_BLOCK_MASK & ~QRY_BLOCK_CHANGE);
    public static final int QRY_ALLOW_DML      = (QRY_BLOCK_MASK & ~QRY_BLOCK_DML);

    /**
     * Occupies bits 20 to 22, the same bits as QRY_ISOL_MASK, so a LOB type and an isolation level
     * cannot share one int.
     */
    public static final int QRY_LOB_MASK	   = (7 << 20);	/* mask to check for LOB types          */
    public static final int QRY_LOB_ILLEGAL	   = (0x0 << 20);
    public static final int QRY_LOB_NODATA	   = (0x1 << 20);/* next data are defined by LOBs        */
    public static final int QRY_LOB_BREAK	   = (0x2 << 20);/* next data break by LOBs              */
    public static final int QRY_LOB_FETCH	   = (0x3 << 20);/* next data fetch over a LOB           */
    public static final int QRY_LOB_LOCATOR    = (0x4 << 20);/* next data to LOB via locator         */
    public static final int QRY_LOB_COMBINE    = (0x5 << 20);
    /**
     * Bit 23 lies outside QRY_LOB_MASK, so it can be ORed with a LOB type.
     */
    public static final int QRY_LOB_NEXT       = (0x8 << 20);/* next block should be send by server  */


    
    /**
     * 0x10, 0x20 and 0x40 sit above the low bits 0x1 to 0x4 and do not overlap them.
     */
    public static final int QRY_SCROLLABLE     = 0x10; /* scrollable cursor needed             */
    public static final int QRY_LOADORDER	   = 0x20;/* blocks must be loaded in right order */
    public static final int QRY_LOADRANDOM	   = 0x40;/* blocks can be loaded in random order */
    /**
     * Bits 8 to 10 overlap QRY_BLOCK_SELECT through QRY_BLOCK_DELETE, so displacement and block
     * flags cannot share one int.
     */
    public static final int QRY_DISP_MASK	   = (7 << 8);/* mask to check for displacement types */
    public static final int QRY_DISP_SURVIV	   = (1 << 8);
    public static final int QRY_DISP_CLOSE	   = (2 << 8);
    public static final int QRY_DISP_UNPREP	   = (3 << 8);
    public static final int QRY_DISP_REMOVE	   = (4 << 8);
    public static final int QRY_DISP_REMOPR    = (5 << 8);


    /**
     * Cursor types use bits 12 to 14; concurrency types below use bits 16 to 18.
     */
    public static final int QRY_CURSOR_MASK	   = (7 << 12);
    public static final int QRY_CURSOR_FWD	   = (1 << 12);
    public static final int QRY_CURSOR_DYN	   = (2 << 12);
    public static final int QRY_CURSOR_STAT	   = (3 << 12);
    public static final int QRY_CURSOR_KEY	   = (4 << 12);
	
    public static final int QRY_CONCUR_MASK	   = (7 << 16);
    public static final int QRY_CONCUR_RO	   = (1 << 16);
    public static final int QRY_CONCUR_LOCK	   = (2 << 16);
    public static final int QRY_CONCUR_LSN	   = (3 << 16);
    public static final int QRY_CONCUR_VAL	   = (4 << 16);

	
    public static final int QRY_ISOL_MASK	   = (7 << 20);
    public static final int QRY_ISOL_DEFAULT   = (0 << 20);
    public static final int QRY_ISOL_RUCOMM    = (1 << 20);
    public static final int QRY_ISOL_RDCOMM    = (2 << 20);
    public static final int QRY_ISOL_REPEAT    = (3 << 20);
    public static final int QRY_ISOL_SERIAL    = (4 << 20);
	
	
    /* Fetch directions for getTuples() */
    public static final int FIL_D_CURRENT		  = 0;
    public static final int FIL_D_NEXT			  = 1;
    public static final int FIL_D_FIRST			  = 2;
    public static final int FIL_D_PRIOR			  = 3;
    public static final int FIL_D_LAST			  = 4;
    /**
     * The two negative codes are the negatives of FIL_D_NEXT and FIL_D_PRIOR.
     */
    public static final int FIL_D_CUR_NEXT 		  = -1;
    public static final int FIL_D_CUR_PRIOR	      = -3;

    //
    // Prepare an SQL query and, if this query
    // also contains input and/or output variables,
    // execute this statement, so that a separate
    // execute call is not needed on success of
    // this call.
    //
    public abstract RPCQueryDescr prepareAndExecuteQuery(String cmd,
							 int    count,
							 int    actions,
							 int    parmcnt,
							 long   querymode,
							 MessageBuffer params,
							 int fetch) throws CommException;

    //
    // Fetch tuples (rows) from a result set.
    //
    public abstract RPCGetTuplesDescr getTuples(int maxcnt,
						int direction,
						int options) throws CommException;

    //
    // Execute the prepared SQL statement using host variables
    // passed as "parmframe".
    //
    public abstract RPCQueryDescr executeParams(MessageBuffer parmframe) throws CommException;

    //
    // Set the amount of time to wait for a query to finish
    //
    public abstract void setTimeout(long timeout) throws CommException;

    //
    // Close the statement
    //
    public abstract void close();

    //
    // Close cursor if available
    //
    public void closeCursor() throws CommException;
}
