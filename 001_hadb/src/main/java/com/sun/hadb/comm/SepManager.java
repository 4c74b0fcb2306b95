package com.sun.hadb.comm;

import java.util.Hashtable;
import java.util.logging.Level;

// Class to map received SEP PING messages to a SEP channel.

public class SepManager implements DialogCallback {
    
    java.util.logging.Logger logger = CommLogFactory.getCommLogger();
    private Hashtable sepChannels = new Hashtable();
    private static SepManager this_instance = null;

    private SepManager () {
	
	// Creating the singleton installs it as the dialog manager's callback, so all ping requests
	// arrive here.
	DialogManager.getInstance().setCallback (this);
	
    }
    
    /**
     * Synchronized so concurrent first calls still create only one instance and one callback
     * registration.
     */
    public synchronized static SepManager getInstance() {
	
	if (this_instance == null) {
	    this_instance = new SepManager();
	}
	return this_instance;
    }

    // SepChannel calls this whenever it connects to an endpoint
    public synchronized void register (SepChannel sep, EndPoint endPoint){
	// One channel per endpoint: a later channel on the same endpoint replaces the earlier one.
	if (sepChannels.containsKey(endPoint)) {
	    logger.finest ("SepManager.register: hash table already " +
	    		    "contains " + endPoint);
	    sepChannels.remove(endPoint);
	}
	sepChannels.put (endPoint, sep);
	if (logger.isLoggable(Level.FINEST)) { 
	    logger.finest ("SepManager.register: size: " + sepChannels.size());
	}
    }
    // SepChannel calls this whenever it is closed or disconnected
    public synchronized void unregister (SepChannel sep) {
	EndPoint endPoint = sep.getEndPoint();
	if (endPoint != null) {
	    // Removes the mapping for the channel's current endpoint only if this channel holds it.
	    if (!sepChannels.remove(endPoint, sep)) {
		logger.finest ("SepManager.unregister: did not find " +
	    			"Sep Channel (endPoint: " + endPoint + ")");
	    }
	}
	else {
	    logger.finest ("SepManager.unregister: Sep Channel does not " +
	    		    "have endPoint");
	}
	logger.finest ("SepManager.unregister: size: " + sepChannels.size());
	
    }

    // Called by the dialog manager when a ping request arrives
    public synchronized void callback(int dialog_id, int round, int flags, MsgInfo msginfo) {
	// Pings are matched by sender endpoint. Channels with no endpoint or that are unregistered get
	// none, and their receive() may then fail.
	SepChannel sep = (SepChannel)sepChannels.get(msginfo.getEndPoint());
	if (sep != null) {
	   sep.callback (dialog_id, round, flags, msginfo); 
	}
	else {
	    logger.fine ("SepManager.callback: No sep channel found for PING request");
	}
	
    }

}
