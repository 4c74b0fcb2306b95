package com.sun.hadb.comm;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides a communication mechanism that allows an implicitly agreed upon
 * message exchange between two endpoints.  This mechanism provides request-
 * reply functionality similiar to what rpc provided.
 */

public class DialogImpl implements Dialog {
    // dialog states
    private static final int DLG_FREE       = 0;
    /**
     * Master states run 1 to 3 and slave states 16 to 18. A master cycles SEND_M to RECV_M and
     * back each round and ends in LAST_M. A slave goes from FREE to SEND_S to RECV_S and ends in
     * LAST_S.
     */
    private static final int DLG_SEND_M     = 1;
    private static final int DLG_RECV_M     = 2;
    private static final int DLG_LAST_M     = 3;
    private static final int DLG_SEND_S     = 16;
    private static final int DLG_RECV_S     = 17;
    private static final int DLG_LAST_S     = 18;
    private static final int DLG_CLOSED     = 255;

    // Logger
    private Logger logger = CommLogFactory.getCommLogger();

    // local record of state
    private int        dialog_state;
    private boolean    is_master;
    private int        my_dialog_id;
    private CInteger   outRound;
    private CInteger   inRound;
    private int        outFlags;
    private EndPoint   my_endpoint;
    private DialogManager my_manager;
    private MessageBuffer outMsg;
    /**
     * Single-slot mailbox that is also the monitor for receive, so a blocked receiver never holds
     * the dialog lock that receive_handler needs.
     */
    private MsgInfo[]  inMsg;
    private MsgChannel msgchannel;
    private long       msgkey;
    private boolean    retrans;

    /**
     * Instantiates a new Dialog object.
     * @param endpoint Endpoint with which to communicate
     * @param retrans  Whether or not retransmission is desired
     */

    public DialogImpl(DialogManager manager, int dialog_id, 
					EndPoint endpoint, 
					boolean retrans,
					boolean master) 
		    throws CommException
    {
		my_dialog_id = dialog_id;
		my_manager = manager;
		my_endpoint = endpoint;
		is_master = master;
		// first increment wraps the round counters
		outRound = new CInteger(255);
		inRound = new CInteger(255);

		// A master can send at once, and its first request carries D_OPEN. A slave stays FREE
		// until receive_handler accepts an opening request.
		if(master) {
			dialog_state = DLG_SEND_M;
			outFlags = DialogManager.D_MASTER|DialogManager.D_OPEN;
			if(logger.isLoggable(Level.FINEST)) {
			    logger.finest("DialogImpl: Creating new MASTER dialog with id="+dialog_id);
			}
	    } else {
			dialog_state = DLG_FREE;
			outFlags = 0;
			if(logger.isLoggable(Level.FINEST)) {
			    logger.finest("DialogImpl: Creating new SLAVE dialog with id="+dialog_id);
			}
	    }
	
	    // D_RETRANS goes out in every header, so the slave takes on the same retransmission
	    // setting.
	    if(retrans)
			outFlags |= DialogManager.D_RETRANS;
	
		inMsg = new MsgInfo[1];
		inMsg[0] = null;
		MsgManager man = MsgManager.getInstance();
		this.msgkey = 0;
		this.retrans = retrans;
		msgchannel = man.openChannel(endpoint);
    }

    /**
     * Return endpoint associated with this Dialog.
     * @return Endpoint with which dialog was created
     */
    public EndPoint getEndPoint() {
		return my_endpoint;
    }

    /**
     * Close this Dialog.
     */
    public void close() {
		// A second close does nothing. The dialog leaves the manager's table first, so no further
		// packets are routed to it.
		if(dialog_state != DLG_CLOSED) {
		    my_manager.close(this);
		    dialog_state = DLG_CLOSED;
		    if(msgchannel != null) {
		    	msgchannel.close();
		    	msgchannel = null;
		    }
		}
    }

    /**
     * Called during Java garbage collection process.
     */
    public void finalize() {
		close();
    }

