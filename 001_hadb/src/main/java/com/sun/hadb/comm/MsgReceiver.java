/*
 * Runs on the receive thread and calls the manager's receive_handler in a loop until closed,
 * handling one datagram per pass. close only sets the flag, which is checked between passes, so a
 * pass blocked in a receive finishes first.
 */
package com.sun.hadb.comm;

import java.util.logging.Level;

class MsgReceiver implements Runnable {
    java.util.logging.Logger logger = CommLogFactory.getCommLogger();

    public MsgReceiver(MsgManager manager) {

	my_manager = manager;
	setClosed(false);
    }
  
    public void run() {
	logger.finest("MsgReceiver.run() : Listener thread started");
	while(! isClosed()) {
	    try {
		my_manager.receive_handler();
        } catch (OutOfMemoryError e) {
            logger.log(Level.SEVERE, "OUT OF MEMORY", e);
            try {
                Thread.sleep(100);
            } catch (Exception ie) {
                     // ignore
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "FATAL ERROR", ex);
            return;
        }
	}
	logger.finest("MsgReceiver.run() : Listener thread stopped");
    }

    public void close() {
	setClosed(true);
    }

    /**
     * Both accessors are synchronized so that a close from another thread becomes visible to the
     * loop.
     */
    private synchronized boolean isClosed() {
	return close_flag;
    }

    private synchronized void setClosed(boolean yes) {
	close_flag = yes;
    }

  private MsgManager my_manager = null;
  private boolean close_flag = false;
};
