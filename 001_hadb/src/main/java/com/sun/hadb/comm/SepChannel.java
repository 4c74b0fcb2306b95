package com.sun.hadb.comm;

import java.util.logging.Level;

//----------------------------------------------------------------------------
// Class: SepChannel
//  Group: Session establishment protocol
//   Desc: SEP is a 1:1 connection oriented channel to one database server.
//---------------------------------------------------------------------------
public class SepChannel {    
    public static final int OPT_NONE            = 0x00;
    public static final int OPT_VAR_HEADER      = 0x01;
    public static final int OPT_SERVER_LIST     = 0x02;
    
    // Com codes for SEP
    public static final int RPC_CONNECT_CODE    = 0xa0;
    public static final int RPC_CONN_REPLY_CODE = 0xa1;
    public static final int RPC_DATA_CODE       = 0xa2;
    public static final int RPC_CLOSE_CODE      = 0xa3;
    public static final int RPC_SUBSERVER_CODE  = 0xa4;
    public static final int RPC_PING_CODE  = 0xa5;
    
    // Message types used in SEP
    public static final int RPC_NULL            = 0;
    public static final int RPC_I_WANT_YOU      = 1;
    public static final int RPC_I_AM_FREE       = 2;
    public static final int RPC_I_LOVE_YOU      = 3;
    public static final int RPC_TAKE_ME         = 5;
    public static final int RPC_RECONNECT_AT    = 7;
    public static final int RPC_BUZZ_OFF        = 4;
    public static final int RPC_CLIENT_KNOWS    = 6;    
    
    // Timeouts
    private static final int SEP_CONNECT_TIMEOUT     = 10000;
    
    private static final int SEP_CONNECT_WAIT_RETRY  = 2000; 
    private static final int SEP_QUERY_TIMEOUT       = 0;
    private static final int SEP_PING_TIMEOUT        = 4000;
    private static final int SEP_DISCONNECT_TIMEOUT  = 1000;
    
    public static final int MSG_ADDR_IPV4 = 1;
    public static final int MSG_ADDR_IPV6 = 2;

    private java.util.logging.Logger logger = CommLogFactory.getCommLogger();
	
    private long timeout = 0;

    private long message_key;
    private EndPoint my_endpoint;
    private Dialog my_dialog;
    private boolean ready_flag;
    private SepPingThread pingThread;
    private boolean pingReceived = false;
    
    public SepChannel(EndPoint[] endpoints) {
	this(endpoints, SEP_CONNECT_TIMEOUT);
    }
    
    /**
     * A timeout of 0 is replaced by SEP_CONNECT_TIMEOUT, so a channel built here always has a
     * connect deadline. The constructor returns even when no server answered; check isReady()
     * afterwards.
     */
    public SepChannel(EndPoint[] endpoints, long timeout) {
	if (timeout == 0) 
	    connect(endpoints, SEP_CONNECT_TIMEOUT);
	else
	    connect(endpoints, timeout);
    }
  
    //-----------------------------------------------------------------------
    // Initialize SEP Channel. Method - Contact given servers and wait for
    // positive replies. When positive reply is received, create a
    // a session dialog connection to the given server.
    // @param endpoints list of servers to contact
    // @param timeout   time to wait before returning (milliseconds).
    //                  Method returns when a positive reply is received
    //                  or when timeout has expired.
    //------------------------------------------------------------------------

