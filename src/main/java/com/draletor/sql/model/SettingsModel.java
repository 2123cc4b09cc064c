/*
 * Key-value setting row with Name as the indexed primary key and Value allowed to be null. The
 * empty constructor lets ORMLite build instances when it reads rows.
 */
package com.draletor.sql.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SettingsModel")
public class SettingsModel {
    @DatabaseField(canBeNull = false, id = true, index = true)
    public String Name;
    @DatabaseField(canBeNull = true)
    public String Value;

    public SettingsModel() {
    }

    public SettingsModel(String name, String value) {
        Name = name;
        Value = value;
    }
}
