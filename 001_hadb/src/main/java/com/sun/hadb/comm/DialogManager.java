package com.sun.hadb.comm;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* Manages all dialogs received on or sent from one endpoint.
*/

public class DialogManager {

	/**
	 * Key for both tables. A dialog id is unique only per endpoint, so equal ids may exist for
	 * different endpoints.
	 */
	class DialogHashKey {
		int        dialogId;
		EndPoint   endPoint;

		DialogHashKey(int dialogId, EndPoint endPoint) {
			this.dialogId = dialogId;
			this.endPoint = endPoint;
		}

		public int hashCode() {
			return endPoint.hashCode() + dialogId;
		}

		/**
		 * Two different DialogHashKey object should equal each other if the 
		 * dialog id & endPoint of both the objects are equal 
		 */
		public boolean equals(Object obj) {
			DialogHashKey key = (DialogHashKey) obj;
			if (this.dialogId != key.dialogId) {
				return false;
			}
			if (this.endPoint.equals(key.endPoint)) {
				return true;
			}
			return false;
		}
	}

	// Flags which can be specified in a dialog
	public static final int D_MASTER  = 0x01;
	public static final int D_OPEN    = 0x02;
	public static final int D_CLOSE   = 0x04;
	public static final int D_RETRANS = 0x08;
	
	/**
	 * Largest value of the 16-bit dialog id field in the header.
	 */
	private static final int MAX_DIALOGID = 65535;

	private Hashtable masterDialogs;
	private Hashtable slaveDialogs;
	private Logger logger = CommLogFactory.getCommLogger();
	private static DialogManager this_instance;
	private int lastDialogId = 0;
	private DialogCallback my_callback;

	/** 
	* Creates a new DialogManager.
	*/
	private DialogManager() {
		masterDialogs = new Hashtable();
		slaveDialogs = new Hashtable();
	}

	static {
		this_instance = new DialogManager();
	}

	/**
	* Gets the singleton for the DialogManager type.
	* @return The singleton instance of this type
	*/
	public static DialogManager getInstance() { 
		return this_instance; 
	}

	/**
	* Opens a master dialog with the controlling end-point.
	* @param endpoint The endpoint with which to communicate
	* @param retrans Whether or not messages are to be retransmitted
	*/
	public Dialog open(EndPoint endpoint, boolean retrans, long msgKey) throws CommException {
		DialogImpl dlg;

		// The id search and the put run under one lock, so two concurrent opens cannot take the
		// same id.
		synchronized(masterDialogs) {

			int dlgid = getAvailableDialogId(endpoint);
			dlg = new DialogImpl(this, dlgid, endpoint, retrans, true);
			dlg.setMessageKey(msgKey);
			DialogHashKey hashKey = new DialogHashKey(dlgid, endpoint);
			masterDialogs.put(hashKey, dlg);

			if (logger.isLoggable(Level.FINEST)) {
				StringBuffer sb = new StringBuffer();
                sb.append("DialogManager: open id=").append(dlgid);
                sb.append(" size=").append(masterDialogs.size());
				logger.finest(sb.toString());
			}
		}

		return dlg;
	}

	/**
	* Opens up a slave dialog with the specified id for the specified end-point.'
	* @param endpoint The endpoint with which to communicate
	* @param dialog_id The id of the dialog which will be used to communicate with the endpoint
	* @return An interface which can be used to communicate with the endpoint
	*/
	public Dialog openSlave(EndPoint endpoint, 
                            int dialog_id, 
                            boolean retrans, 
                            long msgKey) throws CommException {

		if(logger.isLoggable(Level.FINEST)) {
			logger.finest("DialogManager.openSlave: id: "+dialog_id);
		}

		DialogHashKey key = new DialogHashKey(dialog_id, endpoint);
		DialogImpl dlg;

        synchronized(slaveDialogs) {
	    	// A second slave with the same id and endpoint is rejected with an exception.
	    	if(slaveDialogs.containsKey(key))
				throw new CommException(CommException.DIALOG_ALREADY_EXISTS);

	    	dlg = new DialogImpl(this, dialog_id, endpoint, retrans, false);
			dlg.setMessageKey(msgKey);
			slaveDialogs.put(key, dlg);
		}

		return dlg;
    }

