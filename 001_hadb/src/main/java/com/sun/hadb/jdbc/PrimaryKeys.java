/*
 * Holds a key column's name, a type name and a JDBC type code, each of which can be replaced after
 * construction; no value is checked.
 */
package com.sun.hadb.jdbc;

public class PrimaryKeys {
    private String keyname;
    private String keytype;
    /**
     * Numeric type code, kept apart from the textual type name.
     */
    private int jdbctype;

    public PrimaryKeys(String name,
		String type, int jdbctype) {
         keyname = name;
         keytype = type;
	this.jdbctype = jdbctype;
    }

    public void setName(String name) {
        keyname = name;
    }

    public String getName() {
        return keyname;
    }

    public void setType(String type) {
        keytype = type;
    }
    public String getType() {
        return keytype;
    }
    public void setJDBCType(int type) {
        jdbctype = type;
    }

    public int getJDBCType() {
        return jdbctype;
    }

}
