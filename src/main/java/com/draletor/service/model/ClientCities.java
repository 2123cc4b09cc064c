/*
 * Plain city record with double coordinates, shown in lists by its name.
 */
package com.draletor.service.model;

public class ClientCities {
	public int Id;
	public String Name;
	public double Latitude;
	public double Longitude;

	@Override
	public String toString() {
		return Name;
	}

}
