/*
 * ORMLite row for a street in a city. Id is the primary key, is not generated, and must be set by
 * the caller before insert.
 */
package com.draletor.sql.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "StreetModel")
public class StreetModel {
    @DatabaseField(generatedId = false, id = true, index = true)
    public int Id;
    @DatabaseField(canBeNull = false)
    public String City;
    @DatabaseField(canBeNull = false)
    public String Name;
    
    public StreetModel() {
    }
}
