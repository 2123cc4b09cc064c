/*
 * Area record decoded from one-letter JSON keys; the boxed ParentId stays null when absent, and
 * lists display Name.
 */
package com.draletor.service.model;

import com.google.gson.annotations.SerializedName;

public class AreaModel {

	@SerializedName("I")
	public int Id;

	@SerializedName("N")
	public String Name;

	@SerializedName("P")
	public Integer ParentId;

	@Override
	public String toString() {
		return Name;
	}

}
