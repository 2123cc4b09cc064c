/*
 * ORMLite entity for one past order, stored in the OrderInfoModel table. It holds the city, the
 * start and destination address parts, two coordinate pairs, a note, the rated, closed and
 * favorite flags, and the order id. The creation date and the favorite flag are declared not null.
 */
package com.draletor.sql.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "OrderInfoModel")
public class HistoryModel {
	@DatabaseField(generatedId = true, columnName = ID_NAME)
	public int HistoryId;
	@DatabaseField(canBeNull = false, columnName = DATE_CREATE_NAME)
	public Date DateCreate;
	@DatabaseField
    public String City;
	@DatabaseField(canBeNull = true)
    public String DriverUid;
	@DatabaseField(columnName = ORDER_ID_NAME)
    public int OrderId;
	@DatabaseField
    public String Area;
	@DatabaseField
    public String AddressFrom;
	@DatabaseField(canBeNull = true)
    public String AddressTo;
	@DatabaseField
    public String BuildingFrom;
	@DatabaseField(canBeNull = true)
    public String BuildingTo;
	@DatabaseField
    public String PorchFrom;
	@DatabaseField(canBeNull = true)
    public String PorchTo;
	@DatabaseField
    public double Latitude;
	@DatabaseField
    public double Longitude;
	@DatabaseField(canBeNull = true)
    public String Note;
	@DatabaseField
    public double LatitudeTo;
	@DatabaseField
    public double LongitudeTo;
	@DatabaseField
    public boolean Rate;
    @DatabaseField
    public boolean Closed;
    @DatabaseField(canBeNull = true)
    public String CityTo;
    @DatabaseField(canBeNull = false, columnName = FAVORITE_NAME)
    public boolean Favorite;

    /**
     * Column names for the four fields that set an explicit columnName above; queries and ordering
     * can refer to those columns through these constants.
     */
    public static final String ID_NAME = "HistoryId";
    public static final String ORDER_ID_NAME = "OrderId";
    public static final String DATE_CREATE_NAME = "DateCreate";
    public static final String FAVORITE_NAME = "Favorite";
}