    private void connect(EndPoint[] endpoints, long timeout)
    {
	DialogManager dlgman = DialogManager.getInstance();

	// SEP limit of 0 means return with 1st response.
	long timelimit = 0;
	// A timelimit of 0 means no deadline: the wait below then runs until some init thread reports
	// a server.
	if (timeout != 0)
	    timelimit = System.currentTimeMillis() + timeout;

	// Each pass is one round: one SepInitThread per endpoint, a wait for the first positive reply,
	// then the connect handshake. A new round starts when the handshake sets state 255 or throws.
	while(true) {
	    // Cleared every round because setEndPoint only accepts an endpoint while my_endpoint is
	    // null. A leftover value would block the new round's reply.
	    my_dialog   = null;
	    my_endpoint = null;
	    ready_flag  = false;
		
	    int nServers = endpoints.length;
	    // A random start spreads first contact across servers. With an empty array no thread
	    // starts, and the call returns at the deadline with the channel not ready.
	    int startServer = (int)(Math.random() * nServers);
	    String myname = Thread.currentThread().getName();
	    
	    if (logger.isLoggable(Level.FINE)) { 
		logger.fine("starting " + myname);
	    }
	    SepInitThread[] sits = new SepInitThread[nServers];
	    for(int i = 0;  i < nServers; i++) {
		// (i + startServer) % nServers visits every index once, so every slot of sits is filled
		// before the stop loop below.
		int server = (i + startServer) % nServers;
		if (logger.isLoggable(Level.FINER)) { 
		    logger.finer("Creating init thread for: " + 
					endpoints[server].toString());
		}
		SepInitThread sit = new SepInitThread(this, endpoints[server], myname);
		sits[server] = sit;
		Thread t = new Thread(sit, "SEP INIT-" + i);
		t.setDaemon(true);
		t.start();
	    }
	    // Give Threads a chance to start
	    try {
		Thread.sleep(10);
	    } catch (Exception ignore) {
	    }
		// Let's loop here waiting for connect request to be accepted.
		// If fixed connect timeout, query timeout or error
		// occur in other threads, this will signal the return.
	    do {
		    // Same lock SepInitThread holds while calling setEndPoint. The loop polls every 500
		    // ms, so the deadline can be passed by up to about that much.
		    synchronized(this) {
			if (my_endpoint != null) {
			    if (logger.isLoggable(Level.FINER)) { 
				logger.finer("Recceived positive answer from: " + 
							my_endpoint.toString());
			    }
			    break;       // Positive answer 
			}
		    }
			// If here, connect has not yet been accepted, check if
			// query timeout has expired.
		    try {
			Thread.sleep(500);
		    } catch (Exception ignore) { }
	    } while ((timelimit == 0 || timelimit > System.currentTimeMillis()));
	    // Threads stop only at their next isRunning() check. A thread inside a receive finishes
	    // that wait first.
	    for(int i = 0;  i < nServers; i++) {
		sits[i].setRunning(false);
	    }
	    if (logger.isLoggable(Level.FINE)) { 
		logger.fine(myname + " stopped SepInitThreads");
	    }
	    // We don't have to stop the threads at this stage, but by adding
	    // the waiting mechanism to thread "run" methods, we can stop
	    // them one by one here, instead of holding the watch dog around.
	    if (my_endpoint == null) {
		logger.fine("Timed out waiting for reply from database server");
		return;
	    }
	    else try {
	        // State numbers reuse message type values: 3 sends RPC_I_LOVE_YOU, 5 means RPC_TAKE_ME
	        // was received, and 255 ends this loop to start a new round.
	        int state = 3; // Open dialog and send connect request
	        Dialog dlg = null; // Init dialog
	        while(state != 255) {
		    switch (state) {
    			case 3:
			    // Uses the message key from the init thread's reply, or from the last connect
			    // reply.
			    dlg = dlgman.open(my_endpoint, true, message_key);
			    if (dlg == null) {
				logger.finest("SepInitThread.run() : DialogManager returned " +
				      "null dialog");
				return;
		            }
		            // Send connect request
		            EndPoint[] server_list = new EndPoint[1];
		            server_list[0] = my_endpoint;
		            SepFrame frame = new SepFrame(SepChannel.RPC_CONNECT_CODE,
					      SepChannel.RPC_I_LOVE_YOU, null);
		            frame.setServerList(server_list);
		            int type;
		            try {
		                frame.send(dlg, true);
		                // receiveConnect can replace my_endpoint (RPC_RECONNECT_AT) and always updates
		                // message_key, so the next open in state 3 or 5 uses them.
		                type = receiveConnect(dlg);
		            } catch (CommException e) {
		                dlg.close();
		                throw e;
		            }
			    if (logger.isLoggable(Level.FINE)) 
			    { 
				logger.fine(myname + " state " + state + 
					  " type " + type);
			    }
		            switch(type) {
			        case SepChannel.RPC_I_AM_FREE:
			            dlg.close();
			            if (timelimit != 0 && timelimit < System.currentTimeMillis()) {
			                logger.finer("SEP Timeout");
			                return;
			            }
			            state = 3;
			            break;
			        // The negotiation dialog is closed; state 5 opens a fresh session dialog with
			        // the key from this reply.
			        case SepChannel.RPC_TAKE_ME:
			            dlg.close();
		        	    state = 5;
		        	    break;
			    case SepChannel.RPC_RECONNECT_AT:
			        if (logger.isLoggable(Level.FINE)) 
				    { 
				        logger.fine(myname + " ep:" + my_endpoint.toString());
				    }
			        dlg.close();
			        if (timelimit != 0 && timelimit < System.currentTimeMillis()) {
			            logger.finer("SEP Timeout");
			            return;
			        }
			        // Retry with the endpoint sent by the server
			        state = 3;
			        break;
			    // After a 200 ms pause this falls through into the default handling: close, check
			    // the deadline, start a new round.
			    case SepChannel.RPC_BUZZ_OFF:
				logger.finer("Received stand-by request from server");
				Thread.sleep(200);
			    default:
				dlg.close();
				logger.finer("Connection error (on receive) with endpoint: " +
					  my_endpoint.toString());
				// Past the deadline the call returns with ready_flag still false.
				if (timelimit != 0 && timelimit < System.currentTimeMillis()) {
					logger.finer("SEP Timeout");
					return;
				}
				state = 255; // Start over with new init threads
			}
			break;
    			case 5: // Connected
			    if (logger.isLoggable(Level.FINER)) { 
				logger.finer("Connection success with endpoint: " + my_endpoint.toString());
			    }
			    // ready_flag is set only after the dialog exists and the channel is registered, so
			    // send() refuses until both are done. Registration routes ping requests for this
			    // endpoint to this channel.
			    my_dialog  = dlgman.open(my_endpoint, true, message_key);
                            SepManager.getInstance().register(this, my_endpoint); 
			    ready_flag = true;
			    return;
    		    default:
			    if (logger.isLoggable(Level.FINER)) { 
				logger.finer("Connection error with endpoint: " + my_endpoint.toString());
			    }
			    return;
		}
	      }
	    } catch (Exception e) {
		logger.log(Level.FINE,
			   "Exception caught during SEP connect negotiation", e);
	    }
	    // Reached with a dialog only when it was opened in state 5 and a later step threw. The
	    // channel is then left not ready.
	    if (my_dialog != null)
		break;
	}
	logger.finer("SEP timed out");
	ready_flag = false;
    }

