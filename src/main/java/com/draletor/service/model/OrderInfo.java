/*
 * Serializable order description for a start point and a destination: boxed coordinates that may
 * be null, plus city, address, building and porch text for each end, and a free note.
 */
package com.draletor.service.model;

import java.io.Serializable;

public class OrderInfo implements Serializable {
	private static final long serialVersionUID = -5605373600597582498L;
	public int Id;

	public Double Latitude;
	public Double Longitude;

	public Double LatitudeTo;
	public Double LongitudeTo;

	public String Area;
	public String City;
	public String CityTo;
	public String AddressFrom;
	public String AddressTo;

	public String BuildingFrom;
	public String BuildingTo;

	public String PorchFrom;
	public String PorchTo;

	public String Note;

}
