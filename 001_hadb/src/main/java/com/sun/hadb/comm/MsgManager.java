/*
 * Runs the datagram transport. One process-wide instance owns a single UDP channel, a receiver
 * thread that reads packets, and a retransmission thread that drives periodic retransmission and
 * cleanup. Each message channel is registered twice, once by connection id and once by remote
 * endpoint. Incoming packets are routed by the id in current-version headers and by sender address
 * otherwise. openChannel creates and registers channels, send writes a finished buffer to the
 * socket, and garbageCollect drops channels that report themselves ready; the send and receive
 * counters feed the statistics getters.
 */
package com.sun.hadb.comm;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.DatagramChannel;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.logging.Level;

public class MsgManager {

    /* max udp packet size */
    static final int CLU_UDP_MSGSIZE = 32768;

    /* size of udp recieve buffer */
    static final int RCV_SNDBUF_SIZE = 65536;   // 64K

    Thread retrThread = null;
    Thread recThread = null;

    private MsgManager() {
	logger = CommLogFactory.getCommLogger();
        connection_table = new java.util.Hashtable();
        endpoint_table = new Hashtable();
	// Connection ids are drawn from this counter. It is seeded from the clock reduced modulo
	// 4294967295, so the starting id depends on when the manager starts.
	lastConnectionId = new CInteger(4294967295L);
	long connid = System.currentTimeMillis() % 4294967295L;
	lastConnectionId.setValue(connid);

	validateChannel();

        logger.finest("Starting MSG receive thread");
	receiver = new MsgReceiver(this);
	recThread = new Thread(receiver, "MSG RECV");
	// Both threads are daemons, so they do not keep the JVM alive once the other threads end.
	recThread.setDaemon(true);
	recThread.start();

        logger.finest("Starting MSG retransmission thread");
        retransmitter = new MsgRetransmitter(this);
        retrThread = new Thread(retransmitter, "MSG RETRANS");
	retrThread.setDaemon(true);
	retrThread.start();
    }

    // Reopen the channel if it is missing or closed.
    private synchronized void validateChannel() {
	// Returns at once while the channel is open. The channel is reopened only after it has been
	// closed, for example by the interrupt handling in receive_handler.
	if (channel != null
	&& channel.isOpen() == true) {
	    return;
	}

        try {
            // Endpoint lookups are cleared before a new socket is opened, so later packets or
            // openChannel calls for those endpoints create fresh channels. connection_table is
            // left as it is.
            endpoint_table.clear();

            logger.fine("Opening a DatagramChannel.");

            channel = DatagramChannel.open();
        } catch (IOException e) {
            RuntimeException re = new RuntimeException("[Clustra JDBC Driver] Could not create UDP channel ");
            re.initCause(e);
            throw re;
        }

        try {
            // Set/reset recive buffer size
            int rcvbuf_old = channel.socket().getReceiveBufferSize();
            int sndbuf_old = channel.socket().getSendBufferSize();

            // The operating system may grant a size other than the 64K requested, which is why the
            // values are read back and logged.
            channel.socket().setReceiveBufferSize(RCV_SNDBUF_SIZE);
            channel.socket().setSendBufferSize(RCV_SNDBUF_SIZE);

            int rcvbuf_new = channel.socket().getReceiveBufferSize();
            int sndbuf_new = channel.socket().getSendBufferSize();

            logger.finest("Adjusting SO_RCVBUF: " + rcvbuf_old + " -> " + rcvbuf_new);
            logger.finest("Adjusting SO_SNDBUF: " + sndbuf_old + " -> " + sndbuf_new);
        } catch (SocketException e) {
            RuntimeException re = new RuntimeException("[Clustra JDBC Driver] Could not create socket");
            re.initCause(e);
            logger.log(Level.FINE, "Socket creation failed", re);
            throw re;
        }
    }

    public static synchronized MsgManager getInstance() {
        if (this_instance == null) {
            this_instance = new MsgManager();
        }
        return this_instance;
    }

    /**
     * Both flags are set before the channel closes. When the pending receive then fails, the
     * receiver loop sees its flag and stops, and does not reopen the channel through
     * validateChannel.
     */
    public void close() {
    	retransmitter.close();
        receiver.close();
        try {
            channel.close();
        } catch (IOException e) {
            logger.log(Level.FINE, "IOException - closing channel", e);
        }
    }

    public void acceptConnections() {
        accept_connect = true;
    }