    // Receive and decode connect reply
    private int receiveConnect(Dialog dlg)
	throws CommException {
	MsgInfo msg = null;
	int retries = 0;
	// Up to four waits of 500 ms, about 2 s in all. 255 is not a message type, so callers treat it
	// as an error.
	while (msg == null && ++retries <= 4)
	    {
		msg = dlg.receive(500);
	    }
	if (msg != null) {
	    SepFrame frame = new SepFrame(msg);
	    if (frame.getComCode() != SepChannel.RPC_CONN_REPLY_CODE) {
		logger.fine("Illegal comcode received : code = " + 
			    frame.getComCode());
		frame.close();
		return 255;
	    } else {
		if (frame.getType() == RPC_RECONNECT_AT) {
		    EndPoint[] serverlist = frame.getServerList();
		    if (serverlist.length > 0) {
			// Only the first listed server is used; the handshake reopens to it in state 3.
			my_endpoint = serverlist[0];
			logger.finer("SEP reconnect to server at " + my_endpoint.toString());
		    }
		}
		message_key = frame.getMessageKey();
		int type = frame.getType();
		frame.close();
		return type;
	    }
	}
	return 255;
    }
    
    //-------------------------------------------------------------------------
    // DisconnectSep Channel
    // Method waits for server disconnect reply before returning.
    // Timeout for reply is fixed.
    //-------------------------------------------------------------------------

