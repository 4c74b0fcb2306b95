/*
 * Hands out the rows of a query result one Tuple at a time from fetched ExtData buffers, along
 * with the LOB fragments that follow a row in the stream. nextTuple reads a row from the current
 * buffer and fetches more through the statement's CliStatement when the buffer is empty. When any
 * LOB column of the row is non-empty, comingNext switches to LOB_FRAME, and getNextLobFragment
 * parses the following frames into per-LOB fragment queues. The buffer cursor, comingNext and the
 * per-LOB arrays are shared by both paths. A row's fragments have to be read before the next
 * nextTuple call, because that call moves past pending frame data and clears the queues.
 */
package com.sun.hadb.jdbc;

import com.sun.hadb.comm.CliStatement;
import com.sun.hadb.comm.CommException;
import com.sun.hadb.comm.ExtData;
import com.sun.hadb.comm.RPCAttrDescr;
import com.sun.hadb.comm.RPCGetTuplesDescr;
import com.sun.hadb.comm.RPCStatus;
import com.sun.hadb.comm.RPCTableTypeDescr;

import java.util.LinkedList;

/** 
 * TupleStore.java
 *
 */

public class TupleStore 
{   
    
    /** Initialize TupleStore with ExtData buffer. 
     *This buffer is used to store tuple data.
     */
    public TupleStore(ConnectionImpl con, StatementImpl statement,
		      ResultSetMetaDataImpl metadata,  
		      ExtData initialData, boolean isEof, int rowsToFetch) {
		
	// initialData already holds the first batch of rows, and isEof tells whether the server has
	// more to send.
	this.con = con;
	this.statement = statement;
	this.metadata = metadata;
	this.extdata = initialData;
	this.rowsToFetch = rowsToFetch;
	this.eof = isEof;

	comingNext = TUPLE;
	currentLob = 0;
	// The LOB arrays are allocated only when the table has LOB columns, and nextTuple reaches the
	// LOB code only under the same lobCount > 0 test.
	lobCount = metadata.getTTD().getLobCount();
	oldBuffer = null;
	currentBufferHasTuple = true;

	if (lobCount > 0) {
	    this.nullData = new boolean[lobCount];
	    this.lobColMap = new int[lobCount];
	    this.lobLobMap = new int[lobCount];
	    this.fragmentList = new LinkedList[lobCount];
	    this.fragmentEOL = new boolean[lobCount];
	    setupLobColMap();
	}
	tupleCount = 0;
    }

    private void setupLobColMap()
    {
	// Walks the attributes in order, so entry k describes the k-th LOB column: for columns INT,
	// BLOB, VARCHAR, CLOB, lobColMap becomes {1, 3} and lobLobMap holds those two attributes' LOB
	// numbers.
	int counter = 0;
	RPCTableTypeDescr ttd = metadata.getTTD();
		
	for (int i = 0; i < ttd.getAttcnt(); i++) {
	    RPCAttrDescr ad = ttd.getRPCAttrDescr(i);
	    if (ad.isLOB()) {
		lobColMap[counter] = i;
		lobLobMap[counter] = ad.getLobNo();
		counter++;
	    }
	}

    }

    /**
     * Retrieve the next tuple in line
     *
     */
    public Tuple nextTuple() throws DbException {
	// A buffer that still backed the previous tuple was parked here by readLobFragment, and it is
	// released only now that the tuple is replaced.
	if (oldBuffer != null) {
	    oldBuffer.close();
	    oldBuffer = null;
	}

	// Frame data left unread by the previous row has to be skipped before a tuple can be parsed.
	if (comingNext == LOB_FRAME) {
	    discardLobFragments();
	}

	// Each pass closes an empty buffer and fetches again, so at most four fetches run before the
	// fifth empty pass throws.
	int tripcounter = 0;

	// If buffer is empty, get more data if possible.
	while (extdata.size() == 0) {
	    extdata.close();
	    tripcounter ++;
	    if (tripcounter >= 5)
	    {  //safeguard to avoid endless loop
		throw new DbException(DbException.INTERNAL,
				      "expected EOF");
	    }
	    // An empty buffer after the server reported EOF means the result is finished, and null
	    // signals the end to the caller.
	    if (eof) {
		this.close();
		return null;
	    }
 	    int actions = 11534336;
	    extdata = fetchData(actions);
	}

	comingNext = TUPLE;

        extdata.size();
        // skip the first 2 bytes of the buffer
        extdata = new ExtData(extdata, 2);
	// The Tuple reads its fields from the buffer as positioned after the 2-byte prefix.
	currentTuple = new Tuple(this, extdata);

	int tsiz = currentTuple.size();
	// Items are padded to an even length, so a 13-byte tuple advances the cursor by 14.
	int align = tsiz % 2;
	tsiz += align;

	if (lobCount > 0) {
	    initLobStructs();

	    // Check if next buffer is a lob
	    if (hasLobData()) {
		comingNext = LOB_FRAME;
		currentLob = 0;
	    } 
	}	

	// The flag tells readLobFragment that this buffer backs the current tuple and must not be
	// closed while frames are read after it.
	extdata = new ExtData(extdata, tsiz);
	currentBufferHasTuple = true;
	
	// Counts the rows returned so far, starting at 1 for the first row.
	++tupleCount;
	return currentTuple;
    }


