package com.sun.hadb.jdbc;

/**
 * Describes the configuration of a column of data.
 *
 * The column name is simply used to track the column, while the
 * type name defines the kind of data the column represents, e.g.,
 * "chr(5)", "varchar(10)", and so on.
 *
 **/

public class ColumnDescr  {
    /**
     * Every constructor calls init first, so any field it does not set starts as 0 or null.
     */
    public ColumnDescr () {
        init();
    }

    public ColumnDescr (String name) {
        init();
        setName(name);
    }

    public ColumnDescr (String name, String datatype) {
        init();
        setName(name);
        setDataType(datatype);
    }
    public ColumnDescr (String name, String datatype, int jdbctype) {
        init();
        setName(name);
        setDataType(datatype);
        setJDBCType(jdbctype);
    }
    public String getName () {
        return name;
    }
    public void setName (String name) {
        this.name = name;
        return;
    }
    public String getDataType () {
        return datatype;
    }

    /**
     * Set the actual datatype for this parameter column.
     *
     * @param datatype HADB datatype name, such as chr(3)
     */
    public void setDataType (String datatype) {
        this.datatype = datatype;
        return;
    }
    /**
     * Returns 0 unless setJDBCType or the three-argument constructor set it.
     */
    public int getJDBCType () {
        return jdbctype;
    }
    public void setJDBCType (int type) {
        jdbctype = type;
        return;
    }

    private void init() {
        jdbctype = 0;
        name = null;
        datatype = null;
    }

    //
    // MEMBER VARIABLES
    //

    private int jdbctype;
    private String name;
    private String datatype;
}
