package com.draletor.service.model;

/**
 * One driver's reported position, identified by a TaxisId string.
 */
public class DriverLocationModel {

	public String TaxisId;
	public double Latitude;
	public double Longitude;

}
