/*
 * ORMLite row for one cached city, keyed by the Id it arrives with.
 */
package com.draletor.sql.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The cached city list; field names and types match ClientCities, which MiniAutoMapper copies.
 */
@DatabaseTable(tableName = "CitiesModel")
public class CitiesModel {
    /**
     * id = true with generatedId = false makes Id a primary key taken from the data, never
     * assigned by the database.
     */
    @DatabaseField(generatedId = false, id = true, index = true)
    public int Id;
    @DatabaseField(canBeNull = false)
    public String Name;
    @DatabaseField
    public double Latitude;
    @DatabaseField
    public double Longitude;

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public CitiesModel() {
    }
}