    public void disconnect() {
	logger.finer("SEP Disconnect initiated");
	
	// Unregistered first so ping requests for this endpoint are no longer routed here while
	// closing.
	SepManager.getInstance().unregister(this);
	if (pingThread != null) {
	    pingThread.stopRunning();
	    pingThread = null;
	} 
	if (ready_flag) {
	    try {
		send(RPC_CLOSE_CODE, 0, 0, null, new MessageBuffer());
	    } catch (CommException e) {
		logger.log(Level.FINE, "SEP disconnect call failed", e);
	    }
	    // The reply is only waited for, up to SEP_DISCONNECT_TIMEOUT, and then discarded.
	    SepFrame frame = receive(SEP_DISCONNECT_TIMEOUT);
	    if (frame != null)
		frame.close();
	    else
		logger.finer("Timed out waiting for server disconnect reply");
	}
    }

    //-------------------------------------------------------------------------
    // This is the "nice" disconnect method. Will be used in garbage
    // collection or by user application. Internal disconnect protocol
    // is trivial and is left for later...
    //-------------------------------------------------------------------------

    public synchronized void close() {
	logger.finer("SEP close initiated");
	
	ready_flag = false;
	SepManager.getInstance().unregister(this);
	
	if (my_dialog != null) {
	    my_dialog.close();
	    my_dialog = null;
	}
	if (pingThread != null) {
	    pingThread.stopRunning();
	    pingThread = null;
	}
    }
    
    // Send client originated SEP packet
    
    public void sendRPCData(MessageBuffer buffer) throws CommException
    {
        send(RPC_DATA_CODE, 0, 0, null, buffer);
    }
    
    // All SEP sends come through this point
    
    public void send(int comcode, int type, int options, byte[] attributes, MessageBuffer buffer)
	throws CommException
    {
	// CommException(17) is the not-open error; receive() raises the same code when the dialog is
	// null.
	if (!ready_flag)
	{
	    logger.finest("send() called while SEP channel was not open");
	    throw new CommException(CommException.SEP_NO_CONNECTION);
	}
	MessageChunk chunk = new MessageChunkByteArray();
	chunk.appendUInt8(comcode);
	chunk.appendUInt8(type);
	// The options argument is always overwritten: every header goes out as comcode (8 bits), type
	// (8 bits), options 0 (16 bits).
	options = 0;
	chunk.appendUInt16(options);
	buffer.prepend(chunk);
	// A close request is sent with the last-reply flag.
	if (comcode == RPC_CLOSE_CODE) //send LASTREPLY for close 
	    my_dialog.send(buffer, true);
	else
	    my_dialog.send(buffer);
    }
    
    // Send packet without any header manipulation.
    
    public void sendRaw(MessageBuffer buffer) throws CommException
    {
	my_dialog.send(buffer);
    }

    // All SEP receive operations come through this point
    
