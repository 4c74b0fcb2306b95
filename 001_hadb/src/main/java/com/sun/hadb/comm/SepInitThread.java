/*
 * Runs on its own thread for one server while SepChannel.connect waits. It opens a dialog, sends
 * an I_WANT_YOU connect request, and waits for a reply in short slices, resending on silence. When
 * the server answers I_AM_FREE, it closes the dialog and, under the channel's lock, passes its
 * endpoint and message key to the channel, which keeps only the first one offered. A BUZZ_OFF, a
 * bad reply or an exception ends the thread. The owner stops the loop with setRunning(false), and
 * the finally block closes any dialog still open.
 */
package com.sun.hadb.comm;

import java.util.logging.Level;

//----------------------------------------------------------------------------
// Class: SepInitThread
// Desc: SepInitThread sends a SEP connect request to one server and
//       reports a positive reply to the owning SepChannel.
//----------------------------------------------------------------------------

class SepInitThread implements Runnable
{
    /**
     * The total wait is split into four receive calls of 50 ms each.
     */
    private static final int SEP_RETRYINTERVAL = 200; // Total receive wait (ms)
    private static final int SEP_INIT_RETRY    = 2;   // State: resend request
    
    java.util.logging.Logger logger = CommLogFactory.getCommLogger();
    
    private long message_key;
    private SepChannel channel;
    private EndPoint endpoint;
    /**
     * Read and written only through synchronized methods, so a change made by the owning thread is
     * seen by this thread.
     */
    private boolean running;
    private String callerthr;
    
    public SepInitThread(SepChannel channel, EndPoint endpoint, String who)
    {
	this.endpoint = endpoint;
	this.channel = channel;
	callerthr = who;
	running = true;
    }

    public EndPoint getEndPoint()
    {
	return endpoint;
    }

    public void run()
    {
      logger.finer("Calling " + endpoint.toString());
      
      Dialog dlg = null;
      DialogManager dlgman = DialogManager.getInstance();
      
      try {
	// The state holds the next action: send the request, resend it, report success, or stop (255).
	int state = SepChannel.RPC_I_WANT_YOU; // First packet from us creates a dialog
	
	if (logger.isLoggable(Level.FINE)) 
	{ 
	    logger.fine("run " + callerthr + " " + endpoint.toString());
	}
	while (isRunning()) {
	    switch (state){

		case SepChannel.RPC_I_WANT_YOU : 
		    // Send to endpoint one RPC_I_WANT_YOU packet
		    dlg = dlgman.open(endpoint, false, 0L);
		    if (dlg == null)
		    {
			logger.fine("DialogManager returned null dialog");
			return;
		    }
		    send(dlg, SepChannel.RPC_CONNECT_CODE, SepChannel.RPC_I_WANT_YOU);
		    break;
		// Resends the last message on the same dialog instead of opening a new one.
		case SEP_INIT_RETRY:
		    logger.fine("SEP_INIT_RETRY " + callerthr);
		    // Leave dialog open, retry sending packet
		    dlg.retryMsg();
		    break;
		case SepChannel.RPC_TAKE_ME:
		    logger.fine("Success " + callerthr + endpoint.toString());
		    // Holding the channel's monitor makes setEndPoint's check-and-set atomic among all
		    // init threads.
		    synchronized(channel) {
			channel.setEndPoint(endpoint, message_key);
			channel.notify();
			return;
		    }
		case 255: // Error
		    logger.fine("Error " + callerthr + endpoint.toString());
		    return;
		default:
		    logger.fine("ERROR with endpoint : " + callerthr +
				endpoint.toString());
		    return;
	    }
	    // Receive reply packet
	    int type = receive(dlg);
	    // A reply of I_AM_FREE leads to TAKE_ME on the next pass, so success is reported only
	    // after the dialog is closed.
	    switch (type) {
		case SepChannel.RPC_I_AM_FREE:
		    dlg.close(); // Done here, close dialog
		    dlg = null;
		    state = SepChannel.RPC_TAKE_ME;
		    break;
		case SepChannel.RPC_BUZZ_OFF:
		    dlg.close(); // Server unavailable
		    dlg = null;
		    state = 255;
		    break;
		case 254: // No reply received
		    logger.fine("timeout");
		    state = SEP_INIT_RETRY;
		    break;
		// This covers RECONNECT_AT and the 255 from a bad com code, so the thread ends without
		// reporting.
		default:
		    state = 255;
		    break;
	    }
	}
      } 
      catch (Exception e) {
	logger.log(Level.FINE,
	      "SEP negotiation caused an exception", e);
      }
      finally {
	if (dlg != null)
	    dlg.close();
      }
      logger.fine("closed by owner " + callerthr);
    }
    public synchronized void setRunning(boolean to_what) {
	running = to_what;
    }
    private synchronized boolean isRunning() {
	return running;
    }
    private void send(Dialog dlg, int comcode, int type) throws CommException {
	if (logger.isLoggable(Level.FINER)) 
	{
	logger.finer("SepInitThread.send() : To " + endpoint.toString() + 
	     " comcode=" + comcode +" type=" + type);
	}
	SepFrame frame = new SepFrame(comcode, type, null);
	frame.send(dlg, true);
    }

    // Receive and decode connect reply
    private int receive(Dialog dlg) throws CommException {
	// Returns 254 when no message arrives within the four waits and 255 when the com code is not a
	// connect reply; any other value is the reply's message type.
	MsgInfo msg = null;
	int retries = 0;
	while (msg == null && ++retries <= 4) {
	    msg = dlg.receive(SEP_RETRYINTERVAL / 4);
	}
	if (msg != null) {
	    SepFrame frame = new SepFrame(msg);
	    if (frame.getComCode() != SepChannel.RPC_CONN_REPLY_CODE) {
		logger.fine("Illegal comcode received : code = " +
			    frame.getComCode());
		frame.close();
		return 255;
	    }
	    else {
		// A reconnect reply replaces this thread's endpoint with the first server in the list.
		if (frame.getType() == SepChannel.RPC_RECONNECT_AT) {
		    EndPoint[] serverlist = frame.getServerList();
		    if (serverlist.length > 0) {
			endpoint = serverlist[0];
		    }
		}
		message_key = frame.getMessageKey();
		int type = frame.getType();
		frame.close();
		return type;
	    }
	}
	return 254;
    }
}