    /**
     * Sends a message over this Dialog.
     * @param buffer Message to send
     * @param is_last Whether this is the last message on the dialog
     * @throws CommException Thrown if something goes wrong in sending the message.
     */
    public synchronized void send (MessageBuffer buffer, boolean is_last) throws CommException {
		if(is_last) {
	    	logger.finest("DialogImpl.send() : Sending last message on dialog");
	    	outFlags |= DialogManager.D_CLOSE;
		}
	
		// Only a master advances the round on each send. A slave replies with the round of the
		// request it last accepted.
		switch(dialog_state) {
			case DLG_SEND_M:
	   	    	outRound.inc();
           		break;
			case DLG_SEND_S:
			case DLG_LAST_S:
		    	break;
			default:
	    		CommException ce = new CommException(CommException.DIALOG_ILLEGAL_STATE);
	    		logger.log(Level.FINE, "DialogImpl.send1: Illegal state: "+dialog_state, ce);
	    		throw ce;
		}


		// The 4-byte header is a 16-bit dialog id, an 8-bit round and an 8-bit flags byte.
		// DialogManager.receive_handler reads it back in the same order.
		MessageChunk chunk = new MessageChunkByteArray();
		chunk.appendUInt16(my_dialog_id);
		chunk.appendUInt8((int)outRound.getValue());
		chunk.appendUInt8(outFlags);
		buffer.prepend(chunk);
		// Kept so retryMsg, or a duplicate request on the slave side, can send it again.
		outMsg = buffer;
		msgchannel.send(buffer, msgkey, 4, retrans);

		switch(dialog_state) {
	    	case DLG_SEND_M:
	       		if(!is_last) {
		   			dialog_state = DLG_RECV_M;
			    } else {
		   			dialog_state = DLG_LAST_M;
				}
                break;
	    	case DLG_SEND_S:
			    dialog_state = DLG_RECV_S;
            	break;
	    	case DLG_LAST_S:
            	break;
			default:
                logger.severe("DialogImpl.send2: Illegal state: "+dialog_state);
				break;
		}

		if(logger.isLoggable(Level.FINEST)) {
	    	logger.finest("send: new state: "+dialog_state);
		}
    } 

    /**
     * Sends a message over this Dialog.
     * @param buffer Message to send
     * @throws CommException Thrown if something goes wrong in sending the message.
     */
    public void send (MessageBuffer buffer) throws CommException {
		send(buffer, false);
    }

    /**
     * Resends a message on this Dialog. 
     * @throws CommException Thrown if something goes wrong in resending the message.
     */
    public synchronized void retryMsg() throws CommException {
		logger.finest("DialogImpl.retryMsg");
		// A manual resend is allowed only when the channel does not retransmit, and only while a
		// reply is awaited.
		if(this.retrans)
	    	throw new CommException(CommException.DIALOG_ILLEGAL_OPERATION);
	
		switch(dialog_state) {
		    case DLG_RECV_M:
	    	case DLG_LAST_M:
			    msgchannel.send(outMsg, msgkey, 4, false);
				return;
			default:
		    	throw new CommException(CommException.DIALOG_ILLEGAL_STATE);
		}
    }

    /**
     * Cancels a receive which was blocking.
     */
    public synchronized void ignoreReply() {
		switch(dialog_state) {
			case DLG_SEND_M:
			    // this is perfectly legal!
			    inMsg[0] = null;  // just in case some data is there
			    break;
			// Advancing inRound makes a late reply for the skipped round count as a duplicate. It
			// also keeps inRound in step with outRound for the next round.
			case DLG_RECV_M:
		    	// cancel receive
				dialog_state = DLG_SEND_M;
	    		inRound.inc();
	    		// clear the wait bit
	    		outFlags &= ~DialogManager.D_OPEN;
		    	break;
			default:
		    	logger.finer("DialogImpl.ignoreReply: illegal state: "+dialog_state);
	    }
    }

    /**
     * Receives a message upon this Dialog (blocking with infinite timeout).
     * @return A MsgInfo object describing the received message.
     * @throws CommException Thrown if something goes wrong receiving a message.
     */
    public MsgInfo receive () throws CommException {
		MsgInfo  tmpMsg;

		// Interrupts are swallowed, so only a delivered message ends this wait.
		synchronized (inMsg) {
	    	while( inMsg[0] == null) {
				try {
		    		inMsg.wait();
				} catch (InterruptedException ee) {
					// Ignored
				}
	    	}
	    	tmpMsg = inMsg[0];
	    	// Taking the message empties the slot. receive_handler overwrites the slot, so an
	    	// unread message is replaced by the next one.
	    	inMsg[0] = null;
		}
		return tmpMsg;
    }