    void send(EndPoint endpoint, MessageBuffer buffer)
            throws CommException {
        // The pooled buffer is filled from the message and flipped, so send reads from its start
        // up to the copied length. The finally block returns it to the pool in every case.
        ByteBuffer sendBuffer = MsgBufferPool.getInstance().getMsgBuffer();
        buffer.getBufferNIODirect(sendBuffer);
        sendBuffer.flip();
        if (logger.isLoggable(Level.FINEST)) {
            PacketDump.dumpPacket(
                    sendBuffer,
                    endpoint,
                    2);
        }

        InetSocketAddress addr =
                new InetSocketAddress(endpoint.getAddress(),
                                      endpoint.getPort());

        try {
            int byteSent = channel.send(sendBuffer, addr);
            // These counters are shared with the statistics getters, so they are updated under
            // statsLock.
            synchronized (statsLock) {
                packetSent++;
                dataSent += byteSent;
            }
        } catch (ClosedByInterruptException ce) {
            CommException cc = new CommException(CommException.OP_INTERRUPT);
            cc.initCause(ce);
            throw cc;
        } catch (IOException ie) {
            logger.log(java.util.logging.Level.FINE,
                       "DatagramChannel.send() returned exception",
                       ie);
            // Just return
        } finally {
            MsgBufferPool.getInstance().returnMsgBuffer(sendBuffer);
        }
    }

    /**
     * Returns the channel already registered for the endpoint, or creates one under a fresh
     * connection id. open is called in either case.
     */
    public synchronized MsgChannel openChannel(EndPoint endpoint)
            throws CommException {
        MsgChannelImpl channel = (MsgChannelImpl)
                endpoint_table.get(endpoint);

        if (channel == null) {
	    long cid = MsgHeader.VOID_CONNECTIONID;

	    // Advances the counter until it yields a non-zero id, since 0 marks no connection. The
	    // loop starts from the void id, so the body runs at least once.
	    for (cid = MsgHeader.VOID_CONNECTIONID;
		    cid == MsgHeader.VOID_CONNECTIONID;
		    cid = lastConnectionId.getValue()) {
		    lastConnectionId.inc();
	    }

            channel = new MsgChannelImpl(this, cid, endpoint);

	    Long cidObj = new Long(cid);

	    // The channel must go into both tables: current-version packets are matched by id, while
	    // previous-version packets and garbageCollect use the endpoint.
	    connection_table.put(cidObj, channel);
	    endpoint_table.put(endpoint, channel);

            if (logger.isLoggable(Level.FINEST)) {
                logger.finest("MsgManager: open channel: " + endpoint.toString() + " cid: " + cid);
            }
        }
        channel.open();
        return channel;
    }

    void receive_handler() {

	// Each call receives at most one datagram into a pooled buffer, and whichever object ends up
	// owning that buffer must release it.
	ByteBuffer recvBuffer = MsgBufferPool.getInstance().getMsgBuffer();
	try {
	    recvBuffer.clear();

	    // Reopens the channel if an earlier interrupt closed it.
	    validateChannel();

	    // Blocks until a datagram arrives, because the channel is left in its default blocking
	    // mode. The sender's address becomes the endpoint.
	    InetSocketAddress sa =
		(InetSocketAddress) channel.receive(recvBuffer);

	    // An empty datagram leaves the position at 0 and is only logged.
	    if (recvBuffer.position() > 0) {
		EndPoint endpoint =
		    new EndPoint(sa.getAddress(), sa.getPort());

		packetRecv += 1;
		dataRecv += recvBuffer.position();

		recvBuffer.flip();

		if (logger.isLoggable(Level.FINEST)) {
		    PacketDump.dumpPacket(
			recvBuffer,
			endpoint,
			1);
		}

		MessageBuffer msgBuffer = new MessageBuffer();
		MessageChunk chunk = new MessageChunkByteBuffer(recvBuffer);
		msgBuffer.append(chunk);

		int version = chunk.getUInt8(0);
		int msgLength = recvBuffer.limit();
		// The receive buffer is now owned by the message buffer
		recvBuffer = null;

		// Packets are dropped unless their version byte is the previous or current one. A
		// current-version packet also needs 23 + 4 = 27 bytes so the connection id at offset 23
		// can be read, so a 26-byte packet is dropped. Previous-version packets get no length
		// check here.
		if (version != MsgHeader.MSGVERSION_PREV
		    && version != MsgHeader.MSGVERSION_CURR) {
		    // Messages with an unknown version should just be dropped
		    logger.fine("MsgManager.receive_handler: illegal message version: "
				+ version);
		} else if (version == MsgHeader.MSGVERSION_CURR
			   && msgLength < MsgHeader.MSG_HEADER_SIZE + 4) {
		    logger.fine("MsgManager.receive_handler: message too short: "
				+ msgLength);
		} else {
		    long cid = MsgHeader.VOID_CONNECTIONID;

		    // Only current-version headers carry a connection id. Previous-version packets keep
		    // the void id and are matched by sender address.
		    if (version == MsgHeader.MSGVERSION_CURR) {
			cid = chunk.getUInt32(MsgHeader.MSG_HEADER_SIZE);
		    }

		    MsgChannelImpl msgchannel = null;

		    if (cid != MsgHeader.VOID_CONNECTIONID) {
			msgchannel = (MsgChannelImpl)
			    connection_table.get(new Long(cid));
		    } else {
			msgchannel = (MsgChannelImpl)
			    endpoint_table.get(endpoint);
		    }

		    try {
			// Unknown senders get a channel only after acceptConnections has been called.
			// openChannel looks the endpoint up again and assigns a new local id, not the id the
			// packet carried.
			if (msgchannel == null && accept_connect == true) {
			    msgchannel = (MsgChannelImpl) openChannel(endpoint);
			    logger.finest(
				"MsgManager.receive_handler: " +
				"opened MsgChannel for incomming message: "
				+ endpoint.toString());
			}
		    } catch (CommException e) {
			logger.log(Level.FINE, "Failed to create message "
				   + "channel to " + endpoint.toString(), e);
		    }

		    // Once delivered, the message buffer belongs to the channel. Both references are
		    // cleared so it is neither closed nor returned to the pool here.
		    if (msgchannel != null) {
			msgchannel.receive_handler(msgBuffer);
			msgBuffer = null;
			recvBuffer = null;
		    } else {
			if (logger.isLoggable(Level.FINER)) {
			    logger.finer("MsgManager.receive_handler: Did not find channel: " +
					 endpoint.toString() + " CID: " + cid);
			}
		    }
		}

		// Dropped or undeliverable messages are closed here. The receive buffer was handed to
		// them, so it is not returned to the pool separately.
		if (msgBuffer != null) {
		    msgBuffer.close();
		}
	    } else {
		logger.fine("Packet was empty");
	    }

	    if (recvBuffer != null) {
		MsgBufferPool.getInstance().returnMsgBuffer(recvBuffer);
		recvBuffer = null;
	    }
	} catch (ClosedByInterruptException cbie) {
	    // Clearing the interrupt status keeps the next blocking receive from failing at once. The
	    // channel is closed so that validateChannel opens a new one on the next call.
	    logger.log(Level.INFO, "ClosedByInterruptException - reconnect channel", cbie);
	    Thread.currentThread();
	    Thread.interrupted(); // clear interrupted status
            channel.socket().close();
	    try {
		channel.close();
	    } catch (IOException ex) {
		logger.log(Level.INFO, "IOException - closing channel", ex);
	    }
	} catch (IOException e) {
	    logger.log(Level.FINE, "IOException??", e);
	} finally {
	    if (recvBuffer != null) {
		MsgBufferPool.getInstance().returnMsgBuffer(recvBuffer);
	    }
	}
    }

