package com.sun.hadb.comm;

import java.util.Vector;

public class RPCGetServerInfoArray implements RPCProcedure {
    private long itemCount; // count item  
    private String[] items; // values indexed by their key


      /**
       *@return the procedure number
       */
    public int getProcedureNumber() {
        return RPCProcedure.RPC_QGSIIA;
    }

    public void write(MessageBuffer buffer) {
		RPCChannel.appendInt32(buffer, 0);
    }


    public void read(MessageBuffer buffer) {
        int maxkeyval = 0;
		Vector keyvalvec = new Vector(); //vector for storing key-value pairs 
		itemCount = RPCChannel.getInt32(buffer);
        //value is a variable length string, so we declare as a default
        //RPCVarChar, and don't set the maxLen or the buffer
        RPCVarChar value = new RPCVarChar();
        for ( long i = (long) 0; i < itemCount; i ++) {
            long key = RPCChannel.getInt32(buffer);
            value.read(buffer);
            if (key < 0 || key >= Integer.MAX_VALUE) {
                // key cannot be used as an array index
                continue;
            }
            InfoItem ii = new InfoItem();
            ii.key = (int) key;
            ii.value = value.getValue();
            keyvalvec.add(ii);
            if( ii.key > maxkeyval )
              maxkeyval = ii.key;
        }
        // Create an array large enough for maximum key
        items = new String[maxkeyval+1];
        for(int i=0; i<keyvalvec.size(); i++) {
            InfoItem ii = (InfoItem) keyvalvec.elementAt(i);
            items[ii.key] = ii.value;
        }
        keyvalvec = null;

        buffer.close();
    }

    /**
     *get method for 'itemCount'
     *@return item count by the number of items returned
     */
    public int getItemCount() { 
		return (int) itemCount;
	}

    /**
     *get method for 'items'
     *@return item : each element in this array holds the value of respective item(key)
     */

	public String[] getItems() {
		return items;
	}
    
	class InfoItem {
		public int key;
		public String value;
	}
}