    private void initLobStructs()
    {
	for (int i = 0; i < lobCount; i++) {
	    // Passes the 1-based position that mapLobNoToColNo expects.
	    int colno = mapLobNoToColNo(i + 1);
	    // if there was something in there, clear it out.
	    if (fragmentList[i] != null) {
		fragmentList[i].clear();
	    } else {
		fragmentList[i] = new LinkedList();
	    }
	    // An empty field or a zero 64-bit length marks the LOB as both null and finished, so no
	    // fragments are awaited for it.
	    if (currentTuple.getFieldSize(colno) == 0 || 
		isLobZeroSize(colno)) {
		nullData[i] = true;
		fragmentEOL[i] = true;
	    } else {
		nullData[i] = false;
		fragmentEOL[i] = false;
	    }
	}
	
    }

    private boolean isLobZeroSize(int colno)
    {
	ExtData e = currentTuple.getField(colno);
	return e.getInt64(0) == 0;
    }

    private boolean hasLobData()
    {
	// Returns true when at least one LOB of the current tuple still has data to arrive.
	for (int i = 0; i < lobCount; i++) {
	    if (!nullData[i]) {
		return true;
	    }
	}
	return false;
    }
    
    /** Get next LOB fragment.
     * @param r Tuple containing LOB
     * @param colno Column number of the LOB.
     */
    public byte[] getNextLobFragment(Tuple r, int colno) 
	throws DbException
    {
	// Only the current tuple's fragments are still queued, so a request for any other tuple is
	// rejected.
	if (r == getTuple()) {
	    return readLobFragment(mapColNoToLobNo(colno));
	} else {
	    throw new DbException(DbException.LOB_INVALID_CON_STATE);
	}
    }    

    /**
     * Get current tuple
     */
    public Tuple getTuple()
    {
	return currentTuple;
    }
    
    /** 
     * Get LOB Number for column. 
     */

    public  int mapColNoToLobNo(int colno)
    {
	// Returns the 0-based index into the LOB arrays, or -1 when the column is not a LOB.
	for (int i = 0; i < lobCount; i++) {
	    if (lobColMap[i] == colno) {
		return i;
	    }
	}        
	return -1;
    }

    public int mapLobNoToColNo(int lobno)
    {
	return lobColMap[lobno - 1];
    }

    /**
     * Returns the next queued fragment of one LOB. When its queue is empty and it is unfinished,
     * the next frame is parsed, and every fragment in it is queued under its own LOB, so fragments
     * for other columns wait. Returns null for an empty or finished LOB, or when no more data
     * arrives.
     */
    private byte[] readLobFragment(int lobno) throws DbException
    {
        if (nullData[lobno] == true) {
            return null;
        }
 
	while (true) {
	    if (fragmentList[lobno] != null && fragmentList[lobno].size() > 0) {

		LobFragment frag = (LobFragment) fragmentList[lobno].removeFirst();

		return frag.getData();
	    } else {
		if (fragmentEOL[lobno]) {
		    return null;
		}
		// Frames may only be read after a tuple that announced LOB data.
		if (comingNext != LOB_FRAME) {
		    throw new DbException(DbException.INTERNAL,
					  "Expected LOB Frame");
		}
		if (extdata.size() == 0) {
		    if (expectMoreFragments()) {
			// A buffer that still backs the current tuple is parked for nextTuple to close, and
			// any other buffer is closed at once.
			if (!currentBufferHasTuple) {
			    extdata.close();
			} else {
			    oldBuffer = extdata;
			}
			int actions = 3145728;
			extdata = fetchData(actions);
			// The new buffer holds only frames, so it can be closed as soon as it is used up.
			currentBufferHasTuple = false;
			if (extdata.size() == 0) {
			    // End of fetch.
			    return null;
			}
			
		    } else {
			if (!currentBufferHasTuple) {
			    extdata.close();
			} else {
			    oldBuffer = extdata;
			}
			// end of fragments
			return null;
		    }
		}

                // Frame lengths are padded to an even length, the same way as tuple lengths.
                LobFrame lf = new LobFrame(extdata);
		int lfsiz = lf.size();
		int align = lfsiz % 2;
		lfsiz += align;
		extdata = new ExtData(extdata, lfsiz);

		// Loop thru fragments and add to fragmentlist
		for (int i = 0; i < lf.getFragmentCount(); i++) {
		    LobFragment frag = lf.getFragment(i);
		    // Get Lob#
		    int frlobno = frag.getLobNo();
		    // The fragment carries the attribute's LOB number, and lobLobMap turns it into the
		    // array index.
		    int frindex = mapLobNoToIndex(frlobno);
		    if (frag.isEOL())
			fragmentEOL[frindex] = true;
		    
		    fragmentList[frindex].add(frag);
		}		
	    }
	}
    }
    