    void retransmit(long elapsed) {

        // Holds the Hashtable's own monitor, so its synchronized put and remove calls wait until
        // the enumeration ends.
        synchronized (endpoint_table) {

            Enumeration e = endpoint_table.elements();

            while (e.hasMoreElements()) {

                MsgChannelImpl channel =
                        (MsgChannelImpl) e.nextElement();

                try {
                    channel.retransmit(elapsed);
                } catch (Exception ex) {
                    // If an exception is rasied, disable retransmission for this
                    // channel.

                    logger.log(Level.FINE, "retransmit on " + channel +
                               " caused an exception. ", ex);
                    // Only the failing channel stops retransmitting, and the loop goes on with the
                    // others.
                    channel.disableRetransmit();
                }
            }
        }
    }

    void garbageCollect() {
        logger.finest("MsgManager.garbageCollect");
        LinkedList gcList = new LinkedList();

        // Find channels that are ready for garbage collection

        synchronized (endpoint_table) {

            // Candidates are only gathered while the table is locked and are removed afterwards,
            // so the enumeration never sees the table change. Removing a channel from both tables
            // makes a later packet or openChannel for that endpoint build a new channel.
            Enumeration e = endpoint_table.elements();

            while (e.hasMoreElements()) {

                MsgChannelImpl channel =
                        (MsgChannelImpl) e.nextElement();

                if (channel.readyForGC()) {

                    gcList.add(channel);
                }
            }
        }
        while (! gcList.isEmpty()) {

            MsgChannelImpl channel = (MsgChannelImpl) gcList.getFirst();
            gcList.removeFirst();

            // Remove from endpoint table.
            endpoint_table.remove(channel.getEndPoint());

            // Remove from connection table.
            connection_table.remove(new Long(channel.getConnectionId()));
        }
    }

    /**
     * Counts channels by their endpoint registrations.
     */
    public int openMsgChannels() {
        return endpoint_table.size();
    }

    public long messagesSent() {
        return packetSent;
    }

    public long dataSent() {
        return dataSent;
    }

    public long messagesReceived() {
        return packetRecv;
    }

    public long dataReceived() {
        return dataRecv;
    }

    /**
     * Created during class initialization, which starts both threads as soon as the class is
     * initialized.
     */
    private static MsgManager this_instance = new MsgManager();

    private Hashtable endpoint_table = null;
    private java.util.Hashtable connection_table = null;
    private DatagramChannel channel = null;
    private MsgReceiver receiver;
    private MsgRetransmitter retransmitter;
    private java.util.logging.Logger logger;
    /**
     * Until acceptConnections sets this, packets from unknown peers are dropped.
     */
    private boolean accept_connect = false;
    private CInteger lastConnectionId;

    private final Object statsLock = new Object();
    private long packetSent = 0;
    private long dataSent = 0;
    private long packetRecv = 0;
    private long dataRecv = 0;
}