    /**
     * Receive the first available message on this Dialog, blocking until a message is available
     * or timeout occurs.
     * @return  A MsgInfo object describing the received message, or null if no messages
     * became available before timeout.
     */
    public MsgInfo receive (long timeout) {
	
		synchronized (inMsg) {
	    	if( inMsg[0] == null) {

	    		// A negative timeout makes wait throw IllegalArgumentException. A timeout of 0
	    		// waits until notified.
	    		long timelimit = System.currentTimeMillis() + timeout;

	    		do {
					try {
			    		inMsg.wait(timeout);
					} catch (InterruptedException ee) {
						// Ignored
					}
	        	}  while ((inMsg[0] == null) && (System.currentTimeMillis() < timelimit));

	    		if (inMsg[0] == null) {
					logger.finer("DialogImpl.receive: TIME OUT");
		    		return null;
	    		}
				
	    		if(logger.isLoggable(Level.FINER)) {
		    	    // timelimit - timeout is the start time, e.g. a limit of 5000 with a timeout
		    	    // of 2000 gives a start of 3000.
		    	    logger.finer("DialogImpl.receive: response time: "+
					(System.currentTimeMillis() - (timelimit - timeout)));
				}
            }
	    	MsgInfo  tmpMsg = inMsg[0];
	    	inMsg[0] = null;
		    return tmpMsg;
		}
    }

