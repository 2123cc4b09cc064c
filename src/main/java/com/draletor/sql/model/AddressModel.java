/*
 * ORMLite table of addresses. Id is generated on insert, building and street are required, and
 * porch may be null. The string constants hold those column names for use in queries.
 */
package com.draletor.sql.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "AddressModel")
public class AddressModel {
    @DatabaseField(generatedId = true)
    public int Id;
    @DatabaseField(canBeNull = false)
    public String Building;
    @DatabaseField(canBeNull = false)
    public String Street;
    @DatabaseField(canBeNull = true)
    public String Porch;

    public static final String BUILDING = "Building";
    public static final String STREET = "Street";
    public static final String PORCH = "Porch";

}
