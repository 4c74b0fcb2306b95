/*
 * Holds an ordered list of key columns as two parallel vectors, one of names and one of positions.
 * add appends to both, so index i in each vector describes the same column.
 */
package com.sun.hadb.jdbc;

import java.util.Vector;

public class KeyDescr {
    private Vector namevec;
    private Vector posvec;

    public KeyDescr() {
	init();
    }

    public KeyDescr(String column_name, int position) {
	init();
	add( column_name, position );
    }

    public void add( String column_name, int position ) {
	namevec.add( column_name );
	posvec.add( new Integer( position ));
    }

    public int size() {
	return namevec.size();
    }

    /**
     * An index outside 0 to size()-1 makes Vector.elementAt throw.
     */
    public String getColumnName( int index ) {
	return (String)namevec.elementAt(index);
    }

    public int getColumnPos( int index ) {
	Integer i = (Integer)posvec.elementAt(index);
	return i.intValue();
    }

    private void init() {
	namevec = new Vector();
	posvec  = new Vector();
    }


}
