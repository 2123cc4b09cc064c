package com.draletor.service.model;

import com.google.gson.annotations.SerializedName;

/**
 * Country record read from short JSON keys, including a locale string; lists show it by Name.
 */
public class CountryModel {

	@SerializedName("I")
	public int Id;

	@SerializedName("N")
	public String Name;

	@SerializedName("P")
	public Integer ParentId;

	@SerializedName("L")
	public String Locale;

	@Override
	public String toString() {
		return Name;
	}

}
