/*
 * A point in degrees, with the geocoding API's JSON field names.
 */
package com.draletor.web.google.map.model;

import java.io.Serializable;

/**
 * A point as the geocoding API writes it: {"lat": ..., "lng": ...}.
 */
public class Location implements Serializable {
	private static final long serialVersionUID = 1L;

	public double lat;
	public double lng;

	public Location() {
	}

	public Location(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public double getLatitude() {
		return lat;
	}

	public double getLongitude() {
		return lng;
	}

	/**
	 * The "lat,lng" form of the latlng query parameter.
	 */
	@Override
	public String toString() {
		// Uses Java's own double formatting, so lat 55.75 and lng 37.6 give "55.75,37.6".
		return lat + "," + lng;
	}
}
