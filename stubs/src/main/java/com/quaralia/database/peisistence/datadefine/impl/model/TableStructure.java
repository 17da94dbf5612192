package com.quaralia.database.peisistence.datadefine.impl.model;

/**
 * Stand-in for the framework's column model handed to a dialect's DDL: the column name, the
 * framework's datatype code (see Database.registerType), the length and the decimal places.
 */
public class TableStructure
{
    private final String fieldname;

    private final int datatype;

    private final int fieldlength;

    private final Integer accuracy;

    public TableStructure(String fieldname, int datatype, int fieldlength, Integer accuracy) {
        this.fieldname = fieldname;
        this.datatype = datatype;
        this.fieldlength = fieldlength;
        this.accuracy = accuracy;
    }

    public String getFieldname() {
        return fieldname;
    }

    public int getDatatype() {
        return datatype;
    }

    public int getFieldlength() {
        return fieldlength;
    }

    public Integer getAccuracy() {
        return accuracy;
    }
}