    private int mapLobNoToIndex(int lobno)
    {
	for (int i = 0; i < lobLobMap.length; i++) {
	    if (lobLobMap[i] == lobno) {
		return i;
	    }
	}
	return -1;
    }
    
    /**
     * When the buffer holds data and some LOB is unfinished, moves past one padded frame and
     * expects a tuple next.
     */
    private void discardLobFragments()
    {
	int siz = extdata.size();
	boolean expect = expectMoreFragments();

	if (siz > 0 && expect) {
	    LobFrame lf = new LobFrame(extdata);
	    int lfsiz = lf.size();
	    int align = lfsiz % 2;
	    lfsiz += align;
	    extdata = new ExtData(extdata, lfsiz);
	} 
	comingNext = TUPLE;
    }


    private boolean expectMoreFragments()
    {
	// Returns true while at least one LOB has not yet received its EOL fragment.
	for (int i = 0; i < lobCount; i++) {
	    if (!fragmentEOL[i]) {
		return true;
	    }
	}
	return false;
    }

    
    /**
     * Requests the next rowsToFetch rows in the forward direction, passes actions through
     * unchanged, and updates eof from the reply. A closed statement or cursor closes this store
     * and throws. A communication failure marks the connection dirty and is rethrown, keeping its
     * RPC status when present.
     */
    private ExtData fetchData(int actions) throws DbException
    {
	try {
	    CliStatement cstmt = statement.getCliStatement();
	    if (cstmt == null) {
		this.close();
		throw new DbException(DbException.RESULT_SET_IS_CLOSED);
	    }
	    if (statement.isCursorClosed()) {
		this.close();
		throw new DbException(DbException.INVALID_CURSOR_STATE);
	    }
	    int direction = 1;
	    RPCGetTuplesDescr tDescr = cstmt.getTuples(rowsToFetch, direction, actions);
	    if (tDescr == null) {
	    	throw new DbException(DbException.INVALID_CURSOR_STATE);
	    }
	    RPCStatus status = tDescr.getRPCStatus();
	    if (status.isError())
		throw new DbException(status);

	    eof = tDescr.isEof();
	    return new ExtData(tDescr.getTuples());
	} catch (CommException e) {
	    con.markDirty(e);
	    if (e.getRPCStatus() != null)
		throw new DbException(e.getRPCStatus(), e);
	    else
		throw new DbException(e);
	}
    }


    /**
     * Is there more tuples available from kernel
     *
     */
    public boolean expectMoreTuples() {
	// Returns false only when the server reported EOF and the current buffer is used up.
	if (eof && (extdata.size() == 0))
	    return false;
	else
	    return true;
    }

    /**
     * Returns the current tuple number 
     *
     */
    public int currentTuple() {
	// Returns the count of rows returned so far, not the Tuple.
	return tupleCount;
    }

    ////////////////////////////////////////////////////////////////
    // Lifecycle
    ////////////////////////////////////////////////////////////////

    public void close()
    {
	doClose();
    }

    private void doClose()
    {
	// Releases both the parked buffer and the current buffer, and drops the tuple so that getTuple
	// returns null.
	if (oldBuffer != null) {
	    oldBuffer.close();
	}
	extdata.close();
	currentTuple = null;
    }
    
  
    public String toString()
    {
	StringBuffer sb = new StringBuffer();
	sb.append("TupleStore: ");
	if (getTuple() == null) {
	    sb.append("no current tuple");
	} else {
	    sb.append("LOB count="+lobCount).append('\n');
	    for (int i=0; i<lobCount; i++) {
		sb.append(" LOB#").append(i);
		sb.append(" column#").append(lobColMap[i]);
		sb.append(" isnull=").append(nullData[i]);
		sb.append(" eol=").append(fragmentEOL[i]);
		sb.append('\n');
	    }
	}
	return sb.toString();
    }

    ////////////////////////////////////////////////////////////////
    // Data fields
    ////////////////////////////////////////////////////////////////
 
    // Current tuple
    private Tuple currentTuple = null;
    // Current extended buffer
    private ExtData extdata;
   // Old extended buffer, closed at the next nextTuple
    private ExtData oldBuffer;

    private ConnectionImpl con;
    private StatementImpl statement;
    private ResultSetMetaDataImpl metadata;


    /**
     * The number of rows asked for in each fetch.
     */
    private int rowsToFetch;

    private int currentLob;
    private int lobCount;
    private int tupleCount;
    private boolean eof;
    private boolean currentBufferHasTuple;
    // Map LOB index to column number
    private int[] lobColMap;
    // Map LOB index (i.e. first, second, third..) to the attribute's LOB number
    private int[] lobLobMap;
  
    // Per LOB, whether the current tuple holds no data for it
    private boolean nullData[];
    // Per LOB, whether the EOL fragment has been received
    private boolean fragmentEOL[];
    // Current list of LOB fragments
    private LinkedList[] fragmentList;

    // Current kernel tuple state that has been fetched.
    private static final int TUPLE=1;
    private static final int LOB_FRAME=2;
    /**
     * Holds what the next unread item in extdata is, either TUPLE or LOB_FRAME.
     */
    private int comingNext;

}