    /**
     * Runs under the dialog lock. Messages that do not fit the current state and round are
     * dropped; otherwise the round is recorded and the message is handed to receive.
     */
    synchronized void receive_handler(int dialog_id, 
								int round, 
								int flags, 
								MsgInfo msginfo) {
		switch(dialog_state) {
			case DLG_FREE:
		    	// An opening request must carry round 1.
		    	if(((flags & DialogManager.D_OPEN) == 0)
					|| (round != 1)) {
				    // not a valid incoming message
					logger.severe("DialogImpl.receive_handler(freeState): not a valid message");
		    		return;
		    	}
				
		    	if((flags & DialogManager.D_CLOSE) == 0) {
		    		// more rounds will follow
		    		dialog_state = DLG_SEND_S;
				} else {
			    	dialog_state = DLG_LAST_S;
				}			   
		    	// The reply echoes D_CLOSE and D_RETRANS but never the master or open bits.
		    	outFlags = flags & ~(DialogManager.D_MASTER|DialogManager.D_OPEN);
		    	outRound.setValue(round);
		    	if((flags & DialogManager.D_RETRANS) != 0)
					retrans = true;
		    	else
					retrans = false;
				if(logger.isLoggable(Level.FINEST)) {
		    		logger.finest("receiver: new state: "+dialog_state);
				}
                break;

			case DLG_RECV_M:
		    	// new round or resent from server?
		    	if(round != inRound.nextValue()) {
					// retries might give the same or older value!
					int tmp = inRound.compareTo(round);
					if(tmp >= 0) {
			    		// not the expected round after all
			    		logger.finer("DialogImpl.receive_handler(recvStateM): duplicate");
					} else {
						if(logger.isLoggable(Level.FINEST)) {
			    			StringBuffer sb = new StringBuffer();
			    			sb.append("DialogImpl.receive_handler(recvStateM): ");
							sb.append(" out of sequence: did=").append(my_dialog_id);
							sb.append(" round=").append(round).append(", should be ");
							sb.append(inRound.nextValue());
		    				logger.finest(sb.toString());
						}
					}
					return;
	    		}
				// The reply was accepted, so the next request may be sent.
				dialog_state = DLG_SEND_M;
	    		// clear the wait bit
	    		outFlags &= ~DialogManager.D_OPEN;
                break;

			case DLG_LAST_M:		
			    // new round or resent from server?
		    	if(round != inRound.nextValue()) {
					int tmp = inRound.compareTo(round);
					// retries might give the same or older value!
					if(tmp >= 0) {
					    // not the expected round after all
			    		// just discard the packet
						logger.finer("DialogImpl.receive_handler(lastStateM): duplicate");
					} else {
						if(logger.isLoggable(Level.FINEST)) {
		    				StringBuffer sb = new StringBuffer();
		    				sb.append("DialogImpl.receive_handler(lastStateM): ");
							sb.append(" out of sequence: did=").append(my_dialog_id);
							sb.append(" round=").append(round).append(", should be ");
							sb.append(inRound.nextValue());
		    				logger.finest(sb.toString());
				    	}
				    }
					return;
		    	}
		    	// In LAST_M the reply must carry D_CLOSE. The state stays LAST_M, so no further
		    	// send is accepted.
		    	if((flags & DialogManager.D_CLOSE) == 0) {
					logger.finer("DialogImpl.receive_handler(lastStateM): missing D_CLOSE flag");
					return;
		    	}
		    	break;

			case DLG_SEND_S:
		    	// A request whose round is not newer than inRound is dropped. It is logged only
		    	// when it differs from the last accepted round.
		    	if(inRound.compareTo(round) >= 0) {
					if(round != inRound.getValue()) {
					    StringBuffer sb = new StringBuffer();
					    sb.append("DialogImpl.receive_handler(sendStateS): ");
					    sb.append(" out of sequence: did=").append(my_dialog_id);
					    sb.append(" round=").append(round).append(", should be ");
					    sb.append(inRound.nextValue());
					    logger.finer(sb.toString());
					}
		    		return;
		    	}
				
			    if((flags & DialogManager.D_CLOSE) == 0) {
					// more rounds will follow
					dialog_state = DLG_SEND_S;
		    	} else {
					dialog_state = DLG_LAST_S;
				}			   
		    	outFlags = flags & ~DialogManager.D_MASTER;
		    	outRound.setValue(round);
                break;

			case DLG_RECV_S:
		    	if(inRound.compareTo(round) >= 0) {
					// The same round as the last request means the master sent it again, so the
					// stored reply is resent unless the channel retransmits on its own.
					if(round == inRound.getValue()) {
					    if(retrans == false) {
							// resend the reply message
							if(outMsg != null) {
						    	try { msgchannel.send(outMsg, msgkey, 4, false); }
						    	catch (CommException ce) {
						    		logger.log(Level.FINE, "DialogImpl.receive_handler(recvStateS): Exception: ", ce);
								}
							}
					    }
					} else {
					    StringBuffer sb = new StringBuffer();
					    sb.append("DialogImpl.receive_handler(recvStateS): ");
					    sb.append(" out of sequence: did=").append(my_dialog_id);
					    sb.append(" round=").append(round).append(", should be ");
					    sb.append(inRound.nextValue());
					    logger.finer(sb.toString());
					}
					return;
		    	}
				
			    if((flags & DialogManager.D_CLOSE) == 0) {
					// more rounds will follow
					dialog_state = DLG_SEND_S;
		    	} else {
					dialog_state = DLG_LAST_S;
				}			   
		    	outFlags = flags & ~DialogManager.D_MASTER;
		    	outRound.setValue(round);
                break;

			case DLG_LAST_S:
			    // After the closing request nothing more is accepted.
			    if(round == inRound.getValue()) {
					// not necessarily a problem
				} else {
					logger.finer("DialogImpl.receive_handler(lastStateS): "+
							" out of sequence: did="+my_dialog_id+" round="+round+
							", should be "+inRound.nextValue());
				}
				return;

			default: // shouldn't happen
		    	logger.finer("DialogImpl.receive_handler: did: "+dialog_id+
			    			" master: "+is_master+
							" illegal state: "+dialog_state);
		    	return;
        }
	
		// Recorded before signalling, so the next packet is judged against this round.
		inRound.setValue(round);
		// signal message arrived
		synchronized (inMsg) {
		    inMsg[0] = msginfo;
		    inMsg.notify();
		}
    }
    
    public void setMessageKey(long msgkey) {
		this.msgkey = msgkey;
    }

    public boolean isMaster() {
		return is_master;
    }
    
    public int getDialogId() {
		return my_dialog_id;
    }
}
