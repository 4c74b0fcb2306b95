/*
 * Represents a frame of LOB fragments: an 8-byte header followed by the fragments back to back.
 * The ExtData constructor splits received data into LobFragment views. The no-argument constructor
 * starts empty, fragments are added with addFragment, and asMessageBuffer writes the header
 * followed by each fragment's own buffer.
 */
package com.sun.hadb.jdbc;

import com.sun.hadb.comm.ExtData;
import com.sun.hadb.comm.MessageBuffer;
import com.sun.hadb.comm.MessageChunk;
import com.sun.hadb.comm.MessageChunkByteArray;

import java.util.Vector;

public class LobFrame {

    private final static int FRAME_HEADER_SIZE = 8;

    private int fragment_count;
    private Vector fragments;
    private int frame_size;

    private ExtData p;

    // Construct a LobFrame based on data
    public LobFrame(ExtData p)
    {

	this.p = p;
	fragments = new Vector();

	// extract fragments
	long totfrag = p.getInt32(4);
	int acc_size = 4;
	while (acc_size < totfrag) {
	    ExtData fa = new ExtData(p, acc_size+4);
	    LobFragment fragment = new LobFragment(fa);
	    acc_size += fragment.size();
	    fragments.add(fragment);
	}
    }

    // Construct a LobFrame for creating
    public LobFrame()
    {
	p = null;
	fragments = new Vector();
    }


    public int size() {
	if (p!= null)
	    return p.getInt32(4) + 4;
	else {
	    int fsize = FRAME_HEADER_SIZE;
	    for (int i=0; i < getFragmentCount(); i++) {
		LobFragment frag = getFragment(i);
		fsize += frag.size();
	    }
	    return fsize;

	}

    }

    public int getFragmentCount() {
	return fragments.size();
    }

    public LobFragment getFragment(int index) {
	// An out-of-range index returns null instead of throwing.
	return (index >= 0 && index < fragments.size()) ?
	    (LobFragment) fragments.elementAt(index) : null;
    }
    public MessageBuffer asMessageBuffer() {

        MessageBuffer buf = new MessageBuffer();
	MessageChunk chunk = new MessageChunkByteArray();

	long fragsize = 0;
	for (int i = 0; i < fragments.size(); i++) {
	    LobFragment frag = (LobFragment)fragments.elementAt(i);
	    fragsize += frag.size();
	}

	chunk.appendUInt32(fragsize+4);		// frag group size total
	chunk.appendUInt32(0);			// filled in below

	ExtData p = chunk.getAsExtData();
	buf.append(chunk);

	// add fragments
	for (int i = 0; i < fragments.size(); i++) {
	    LobFragment frag = (LobFragment)fragments.elementAt(i);
	    buf.append( frag.asMessageBuffer() );

	}

        // Both header words end up holding fragsize+4; the parsing constructor reads the one at
        // offset 4.
        p.putInt32((int)fragsize+4, 4);
	return buf;
    }

    // add a fragment
    public void addFragment( LobFragment frag )
    {
	fragments.add( frag );
    }

    public String toString() {
	StringBuffer sb = new StringBuffer();
	sb.append("LobFrame: fragment count=").append(getFragmentCount());
	sb.append(" size=").append(size()).append('\n');
	for (int i = 0 ; i < getFragmentCount() ; i++) {
	    sb.append("  Frag.").append(i).append(' ');
	    sb.append(getFragment(i).toString());
	    sb.append('\n');
	}
	return sb.toString();
    }

}
