/*
 * City record read from short JSON keys with float coordinates; toString returns Name so lists can
 * show it directly.
 */
package com.draletor.service.model;

import com.google.gson.annotations.SerializedName;

public class CityModel {

	@SerializedName("I")
	public int Id;

	@SerializedName("N")
	public String Name;

	@SerializedName("P")
	public Integer ParentId;

	@SerializedName("LN")
	public float Longitude;

	@SerializedName("LT")
	public float Latitude;

	@Override
	public String toString() {
		return Name;
	}

}