	/**
	* Sets the callback object which will be invoked upon arrival
	* of a request message not mapped to a slave dialog.
	*/
	public void setCallback(DialogCallback cbobj) {
		my_callback = cbobj;
	}

	/**
	* Handler invoked upon reception of a Message packet.
	* @param msginfo The Message that was received
	*/
	void receive_handler(MsgInfo msginfo) throws CommException {
		MessageBuffer buffer = msginfo.getMessageBuffer();
		int           dialog_id = buffer.getUInt16();
		int           round = buffer.getUInt8();
		int           flags = buffer.getUInt8();
		DialogHashKey key;
		DialogImpl    dlg;

		// D_MASTER set means the sender is a master, so this is a request for a local slave.
		// Otherwise it is a reply for a local master.
		if((flags & D_MASTER) != 0) { // Request message
			key = new DialogHashKey(dialog_id, msginfo.getEndPoint());
			if((flags & D_OPEN) != 0) { // If dialog open
				// Only opening requests reach the callback. Without a callback, such a request is
				// dropped unless a slave is already open.
				if (my_callback != null) {
					if(logger.isLoggable(Level.FINEST)) {
						logger.finest("DialogManager.receive_handler() : Calling callback");
					}
					my_callback.callback(dialog_id, round, flags, msginfo);
				}
			}
			// the callback may have opened the slave dialog
			dlg = (DialogImpl) slaveDialogs.get(key);
		} else { // Reply message
			if(logger.isLoggable(Level.FINEST)) {
				logger.finest("DialogManager.receive_handler: Locating dialog with id="+dialog_id);
			} 
			key = new DialogHashKey(dialog_id, msginfo.getEndPoint());
			dlg = (DialogImpl) masterDialogs.get(key);
		}

		if(dlg != null) {
			dlg.receive_handler(dialog_id, round, flags, msginfo);
		} else {
			logger.finest("DialogManager.receive_handler : Dialog not found, ignoring message");
			// A message that reaches no dialog is closed here.
			msginfo.close();
		}
	}
	
	/**
	* Removes a Dialog from the collection maintained by this DialogManager.
	* @param dialog The Dialog to be closed.
	*/
	void close(DialogImpl dialog) {
	
		if(logger.isLoggable(Level.FINEST)) {
			logger.finest("DialogManager.close: "+dialog.getDialogId());
		}
	
		DialogHashKey key = new DialogHashKey(dialog.getDialogId(), dialog.getEndPoint());
		if(dialog.isMaster()) {
			// Removing an absent key is only logged.
			if(masterDialogs.remove(key) == null)
				logger.finer("DialogManager.close: did not find master dialog");
        } else {
			if(slaveDialogs.remove(key) == null)
				logger.finer("DialogManager.close: did not find slave dialog");
		}
    }

    /**
     * Searches ids in turn after the last one handed out, wrapping from 65535 to 0; with
     * lastDialogId 65535 the first candidate is 0. The first id ever returned is 1. Throws once a
     * full cycle finds every id in use for this endpoint. The caller holds the masterDialogs lock.
     */
    private int getAvailableDialogId(EndPoint endPoint) throws CommException {

    	int nextDialogId = lastDialogId;

    	do {
			if(nextDialogId >= MAX_DIALOGID)
		    	nextDialogId = 0;
			else
		    	nextDialogId++;
	    
			DialogHashKey key = new DialogHashKey(nextDialogId, endPoint);
			if(!masterDialogs.containsKey(key)) {
		    	lastDialogId = nextDialogId;
		    	return nextDialogId;
			}
    	} while(nextDialogId != lastDialogId);
    
    	throw new CommException(CommException.DIALOG_OVERFLOW);
    }
}
