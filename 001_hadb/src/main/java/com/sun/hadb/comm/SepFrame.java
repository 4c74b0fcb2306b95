/*
 * Wraps one SEP frame, the header that leads each SEP message: a one-byte com code, a one-byte
 * message type, a two-byte options word and, when the options ask for it, a variable header
 * carrying a server list or option records. A frame is made either from a received message, which
 * dissect splits into header fields and a remaining body, or from a com code and type for sending.
 * The send method prepends the header to the body and hands the result to a dialog.
 */
package com.sun.hadb.comm;

import java.net.InetAddress;

class SepFrame {
    private EndPoint endpoint;
    private long message_key;
    private int comcode;
    private int type;
    private int options;
    private byte[] optarr;
    private EndPoint[] server_list;
    /**
     * For received frames this is the buffer left after the header has been read; for outgoing
     * frames it is the payload the header is prepended to.
     */
    private MessageBuffer body;

    public SepFrame(MsgInfo buffer) {
	dissect(buffer);
    }

    public SepFrame(Dialog dialog) throws CommException {
	dissect(dialog.receive());
    }

    public SepFrame(int comcode, int type, MessageBuffer body) {
	this.comcode = comcode;
	this.type = type;
	this.body = body;
	server_list = null;
	optarr = null;
    }

    /**
     * Clearing the field makes a second close do nothing.
     */
    public void close() {
	if (body != null) {
	    body.close();
	    body = null;
	}
    }

    public void setComCode(int comcode) {
	this.comcode = comcode;
    }
    
    public int getComCode()
    {
	return comcode;
    }

    public void setType( int type)
    {
	this.type = type;
    }
    public int getType()
    {
	return type;
    }
    public EndPoint[] getServerList()
    {
	return server_list;
    }
    public byte[] getOptions()
    {
	return optarr;
    }
    public void setServerList(EndPoint[] endpoints)
    {
	server_list = endpoints;
    }
    public void setOptions(byte[] opts)
    {
	optarr = opts;
    }
    public void setBody(MessageBuffer buffer)
    {
	body = buffer;
    }
    public MessageBuffer getBody()
    {
	return body;
    }

    // Get message key value when present
    public long getMessageKey()
    {
	return message_key;
    }

    public void send(Dialog dialog) throws CommException {
      send(dialog, false);
    }

    /**
     * The options word is 0 with no extras, OPT_VAR_HEADER plus OPT_SERVER_LIST when a server list
     * is set (the list wins over optarr), or OPT_VAR_HEADER alone with an empty record.
     */
    public void send(Dialog dialog, boolean is_last) throws CommException
    {
	MessageChunk chunk = new MessageChunkByteArray();
	chunk.appendUInt8(comcode);
	chunk.appendUInt8(type);
	if (server_list == null && optarr == null)
	    {
		chunk.appendUInt16(0);
	    }
	else if (server_list != null)
	    {
		chunk.appendUInt16(SepChannel.OPT_VAR_HEADER | SepChannel.OPT_SERVER_LIST);
		// The length counts itself (2 bytes) plus 2 tag bytes and the address bytes for each
		// endpoint, so one IPv4 endpoint gives 2 + 2 + 4 = 8.
		int addchars = 0;
		int terminator = 0;
		int addrsize = 2;
		int endpointcount = server_list.length;
		for (int i = 0; i < endpointcount; i++)
		    {
			InetAddress inet = server_list[i].getAddress();
			byte[] barr = inet.getAddress();
			addrsize++;
			addrsize++;
			addrsize = addrsize + barr.length;
		    }
		chunk.appendUInt16(addrsize);
		for (int i = 0; i < endpointcount; i++)
		    {
			InetAddress remote = server_list[i].getAddress();
			byte[] barr = remote.getAddress();
        		// Each entry is tagged MSG_ADDR_IPV4 with a zero second byte, whatever the address
        		// length.
        		chunk.appendUInt8(SepChannel.MSG_ADDR_IPV4);
        		chunk.appendUInt8(addchars);
			for(int j = 0; j < barr.length; j++) 
			   {
      				chunk.appendUInt8(barr[j]);
			   }
      		    }
		chunk.appendUInt16(terminator);
    	    } 
	else
    	    {
		chunk.appendUInt16(SepChannel.OPT_VAR_HEADER);
		chunk.appendUInt16(0);
	    }
	if (body == null)
    	   body = new MessageBuffer();
	// The dialog now owns the buffer; clearing the field means a later send on this frame starts
	// from a new empty body.
	body.prepend(chunk);
	dialog.send(body, is_last);
	body = null;
    }
    
    private void dissect(MsgInfo frame)
    {
	MessageBuffer buffer = frame.getMessageBuffer();
	endpoint = frame.getEndPoint();
	message_key = frame.getMessageKey();
	comcode = buffer.getUInt8();
	type = buffer.getUInt8();
	options = buffer.getUInt16();
	// The body shares the buffer, so reading the variable header below also drops it from the
	// body.
	body = buffer;
	if ((options & SepChannel.OPT_VAR_HEADER) != 0)
	    {
		if ((options & SepChannel.OPT_SERVER_LIST) != 0)
		    {
			server_list = decodeServerList(buffer);
        		optarr = null;
		    }
		else
		    {
			optarr = decodeOptArr(buffer);
			server_list = null;
		    }
	    }
	else
	    {
		optarr = null;
		server_list = null;
	    }
    }

    // The server list can contain multiple addresses, but only the
    // first one is to be used by SEP 

    private EndPoint[] decodeServerList(MessageBuffer buffer)
    {
	int len;
	
	// Only the first entry is read: two tag bytes, four octets and a two-byte port. The result is
	// null when the buffer is empty or the length word is zero.
	if (buffer.size() > 0 && (len = buffer.getUInt16()) > 0)
	    {
		buffer.getUInt8();
		buffer.getUInt8();
		int a = buffer.getUInt8();
		int b = buffer.getUInt8();
		int c = buffer.getUInt8();
		int d = buffer.getUInt8();
		int port = buffer.getUInt16();
		String addr = "" + a + '.' + b + '.' + c + '.' + d;
		EndPoint[] arr = new EndPoint[1];
		arr[0] = new EndPoint(addr, port);
		return arr;
	    }
	return null;
    }
    
    private byte[] decodeOptArr(MessageBuffer buffer)
    {
	int len ;
	// Each record starts with a length that counts its own two bytes, so a length of 6 skips 4
	// more bytes; a zero length ends the records. Nothing is kept, and the method always returns
	// null.
	while ((len = buffer.getUInt16()) > 0)
	    {
		for (int i = 2; i < len; i++)
		    {
			buffer.getUInt8();
		    }
	    }
	return null;
    }
    
    public String toString()
    {
	return "Comcode="+comcode +", type="+type +", options="+options;
    }
};
