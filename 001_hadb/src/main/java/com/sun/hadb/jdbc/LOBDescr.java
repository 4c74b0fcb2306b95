/*
 * Describes a LOB column for a LOB statement: its table, the LOB column's name and index, and the
 * primary-key columns held in a KeyDescr.
 */
package com.sun.hadb.jdbc;

public class LOBDescr {
    private KeyDescr primary_keys   = null;
    private String   table_name     = null;
    private String   lob_column_name= null;
    private int      lob_column_index    = 0;

    public LOBDescr() {
    }

    /**
     * Creates the KeyDescr on first use; getKeyDescr returns null until addKey or setKeyDescr is
     * called.
     */
    public void addKey( String column, int index ) {
        if (primary_keys == null)
            primary_keys = new KeyDescr();

        primary_keys.add(column, index );
    }

    public void setKeyDescr( KeyDescr kd ) {
        primary_keys = kd;
    }

    public void setTableName(String name) {
        table_name = name;
    }

    /**
     * Sets only the name; the index keeps its previous value, which is 0 by default.
     */
    public void setLOBColumnName(String name) {
        lob_column_name= name;
    }

    public void setLOBColumn( String name, int index ) {
        this.lob_column_name = name;
        this.lob_column_index= index;
    }


    public KeyDescr getKeyDescr() {
	return primary_keys;
    }

    public String getTableName() {
	return table_name;
    }

    public String getLOBColumnName() {
	return lob_column_name;
    }

    public int getLOBColumn() {
	return lob_column_index;
    }

}