    public MessageBuffer receive()
	throws CommException
    {
	/* returns null when the SEP timeout was hit */

        long currentTime = System.currentTimeMillis();
        long timelimit = 0;
        // A timeout of 0 (the default) means wait indefinitely, as long as pings keep arriving.
        if (timeout != 0) {
            timelimit = currentTime + timeout;
        }

        SepFrame frame = null;
        do {
            long blockTime = 0;
            // Each pass blocks at most SEP_PING_TIMEOUT, split into four waits. With timeout 10000
            // the passes are 4000, 4000, then about 2000 (4 × 500).
            if (timelimit == 0 || (timelimit - currentTime > SEP_PING_TIMEOUT)) {
                blockTime = SEP_PING_TIMEOUT; 
            }
            else if (timelimit - currentTime > 0){
                blockTime = timelimit - currentTime;
            }
            if (logger.isLoggable(Level.FINEST)) { 
                logger.finest("SEP receive lock time: " + blockTime);
            }

            int retries = 0;
            while (frame == null && ++retries <= 4) {
                frame = receive(blockTime / 4);
            }
            // Any frame ends the wait, whatever its comcode.
            if (frame == null) {
                // check if channel received a ping while waiting,
                // if not, then throw exception
                synchronized (this) {
                if (!pingWasReceived()) {
                    ready_flag = false;
	            if (my_dialog == null) {
		        throw new CommException(CommException.SEP_NO_CONNECTION);
		    }
	            else {
		        throw new CommException(CommException.SEP_LOST_CONNECTION);
		    }
                }
                // Cleared each idle pass, so each later pass needs a fresh ping to keep waiting.
                pingReceived = false; 
                }
                currentTime = System.currentTimeMillis();
                if (timelimit != 0 && currentTime >= timelimit) {
                    // Deadline reached while pings still arrive: the pending reply is dropped and
                    // null is returned.
                    my_dialog.ignoreReply();
	            logger.finest("SEP receive() timed out");
	            return null;
	        }
            }
        } while(frame == null);     
        // The body starts after the SEP header, which SepFrame already consumed.
        return frame.getBody();
    }

    // Lock and read reply
    
    private SepFrame receive(long timeout)
    {
	MsgInfo msg = my_dialog.receive(timeout);
	if (msg == null) {
	    logger.finest("SepChannel.receive: timeout");
	    return null;
	}
	
	SepFrame frame = new SepFrame(msg);
	switch(frame.getComCode()){
	    case SepChannel.RPC_PING_CODE:
		logger.finest("SepChannel.receive() : RPC_PING_CODE received");
		break;
	    case SepChannel.RPC_DATA_CODE:
		logger.finest("SepChannel.receive() : RPC_DATA_CODE received");
		break;
	    case SepChannel.RPC_CLOSE_CODE:
		logger.finest("SepChannel.receive() : RPC_CLOSE_CODE received");
		break;
	    default:
		logger.finest("SepChannel.receive() : Unknown com code " + 
			    frame.getComCode());
	}
	return frame;
    }
    
    // Simple query to see if this channel is already established.
    
    public boolean isReady()
    {
	return ready_flag;
    }

    /**
     * The first reporting init thread wins; later successes from other servers are ignored.
     * Callers hold the channel lock.
     */
    void setEndPoint(EndPoint endpoint, long msgkey)
    {
        if (my_endpoint == null)
        {
            my_endpoint = endpoint;
            message_key = msgkey;
        }
    }

    // Return currently connected endpoint or null if none.
    
    public EndPoint getEndPoint()
    {
	return my_endpoint;
    }
    
    // Callback entry for ping
    // This method is called whenever a ping is received on the dialog, i.e. the
    // server is requesting a ping reply
    public void callback (int dialog_id, int round, int flags, MsgInfo msginfo){
        // Only the first ping request creates the ping thread. Calls arrive through
        // SepManager.callback, which is synchronized, so two threads are not created at once.
        if (pingThread == null) {
    	    try {
                pingThread = new SepPingThread (msginfo.getEndPoint(), dialog_id, msginfo.getMessageKey(), this);
    	        Thread t = new Thread (pingThread, "SEP PING");
                t.setDaemon(true);
                t.start();
    	    } catch (CommException e){
    		logger.log(Level.FINE,
		           "ping thread returned with exception", e);
    	    }
        }
        else {
            logger.finest ("ping thread already exists");
        }
    }
    // Receive ping reply
    synchronized public void receivePing() {
        logger.fine("RPC_PING_CODE received");
        // Synchronized so the flag set by the ping side is seen by the thread blocked in
        // receive().
        pingReceived = true;
    }
    synchronized public boolean pingWasReceived() {
        return pingReceived;
    }
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
    public Dialog getDialog() {
        return my_dialog;
    }
    public void finalize()
    {
        // A channel dropped while its dialog is open is closed and unregistered when finalized.
        if (my_dialog != null) {
            close();
        }
    }
}
