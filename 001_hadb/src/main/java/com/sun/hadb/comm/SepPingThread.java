/*
 * Answers keep-alive pings on a slave dialog that the constructor opens through DialogManager,
 * running as a Runnable on its own thread. run() loops while the running flag is set: it waits for
 * a ping, tells the current SepChannel, sends a four-byte reply and closes the message.
 * stopRunning() clears the flag and the channel under the object's monitor, which run() also takes
 * when it reads them. The loop notices the stop within one wait cycle, and only then is the dialog
 * closed.
 */
package com.sun.hadb.comm;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SepPingThread implements Runnable {

    private Logger logger = CommLogFactory.getCommLogger();
    private Dialog dialog;
    private boolean running;
    private SepChannel sep;

    /**
     * Total wait per cycle, split over four receive calls of 250 each.
     */
    private static final int SEP_PING_BLOCK_TIME = 1000;

    public SepPingThread(EndPoint endPoint, int dialogId, long key,
            SepChannel sep) throws CommException {

        this.sep = sep;
        this.running = true;

        DialogManager dlgman = DialogManager.getInstance();
        this.dialog = dlgman.openSlave(endPoint, dialogId, true, key);
    }

    public void run() {
        logger.finest("SEP ping thread started");

        while (this.stillRunning()) {
            MsgInfo pingMsg = null;
            int retries = 0;
            // Up to four short receives, so a stop request is seen within about one block time
            // even with no pings.
            while (pingMsg == null && ++retries <= 4) {
                // Block for one second
                pingMsg = this.dialog.receive(SEP_PING_BLOCK_TIME / 4);
            }
            if (pingMsg != null) {
                logger.finest("SEP ping received");
                // Checked again because stopRunning may have been called while waiting; a ping
                // that arrives after a stop gets no reply.
                if (this.stillRunning() == true) {
                    SepChannel currentSep;
                    // The channel is copied under the lock because stopRunning sets it to null
                    // from another thread.
                    synchronized (this) {
                        currentSep = this.sep;
                    }
                    if (currentSep != null) {
                        currentSep.receivePing();
                    }

                    // Reply
                    try {
                        // The reply is four bytes: one command byte, one major version byte and
                        // two minor version bytes, all versions zero.
                        MessageBuffer buffer = new MessageBuffer();

                        // m_command
                        buffer.appendUInt8(SepChannel.RPC_PING_CODE);

                        // m_major_version
                        buffer.appendUInt8(0x00);

                        // m_minor_version
                        buffer.appendUInt16(0x0000);

                        this.dialog.send(buffer);
                    } catch (CommException e) {
                        // A failed reply is only logged; the loop keeps serving later pings.
                        logger.log(Level.WARNING,
                                "Exception while sending SEP ping reply", e);
                    }
                }
                // The ping message is closed whether or not a reply was sent.
                pingMsg.close();
            }
        }
        this.dialog.close();
        this.dialog = null;

        logger.finest("SEP ping thread stopped");
    }

    public synchronized void stopRunning() {
        logger.finest("SEP ping thread received close signal");

        this.running = false;
        this.sep = null;
    }

    public synchronized boolean stillRunning() {
        return this.running;
    }
}
